// Stand-in for the B4A runtime's LayoutBuilder: loads the plain-text layout files of the assets (see loadLayout)
// in place of the designer files, binds the views to the module's fields and runs the designer script.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ListViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import de.amberhome.strefresh.AHSwipeToRefresh;

public class LayoutBuilder {
	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();
	private static double scaleRate;
	private static int width, height;
	private static float density;

	static {
		// Only these ten view types are known. Any other type in a layout line fails with "unknown
		// view type", while B4A's designer also offers others, such as WebView or RadioButton.
		Class<?>[] c = {LabelWrapper.class, ButtonWrapper.class, EditTextWrapper.class, ImageViewWrapper.class, PanelWrapper.class,
				ScrollViewWrapper.class, CompoundButtonWrapper.CheckBoxWrapper.class, SpinnerWrapper.class, ListViewWrapper.class, AHSwipeToRefresh.class};
		String[] n = {"label", "button", "edittext", "imageview", "panel", "scrollview", "checkbox", "spinner", "listview", "ahswipetorefresh"};
		for (int i = 0; i < n.length; i++)
			TYPES.put(n[i], c[i]);
	}

	public static class ViewWrapperAndAnchor {
		/**
		 * Only the wrapper is kept, with no anchor settings, so views never follow their parent's
		 * right or bottom edge as anchored views do in B4A's designer.
		 */
		public final ViewWrapper<?> vw;

