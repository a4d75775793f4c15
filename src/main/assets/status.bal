# Status messages, newest first
ListView lvstatus left=0 top=0 width=100%x height=100%y
