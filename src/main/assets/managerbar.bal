# Layout "managerbar.bal" (device): one socket row; device sets the label widths and the button left, the row takes the button height
Label lblsocketname left=5 top=0 width=50%x height=30 text=Socket textsize=18 textcolor=#FF000000 gravity=left|center_vertical tag=""
Label lblline2 left=5 top=30 width=50%x height=20 text="Tap for socket schedule" textsize=12 textcolor=#FF616161 gravity=left|center_vertical tag=line2
Button btnsocket left=60%x top=3 width=60 height=44 text="" tag=""
