# Setup of a GSM device: its clock, its sensor switches, its temperature range and the reset of its alarms
Label lbldevice left=2%x top=5 width=96%x height=30 textsize=18
Label lbltime left=2%x top=35 width=96%x height=30
CheckBox chksettime left=2%x top=65 width=96%x height=40 text="Set the device's clock to this phone's time"
CheckBox chktemp left=2%x top=105 width=47%x height=40 text=Temperature
CheckBox chklocker left=51%x top=105 width=47%x height=40 text=LOCKER
CheckBox chkwater left=2%x top=145 width=47%x height=40 text=WATER
CheckBox chkacknowledge left=51%x top=145 width=47%x height=40 text=ACKNOWLEDGE
Label lblrange left=2%x top=190 width=96%x height=25 text="Temperature range, Celsius degrees (min, max):"
EditText txttmin left=2%x top=215 width=47%x height=45 singleline=true inputtype=decimal
EditText txttmax left=51%x top=215 width=47%x height=45 singleline=true inputtype=decimal
CheckBox chkresetalarms left=2%x top=265 width=96%x height=40 text="Reset the sensors' alarms"
Button btnsave left=2%x top=310 width=96%x height=50 text="Send to device"
