// Stand-in for the B4A LayoutValues: the screen values a designer script runs with.
package anywheresoftware.b4a.keywords;

public class LayoutValues {
	public int Width, Height;
	public float Scale;
}
