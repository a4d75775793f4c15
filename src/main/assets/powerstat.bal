# Layout "PowerStat" (powerstat): the device name above the parameter line (both start at the top), the chart panel below, bgd over all to take the gestures
Label lblparameter left=0 top=0 width=100%x height=60 text="" textsize=14 textcolor=#FF000000 gravity=bottom|center_horizontal
Label lblcurrentdevicename left=0 top=0 width=100%x height=28 text=Device textsize=18 textcolor=#FF000000 gravity=center
Panel pnl left=0 top=72 width=100%x height=85%y color=#FFFFFFFF
Panel bgd left=0 top=0 width=100%x height=100%y color=#00000000
