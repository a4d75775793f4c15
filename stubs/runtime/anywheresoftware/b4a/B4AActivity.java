// Stand-in for the B4A runtime's B4AActivity: what every activity module offers the runtime.
package anywheresoftware.b4a;

public interface B4AActivity {
	void addMenuItem(B4AMenuItem item);
}
