/*
 * Makes lvlog fill the whole layout area, with left and top at zero and width and height equal to
 * w and h.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_log
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        map.get("lvlog").vw.setLeft(0);
        map.get("lvlog").vw.setWidth((int) (w*1.0d));
        map.get("lvlog").vw.setTop(0);
        // Multiplying by 1.0 and casting back to int leaves h unchanged.
        map.get("lvlog").vw.setHeight((int) (h*1.0d));

    }
}
