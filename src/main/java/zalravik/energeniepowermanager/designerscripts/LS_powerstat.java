/*
 * Puts two full-width labels at the left edge and places pnl below lblparameter so it reaches the
 * bottom. bgd is stretched over the whole area. The tops of the two labels are not set here.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_powerstat
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        map.get("lblcurrentdevicename").vw.setLeft(0);
        // Copies the left of 0 set on the line above.
        map.get("lblparameter").vw.setLeft(map.get("lblcurrentdevicename").vw.getLeft());
        map.get("lblcurrentdevicename").vw.setWidth((int) (w*1.0d));
        map.get("lblparameter").vw.setWidth((int) (w*1.0d));
        // Because the width equals w, the centring formula gives (w-w)/2 = 0, so both lefts stay
        // 0.
        map.get("lblcurrentdevicename").vw.setLeft((int) (((w*1.0d) - map.get("lblcurrentdevicename").vw.getWidth()) / 2.0d));
        map.get("lblparameter").vw.setLeft((int) (((w*1.0d) - map.get("lblparameter").vw.getWidth()) / 2.0d));

        // pnl's top uses lblparameter's height, not its bottom, plus 2% of h, and its height is
        // 98% of h minus that height, so top plus height equals h: with h=1000 and a label 100
        // high, top is 120 and height 880.
        map.get("pnl").vw.setTop((int) (map.get("lblparameter").vw.getHeight() + 0.02d*h));
        map.get("pnl").vw.setLeft(0);
        map.get("pnl").vw.setHeight((int) (0.98d*h - map.get("lblparameter").vw.getHeight()));
        map.get("pnl").vw.setWidth((int) (w*1.0d));

        map.get("bgd").vw.setTop(0);
        map.get("bgd").vw.setLeft(0);
        map.get("bgd").vw.setHeight((int) (h*1.0d));
        map.get("bgd").vw.setWidth((int) (w*1.0d));

    }
}
