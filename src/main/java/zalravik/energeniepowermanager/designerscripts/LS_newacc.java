/*
 * Splits the width into two columns of four panels, each 48% of w, with pnl3 and pnl4 starting at
 * the midpoint; pnl1 and pnl2 keep the left they already have.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_newacc
{
    public static void LS_960x600_1(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        map.get("pnl1").vw.setWidth((int) (0.48d*w));
        // The other panels copy pnl1's width, so pnl1 must be sized first; w=960 gives 460 each.
        map.get("pnl2").vw.setWidth(map.get("pnl1").vw.getWidth());
        map.get("pnl3").vw.setWidth(map.get("pnl1").vw.getWidth());
        map.get("pnl4").vw.setWidth(map.get("pnl1").vw.getWidth());

        // At w=960, pnl3 and pnl4 start at 480.
        map.get("pnl3").vw.setLeft((int) (0.5d*w));
        map.get("pnl4").vw.setLeft(map.get("pnl3").vw.getLeft());

    }
}
