# LS_about centers iv, label1 and lblfeedback and gives lblhelp lblfeedback's left
ImageView iv top=10 width=64 height=64 image=about.png
Label label1 top=80 width=90%x height=40 textsize=20 gravity=center
Label lblhelp top=125 width=90%x height=170 textsize=14 text="Pull the device list down or use Sync to get your devices from the server. Tap a device to see and switch its sockets; tap a socket's name for its schedule. Long tap a GSM device for its settings. The Log menu shows what the app did."
Label lblfeedback top=300 width=90%x height=80 textsize=14 text="Feedback: questions, faults and ideas are welcome; please add the lines of the log that show them."
