// Stand-in for the AHSwipeToRefresh library: a pull-down-to-refresh container raising <event>_Refresh.
package de.amberhome.strefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

public class AHSwipeToRefresh extends ViewWrapper<ViewGroup> {
	@Override
	public ViewGroup newView(Context context) {
		return new SwipeLayout(context);
	}

	@Override
	public void innerInitialize(BA ba, String eventName) {
		super.innerInitialize(ba, eventName);
		((SwipeLayout) getObject()).ba = ba;
		((SwipeLayout) getObject()).eventName = eventName;
	}

	/** Puts the content view in, filling the container. */
	public void AddView(View view) {
		getObject().addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean getRefreshing() {
		return ((SwipeLayout) getObject()).bar.getVisibility() == View.VISIBLE;
	}

	public void setRefreshing(boolean refreshing) {
		((SwipeLayout) getObject()).bar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only the first color tints the spinner, and any other colors are ignored; the library's
	 * SwipeRefreshLayout cycles through all of the colors it is given.
	 */
	public void SetColorScheme(int... colors) {
		((SwipeLayout) getObject()).bar.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
	}

	/** Content views fill it; a downward drag while the content is scrolled to its top starts a refresh. */
	static class SwipeLayout extends ViewGroup {
		final ProgressBar bar;
		final int slop;
		BA ba;
		String eventName;
		float downY;
		boolean pulled;

		SwipeLayout(Context context) {
			super(context);
			bar = new ProgressBar(context);
			bar.setVisibility(GONE);
			addView(bar);
			slop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downY = ev.getY();
				pulled = false;
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulled && isEnabled() && bar.getVisibility() != VISIBLE
					&& ev.getY() - downY > slop && (getChildCount() < 2 || !getChildAt(0).canScrollVertically(-1))) {
				// The spinner shows and _refresh is raised as soon as a downward move passes the
				// touch slop while the content is at its top; Android's SwipeRefreshLayout
				// refreshes only after the pull passes its trigger distance and the finger lifts.
				pulled = true;
				bar.setVisibility(VISIBLE);
				bar.bringToFront();
				if (ba != null)
					ba.raiseEvent(this, eventName + "_refresh");
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return isEnabled();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
			int b = Math.round(40 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				c.measure(MeasureSpec.makeMeasureSpec(c == bar ? b : w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(c == bar ? b : h, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(w, h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				int x = c == bar ? (r - l - c.getMeasuredWidth()) / 2 : 0;
				c.layout(x, c == bar ? c.getMeasuredHeight() / 2 : 0, x + c.getMeasuredWidth(), (c == bar ? c.getMeasuredHeight() * 3 / 2 : b - t));
			}
		}
	}
}
