/*
 * Stretches sv over the whole w by h area, then gives lblprompt 80% of the width and half the
 * height, starting 20% of the way down, and centres it horizontally.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_actions
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        map.get("sv").vw.setLeft(0);
        map.get("sv").vw.setWidth((int) (w*1.0d));
        map.get("sv").vw.setTop(0);
        map.get("sv").vw.setHeight((int) (h*1.0d));

        map.get("lblprompt").vw.setTop((int) (h*0.2d));
        map.get("lblprompt").vw.setWidth((int) (w*0.8d));
        map.get("lblprompt").vw.setHeight((int) (h*0.5d));
        // Centring reads the width set two lines up, so that line must come first: w=500 gives
        // width 400 and left (500-400)/2 = 50.
        map.get("lblprompt").vw.setLeft((int) (((w*1.0d) - map.get("lblprompt").vw.getWidth()) / 2.0d));

    }
}