		public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
			this.vw = vw;
		}
	}

	/**
	 * Loads assets/<name lower-cased, ".bal" added if missing> into parent. One view a line ('#' comments, blank lines
	 * skipped): {@code Type name [parent=name] [key=value]...}; a value with spaces in double quotes.
	 * Sizes are dip, N%x or N%y of parent's size; views without parent= go into parent.
	 */
	public static void loadLayout(String name, BA ba, ViewGroup parent) {
		String file = name.toLowerCase(BA.cul);
		if (!file.endsWith(".bal"))
			file += ".bal";
		Context ctx = ba.context;
		density = ctx.getResources().getDisplayMetrics().density;
		width = size(parent, true);
		height = size(parent, false);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(ctx.getAssets().open(file), "UTF-8"));
			int lineNo = 0;
			for (String line; (line = r.readLine()) != null;) {
				lineNo++;
				ArrayList<String> t = tokens(line.trim());
				if (t.isEmpty() || t.get(0).startsWith("#"))
					continue;
				if (t.size() < 2)
					throw new RuntimeException(file + ":" + lineNo + ": type and name expected");
				try {
					addView(ba, parent, views, t);
				} catch (RuntimeException e) {
					throw new RuntimeException(file + ":" + lineNo + ": " + e.getMessage(), e);
				}
			}
			r.close();
			for (Map.Entry<String, ViewWrapperAndAnchor> e : views.entrySet())
				bind(ba, e.getKey(), e.getValue().vw);
			runScript(ba, file.substring(0, file.length() - 4), parent, views);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int size(View v, boolean w) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int s = lp == null ? -1 : w ? lp.width : lp.height;
		return s > 0 ? s : w ? v.getWidth() : v.getHeight();
	}

	private static ArrayList<String> tokens(String line) {
		ArrayList<String> t = new ArrayList<String>();
		StringBuilder sb = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '"')
				quoted = !quoted;
			else if (Character.isWhitespace(ch) && !quoted) {
				if (sb != null)
					t.add(sb.toString());
				sb = null;
				continue;
			}
			if (sb == null)
				sb = new StringBuilder();
			if (ch != '"')
				sb.append(ch);
		}
		if (sb != null)
			t.add(sb.toString());
		return t;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void addView(BA ba, ViewGroup root, Map<String, ViewWrapperAndAnchor> views, ArrayList<String> t) throws Exception {
		Class<?> type = TYPES.get(t.get(0).toLowerCase(BA.cul));
		if (type == null)
			throw new RuntimeException("unknown view type " + t.get(0));
		String name = t.get(1).toLowerCase(BA.cul);
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 2; i < t.size(); i++) {
			int eq = t.get(i).indexOf('=');
			if (eq < 1)
				throw new RuntimeException("key=value expected: " + t.get(i));
			p.put(t.get(i).substring(0, eq).toLowerCase(BA.cul), t.get(i).substring(eq + 1));
		}
		ViewWrapper w = (ViewWrapper) type.getDeclaredConstructor().newInstance();
		View v = (View) w.newView(ba.context);
		w.setObject(v);
		int left = dim(p.get("left"), 0, true), top = dim(p.get("top"), 0, false);
		int wd = dim(p.get("width"), 100, true), ht = dim(p.get("height"), 50, false);
		String parentName = p.get("parent");
		ViewWrapper<?> pw = parentName == null ? null : views.get(parentName.toLowerCase(BA.cul)) == null ? null : views.get(parentName.toLowerCase(BA.cul)).vw;
		if (parentName != null && pw == null)
			throw new RuntimeException("parent " + parentName + " not found above");
		if (pw instanceof AHSwipeToRefresh)
			((AHSwipeToRefresh) pw).AddView(v);
		else
			(pw instanceof ScrollViewWrapper ? ((ScrollViewWrapper) pw).getPanel().getObject() : pw == null ? root : (ViewGroup) pw.getObject())
					.addView(v, new BALayout.LayoutParams(left, top, wd, ht));
		if (w instanceof ScrollViewWrapper)
			((ScrollViewWrapper) w).getPanel().setHeight(ht);
		apply(ba.context, v, p);
		w.innerInitialize(ba, p.containsKey("event") ? p.get("event").toLowerCase(BA.cul) : name);
		views.put(name, new ViewWrapperAndAnchor(w));
	}

	private static int dim(String s, int defaultDip, boolean horizontal) {
		if (s == null)
			return Math.round(defaultDip * density);
		s = s.toLowerCase(BA.cul);
		if (s.endsWith("%x") || s.endsWith("%y"))
			return (int) Math.round(Double.parseDouble(s.substring(0, s.length() - 2)) / 100 * (s.endsWith("x") ? width : height));
		return (int) Math.round(Double.parseDouble(s) * density);
	}

	private static void apply(Context ctx, View v, Map<String, String> p) throws Exception {
		v.setTag(p.containsKey("tag") ? p.get("tag") : "");
		if (p.containsKey("color"))
			v.setBackgroundColor(Color.parseColor(p.get("color")));
		if (p.containsKey("visible"))
			v.setVisibility(Boolean.parseBoolean(p.get("visible")) ? View.VISIBLE : View.GONE);
		if (p.containsKey("enabled"))
			v.setEnabled(Boolean.parseBoolean(p.get("enabled")));
		if (p.containsKey("image")) {
			InputStream in = ctx.getAssets().open(p.get("image"));
			android.graphics.Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			if (v instanceof ImageView)
				((ImageView) v).setImageBitmap(b);
			else
				v.setBackground(new BitmapDrawable(ctx.getResources(), b));
		}
		if (!(v instanceof TextView))
			return;
		TextView tv = (TextView) v;
		if (p.containsKey("inputtype")) {
			String it = p.get("inputtype").toLowerCase(BA.cul);
			tv.setInputType(it.equals("number") ? InputType.TYPE_CLASS_NUMBER : it.equals("phone") ? InputType.TYPE_CLASS_PHONE
					: it.equals("decimal") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
					: InputType.TYPE_CLASS_TEXT);
		}
		if (p.containsKey("singleline"))
			tv.setSingleLine(Boolean.parseBoolean(p.get("singleline")));
		if (Boolean.parseBoolean(p.get("password")))
			tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if (p.containsKey("text"))
			tv.setText(p.get("text"));
		if (p.containsKey("hint"))
			tv.setHint(p.get("hint"));
		if (p.containsKey("textsize"))
			tv.setTextSize(Float.parseFloat(p.get("textsize")));
		if (p.containsKey("textcolor"))
			tv.setTextColor(Color.parseColor(p.get("textcolor")));
		if (p.containsKey("gravity")) {
			int g = 0;
			for (String s : p.get("gravity").toLowerCase(BA.cul).split("\\|"))
				g |= (Integer) Gravity.class.getField(s.trim().toUpperCase(BA.cul)).get(null);
			tv.setGravity(g);
		}
		if (v instanceof CompoundButton && p.containsKey("checked"))
			((CompoundButton) v).setChecked(Boolean.parseBoolean(p.get("checked")));
	}

	/** Sets the module's field _<name> (static, or of the activity / class instance) to a wrapper of the view. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void bind(BA ba, String name, ViewWrapper<?> w) throws Exception {
		Object target = ba.eventsTarget != null ? ba.eventsTarget : ba.activity;
		Class<?> cls = ba.eventsTarget != null ? ba.eventsTarget.getClass() : Class.forName(ba.className);
		Field f;
		try {
			f = cls.getField("_" + name);
		} catch (NoSuchFieldException e) {
			return;
		}
		boolean isStatic = Modifier.isStatic(f.getModifiers());
		if (!ObjectWrapper.class.isAssignableFrom(f.getType()) || (!isStatic && !cls.isInstance(target)))
			return;
		Object value = w;
		if (!f.getType().isInstance(w)) {
			ObjectWrapper o = (ObjectWrapper) f.getType().getDeclaredConstructor().newInstance();
			o.setObject(w.getObject());
			value = o;
		}
		f.set(isStatic ? null : target, value);
	}

	private static void runScript(BA ba, String layout, ViewGroup root, Map<String, ViewWrapperAndAnchor> views) throws Exception {
		String cls = ba.className.substring(0, ba.className.lastIndexOf('.')) + ".designerscripts.LS_" + layout;
		Method m;
		try {
			// Only the script's LS_general part is run, with no per-variant part as in B4A's
			// generated scripts. A layout with no script class or method is simply left as loaded.
			m = Class.forName(cls).getMethod("LS_general", BA.class, View.class, LayoutValues.class, Map.class, Map.class, int.class,
					int.class, float.class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			return;
		}
		LayoutValues lv = new LayoutValues();
		lv.Width = width;
		lv.Height = height;
		lv.Scale = density;
		try {
			m.invoke(null, ba, root, lv, new HashMap<String, Object>(), views, width, height, density);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	public static boolean isPortrait() {
		android.util.DisplayMetrics dm = BA.applicationContext.getResources().getDisplayMetrics();
		return dm.heightPixels >= dm.widthPixels;
	}

	/** Scales position, size and text size of every view by 1 + rate * ((width + height) / (750 dip) - 1). */
	public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
		double s = 1 + scaleRate * ((width + height) / (750.0 * density) - 1);
		for (ViewWrapperAndAnchor a : views.values()) {
			ViewWrapper<?> v = a.vw;
			v.SetLayout((int) (v.getLeft() * s), (int) (v.getTop() * s), (int) (v.getWidth() * s), (int) (v.getHeight() * s));
			if (v.getObject() instanceof TextView)
				((TextView) v.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((TextView) v.getObject()).getTextSize() * s));
		}
	}
}
