/*
 * Sets the scale rate and then hands every view in the map to LayoutBuilder.scaleAll, with no
 * per-view sizing or positioning.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_widg
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        // Any view missing from the map is simply not scaled, unlike the other layouts, where a
        // missing key makes map.get return null and fails.
        LayoutBuilder.scaleAll(map);

    }
}
