/*
 * Centres three views horizontally within the layout width w and lines a fourth up with one of
 * them; each view's own width is read back, so any width it already has is kept.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_about
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        // Example: with w=480 and a 200-wide view, left is (480-200)/2 = 140; the int cast drops
        // any half pixel.
        map.get("iv").vw.setLeft((int) (((w*1.0d) - map.get("iv").vw.getWidth()) / 2.0d));
        map.get("label1").vw.setLeft((int) (((w*1.0d) - map.get("label1").vw.getWidth()) / 2.0d));
        map.get("lblfeedback").vw.setLeft((int) (((w*1.0d) - map.get("lblfeedback").vw.getWidth()) / 2.0d));
        // Copies lblfeedback's left, so it must run after the line above has centred lblfeedback.
        map.get("lblhelp").vw.setLeft(map.get("lblfeedback").vw.getLeft());

    }
}
