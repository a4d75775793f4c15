# Online settings: the account's login and password and the server address
Label lbllogin left=2%x top=5 width=96%x height=25 text=Login:
EditText txtlogin left=2%x top=30 width=96%x height=45 singleline=true
Label lblpassword left=2%x top=80 width=96%x height=25 text=Password:
EditText txtpassword left=2%x top=105 width=96%x height=45 singleline=true password=true
Label lblhost left=2%x top=155 width=96%x height=25 text="Server address:"
EditText txthost left=2%x top=180 width=96%x height=45 singleline=true hint=http://
CheckBox chkforgetpassword left=2%x top=230 width=96%x height=45 text="Forget the password on exit"
Button btnsave left=2%x top=285 width=47%x height=50 text=Save
Button btnnewacc left=51%x top=285 width=47%x height=50 text="New account"
