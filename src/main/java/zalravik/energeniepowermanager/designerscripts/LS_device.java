/*
 * Sets four views to 95% of the width and gives lvsockets half the height, with sv matching it.
 * lvinfo then fills whatever height remains below lvsockets. lvsockets keeps the top it already
 * has, and the two lines after it depend on that value.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_device
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        map.get("lblcurrentdevicename").vw.setWidth((int) (w*0.95d));
        map.get("lvsockets").vw.setWidth((int) (w*0.95d));
        map.get("sv").vw.setWidth((int) (w*0.95d));
        map.get("lvinfo").vw.setWidth((int) (w*0.95d));
        // lvsockets must be sized before sv and lvinfo read its height.
        map.get("lvsockets").vw.setHeight((int) (h*0.5d));
        map.get("sv").vw.setHeight(map.get("lvsockets").vw.getHeight());
        // Example: with h=800, lvsockets top 60 and height 400, lvinfo gets 800-400-60 = 340 and
        // starts at 460 from the next line, so its bottom lands on h.
        map.get("lvinfo").vw.setHeight((int) ((h*1.0d) - map.get("lvsockets").vw.getHeight() - map.get("lvsockets").vw.getTop()));
        map.get("lvinfo").vw.setTop(map.get("lvsockets").vw.getTop() + map.get("lvsockets").vw.getHeight());

    }
}
