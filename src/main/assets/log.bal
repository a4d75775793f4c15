# The log, newest entry first; LS_log stretches lvlog over the whole screen
ListView lvlog left=0 top=0 width=100%x height=100%y
