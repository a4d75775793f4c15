# Layout "sensorevents" (sensorevents): events of one socket of a GSM device
Label lbldevice left=0 top=0 width=100%x height=50 text=Device textsize=16 textcolor=#FF000000 gravity=center
Label lbltime left=0 top=50 width=100%x height=25 text="" textsize=12 textcolor=#FF616161 gravity=center
CheckBox chktenable left=2%x top=80 width=96%x height=45 text="Temperature event" textcolor=#FF000000
Label lblcaptmin left=2%x top=125 width=30%x height=45 text="Min, C:" textcolor=#FF000000 gravity=left|center_vertical
Spinner sptmin left=32%x top=125 width=30%x height=45
Label lblcaptmax left=2%x top=170 width=30%x height=45 text="Max, C:" textcolor=#FF000000 gravity=left|center_vertical
Spinner sptmax left=32%x top=170 width=30%x height=45
Label lblcapswitcht left=64%x top=125 width=34%x height=45 text="Socket:" textcolor=#FF000000 gravity=left|center_vertical
Spinner spswitcht left=64%x top=170 width=34%x height=45
CheckBox chknccenable left=2%x top=230 width=60%x height=45 text="LOCKER contact event" textcolor=#FF000000
Spinner spswitchncc left=64%x top=230 width=34%x height=45
CheckBox chknocenable left=2%x top=285 width=60%x height=45 text="WATER contact event" textcolor=#FF000000
Spinner spswitchnoc left=64%x top=285 width=34%x height=45
Button btnsave left=2%x top=350 width=60%x height=50 text="Save and send to the device"
Button btnreset left=64%x top=350 width=34%x height=50 text=Reset visible=false
