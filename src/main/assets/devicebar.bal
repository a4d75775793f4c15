# Layout "devicebar.bal" (main): one device row; main sets the lefts and the label width, the row takes the label height
ImageView ivstatus left=5 top=10 width=40 height=40 tag=0
Label lbldevicename left=55 top=0 width=50%x height=60 text=Device textsize=18 textcolor=#FF000000 gravity=left|center_vertical tag=""
ImageView ivsocket0 left=0 top=20 width=20 height=20 tag=""
ImageView ivsocket1 left=0 top=20 width=20 height=20 tag=""
ImageView ivsocket2 left=0 top=20 width=20 height=20 tag=""
ImageView ivsocket3 left=0 top=20 width=20 height=20 tag=""
