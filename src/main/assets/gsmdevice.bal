# A GSM device: its name, the phone number of its SIM card and its 8-character password
Label lblname left=2%x top=10 width=96%x height=30 text="Device name:"
EditText txtname left=2%x top=40 width=96%x height=50 singleline=true
Label lbltel left=2%x top=95 width=96%x height=30 text="Phone number of the device's SIM card:"
EditText txttel left=2%x top=125 width=96%x height=50 singleline=true inputtype=phone
Label lblpass left=2%x top=180 width=96%x height=30 text="Device password (8 characters):"
EditText txtpass left=2%x top=210 width=96%x height=50 singleline=true password=true
Button btnsave left=2%x top=275 width=96%x height=55 text="Save and register"
