# Layout "newacc" (newacc): sppages brings one of the four page panels to the front; btnlogin stays below them
Spinner sppages left=2%x top=1%y width=96%x height=9%y
Panel pnl4 left=0 top=11%y width=100%x height=75%y color=#FFFAFAFA
EditText txtfname parent=pnl4 left=2%x top=5 width=96%x height=50 hint="First name" singleline=true
EditText txtlname parent=pnl4 left=2%x top=60 width=96%x height=50 hint="Last name" singleline=true
Spinner spcountry parent=pnl4 left=2%x top=115 width=96%x height=50
EditText txtzip parent=pnl4 left=2%x top=170 width=96%x height=50 hint="ZIP code" singleline=true inputtype=number
EditText txtaddress parent=pnl4 left=2%x top=225 width=96%x height=50 hint="Address" singleline=true
Panel pnl3 left=0 top=11%y width=100%x height=75%y color=#FFFAFAFA
EditText txttimezone parent=pnl3 left=2%x top=5 width=96%x height=50 hint="Time zone, hours from UTC (e.g. -5)" singleline=true inputtype=number
CheckBox chknews parent=pnl3 left=2%x top=60 width=96%x height=50 text="Send me the newsletter" textcolor=#FF000000
Panel pnl2 left=0 top=11%y width=100%x height=75%y color=#FFFAFAFA
EditText txtppm1 parent=pnl2 left=2%x top=5 width=96%x height=50 hint="Price of 1 kWh, day tariff" singleline=true inputtype=decimal
EditText txtppm2 parent=pnl2 left=2%x top=60 width=96%x height=50 hint="Price of 1 kWh, night tariff" singleline=true inputtype=decimal
Spinner spcurrency parent=pnl2 left=2%x top=115 width=96%x height=50
EditText txtsday parent=pnl2 left=2%x top=170 width=96%x height=50 hint="Day tariff starts at (hour)" singleline=true inputtype=number
EditText txtsnight parent=pnl2 left=2%x top=225 width=96%x height=50 hint="Night tariff starts at (hour)" singleline=true inputtype=number
Panel pnl1 left=0 top=11%y width=100%x height=75%y color=#FFFAFAFA
EditText txtlogin parent=pnl1 left=2%x top=5 width=96%x height=50 hint="Login name" singleline=true
EditText txtpass parent=pnl1 left=2%x top=60 width=96%x height=50 hint="Password" singleline=true password=true
EditText txtemail parent=pnl1 left=2%x top=115 width=96%x height=50 hint="E-mail (account ID)" singleline=true
Button btnlogin left=10%x top=88%y width=80%x height=9%y text="Create the account"
