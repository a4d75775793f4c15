# Layout "Actions" (main): the device list; main moves sv into swipe, LS_actions places sv and lblprompt
AHSwipeToRefresh swipe left=0 top=0 width=100%x height=100%y
ScrollView sv left=0 top=0 width=100%x height=100%y
Label lblprompt left=10%x top=20%y width=80%x height=50%y text="No devices yet. Tap here to set up the online account, then pull down or use Sync to load the devices." textsize=18 textcolor=#FF000000 color=#FFFFF59D gravity=center visible=false
