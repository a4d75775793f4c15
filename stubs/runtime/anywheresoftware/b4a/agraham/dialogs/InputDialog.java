// Stand-in for agraham's Dialogs library: modal time, date and number dialogs on Android's pickers.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.DialogResponse;

import java.math.BigDecimal;
import java.util.Calendar;

public class InputDialog {
	/** Shows the dialog and waits, modal, for its answer: a DialogResponse code. */
	static int show(Activity a, String title, String message, View view, String positive, String cancel, String negative,
			Bitmap icon) {
		final int[] result = {DialogResponse.CANCEL};
		final boolean[] done = {false};
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				result[0] = which;
				done[0] = true;
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(a).setTitle(title).setView(view);
		if (message.length() > 0)
			b.setMessage(message);
		if (positive.length() > 0)
			b.setPositiveButton(positive, l);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, l);
		if (negative.length() > 0)
			b.setNegativeButton(negative, l);
		if (icon != null)
			b.setIcon(new BitmapDrawable(a.getResources(), icon));
		final AlertDialog d = b.create();
		Msgbox.setCurrentDialog(d);
		d.show();
		Msgbox.waitUntil(() -> done[0] || !d.isShowing());
		return result[0];
	}

	private static Calendar calendar(long ticks) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ticks);
		return c;
	}

	/** Picks hours and minutes; TimeTicks keeps the date of the ticks it was given. */
	public static class TimeDialog {
		private long timeTicks = System.currentTimeMillis();
		private boolean is24Hours;

		public void setTimeTicks(long ticks) {
			timeTicks = ticks;
		}

		public long getTimeTicks() {
			return timeTicks;
		}

		public void setIs24Hours(boolean value) {
			is24Hours = value;
		}

		@SuppressWarnings("deprecation")
		public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
			Calendar c = calendar(timeTicks);
			TimePicker p = new TimePicker(ba.getActivity());
			p.setIs24HourView(is24Hours);
			p.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			p.setCurrentMinute(c.get(Calendar.MINUTE));
			int r = show(ba.getActivity(), title, message, p, positive, cancel, negative, icon);
			if (r == DialogResponse.POSITIVE) {
				c.set(Calendar.HOUR_OF_DAY, p.getCurrentHour());
				c.set(Calendar.MINUTE, p.getCurrentMinute());
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				timeTicks = c.getTimeInMillis();
			}
			return r;
		}
	}

	/** Picks a date; DateTicks keeps the time of day of the ticks it was given. */
	public static class DateDialog {
		private long dateTicks = System.currentTimeMillis();

		public void setDateTicks(long ticks) {
			dateTicks = ticks;
		}

		public long getDateTicks() {
			return dateTicks;
		}

		public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
			Calendar c = calendar(dateTicks);
			DatePicker p = new DatePicker(ba.getActivity());
			p.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
			int r = show(ba.getActivity(), title, message, p, positive, cancel, negative, icon);
			if (r == DialogResponse.POSITIVE) {
				c.set(p.getYear(), p.getMonth(), p.getDayOfMonth());
				dateTicks = c.getTimeInMillis();
			}
			return r;
		}
	}

	/** Picks a whole number of Digits digits, Decimal of them shown after the point, signed if ShowSign. */
	public static class NumberDialog {
		private int number, digits = 2, decimal;
		private boolean showSign;

		public void setNumber(int value) {
			number = value;
		}

		public int getNumber() {
			return number;
		}

		public void setDigits(int value) {
			digits = value;
		}

		public void setDecimal(int value) {
			decimal = value;
		}

		public void setShowSign(boolean value) {
			showSign = value;
		}

		public int Show(String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
			int max = (int) Math.pow(10, digits) - 1;
			final int offset = showSign ? max : 0;
			NumberPicker p = new NumberPicker(ba.getActivity());
			p.setMinValue(0);
			p.setMaxValue(max + offset);
			p.setFormatter(new NumberPicker.Formatter() {
				public String format(int v) {
					return BigDecimal.valueOf(v - offset, decimal).toPlainString();
				}
			});
			p.setValue(number + offset);
			int r = show(ba.getActivity(), title, "", p, positive, cancel, negative, icon);
			if (r == DialogResponse.POSITIVE)
				number = p.getValue() - offset;
			return r;
		}
	}
}
