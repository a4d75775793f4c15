/*
 * Lays out the screen top to bottom: a lbldevice strip 10% high, then pnl, then the caption row
 * lbl1 to lbl4, then a row with label1 at the left and four spinners beside it, each column a
 * fifth of the width. Portrait and landscape differ only in pnl's and label1's heights. Many lines
 * read sizes set on earlier lines, so the order of steps must be kept.
 */
package zalravik.energeniepowermanager.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_schedule
{
    public static void LS_general(BA ba, View rootPanel, LayoutValues lv, Map args, Map<String,
            LayoutBuilder.ViewWrapperAndAnchor> map, int w, int h, float s) throws Exception
    {
        LayoutBuilder.setScaleRate(0.3);

        // lbldevice's top is not set, and pnl's top below takes lbldevice's height alone, not its
        // top plus height.
        map.get("lbldevice").vw.setLeft(0);
        map.get("lbldevice").vw.setWidth((int) (1.0d*w));
        map.get("lbldevice").vw.setHeight((int) (0.1d*h));

        map.get("pnl").vw.setTop(map.get("lbldevice").vw.getHeight());
        map.get("pnl").vw.setLeft(0);
        map.get("pnl").vw.setWidth((int) (1.0d*w));
        // The boolean from isPortrait passes through String.valueOf and BA.ObjectToBoolean to
        // choose between the two height splits.
        if (BA.ObjectToBoolean(String.valueOf (LayoutBuilder.isPortrait())))
        {
            // The 0.9 leaves label1's 10% below; the caption row lbl1 sits between pnl and label1.
            map.get("pnl").vw.setHeight((int) (0.9d*h - map.get("lbldevice").vw.getHeight() - map.get("lbl1").vw.getHeight()));
            map.get("label1").vw.setHeight((int) (0.1d*h));
        }

        else
        {
            // Landscape gives label1 15% of the height instead of 10%, so 0.85 leaves that below.
            map.get("pnl").vw.setHeight((int) (0.85d*h - map.get("lbldevice").vw.getHeight() - map.get("lbl1").vw.getHeight()));
            map.get("label1").vw.setHeight((int) (0.15d*h));
        }

        map.get("label1").vw.setLeft(0);
        // Portrait example: h=1000, lbldevice 100 and lbl1 50 give pnl top 100 and height 750,
        // lbl1 top 850, and label1 top 900 with height 100, ending at h. Landscape with h=600,
        // lbldevice 60 and lbl1 40 gives pnl height 410, lbl1 top 470 and label1 top 510 with
        // height 90, ending at 600.
        map.get("label1").vw.setTop(map.get("pnl").vw.getTop() + map.get("pnl").vw.getHeight() + map.get("lbl1").vw.getHeight());
        // Five columns of 0.2*w fill the width: w=500 gives 100 each at lefts 0, 100, 200, 300 and
        // 400.
        map.get("label1").vw.setWidth((int) (0.2d*w));

        map.get("spdays").vw.setTop(map.get("label1").vw.getTop());
        map.get("sphours").vw.setTop(map.get("label1").vw.getTop());
        map.get("spminutes").vw.setTop(map.get("label1").vw.getTop());
        map.get("spseconds").vw.setTop(map.get("label1").vw.getTop());
        // Only lbl1's top and width change, never its height, so the heights already computed from
        // it stay valid.
        map.get("lbl1").vw.setTop(map.get("pnl").vw.getTop() + map.get("pnl").vw.getHeight());
        map.get("lbl2").vw.setTop(map.get("lbl1").vw.getTop());
        map.get("lbl3").vw.setTop(map.get("lbl1").vw.getTop());
        map.get("lbl4").vw.setTop(map.get("lbl1").vw.getTop());

        // Each spinner is one label1 width, the column its caption lblN has above it.
        map.get("spdays").vw.setWidth((int) (map.get("label1").vw.getWidth()*1.0d));
        map.get("sphours").vw.setWidth((int) (map.get("label1").vw.getWidth()*1.0d));
        map.get("spminutes").vw.setWidth((int) (map.get("label1").vw.getWidth()*1.0d));
        map.get("spseconds").vw.setWidth((int) (map.get("label1").vw.getWidth()*1.0d));
        map.get("lbl1").vw.setWidth(map.get("label1").vw.getWidth());
        map.get("lbl2").vw.setWidth(map.get("label1").vw.getWidth());
        map.get("lbl3").vw.setWidth(map.get("label1").vw.getWidth());
        map.get("lbl4").vw.setWidth(map.get("label1").vw.getWidth());

        // Spinner heights follow label1's height, which the orientation branch set.
        map.get("spdays").vw.setHeight(map.get("label1").vw.getHeight());
        map.get("sphours").vw.setHeight(map.get("label1").vw.getHeight());
        map.get("spminutes").vw.setHeight(map.get("label1").vw.getHeight());
        map.get("spseconds").vw.setHeight(map.get("label1").vw.getHeight());

        // Lefts are multiples of label1's truncated width: w=503 gives width 100, so the last
        // spinner ends at 500 and 3 pixels stay unused.
        map.get("spdays").vw.setLeft(map.get("label1").vw.getWidth());
        map.get("lbl1").vw.setLeft(map.get("spdays").vw.getLeft());
        map.get("sphours").vw.setLeft((int) (map.get("label1").vw.getWidth()*2.0d));
        map.get("lbl2").vw.setLeft(map.get("sphours").vw.getLeft());
        map.get("spminutes").vw.setLeft((int) (map.get("label1").vw.getWidth()*3.0d));
        map.get("lbl3").vw.setLeft(map.get("spminutes").vw.getLeft());
        map.get("spseconds").vw.setLeft((int) (map.get("label1").vw.getWidth()*4.0d));
        map.get("lbl4").vw.setLeft(map.get("spseconds").vw.getLeft());

    }
}
