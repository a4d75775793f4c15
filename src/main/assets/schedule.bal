# Layout "schedule" (schedule): LS_schedule places every view; the list is added into pnl by the code
Label lbldevice left=0 top=0 width=100%x height=10%y text=Device textsize=16 textcolor=#FF000000 gravity=center
Panel pnl left=0 top=10%y width=100%x height=65%y color=#FFFFFFFF
Label lbl1 left=20%x top=75%y width=20%x height=5%y text=Days textsize=12 textcolor=#FF000000 gravity=center
Label lbl2 left=40%x top=75%y width=20%x height=5%y text=Hours textsize=12 textcolor=#FF000000 gravity=center
Label lbl3 left=60%x top=75%y width=20%x height=5%y text=Minutes textsize=12 textcolor=#FF000000 gravity=center
Label lbl4 left=80%x top=75%y width=20%x height=5%y text=Seconds textsize=12 textcolor=#FF000000 gravity=center
Label label1 left=0 top=80%y width=20%x height=10%y text="Period:" textsize=14 textcolor=#FF000000 gravity=center
Spinner spdays left=20%x top=80%y width=20%x height=10%y
Spinner sphours left=40%x top=80%y width=20%x height=10%y
Spinner spminutes left=60%x top=80%y width=20%x height=10%y
Spinner spseconds left=80%x top=80%y width=20%x height=10%y
