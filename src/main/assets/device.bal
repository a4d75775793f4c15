# Layout "Device" (device): LS_device sets the widths, the heights and lvinfo's top
Label lblcurrentdevicename left=2.5%x top=0 width=95%x height=40 text=Device textsize=20 textcolor=#FF000000 gravity=center
ListView lvsockets left=2.5%x top=45 width=95%x height=50%y color=#FFFFFFFF
ScrollView sv left=2.5%x top=45 width=95%x height=50%y
ListView lvinfo left=2.5%x top=55%y width=95%x height=40%y color=#FFFFFFFF
