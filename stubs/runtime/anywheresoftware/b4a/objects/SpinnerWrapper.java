// Stand-in for the B4A runtime's SpinnerWrapper: a Spinner of strings raising ItemClick when the user picks an item.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class SpinnerWrapper extends ViewWrapper<SpinnerWrapper.B4ASpinner> {
	@Override
	public B4ASpinner newView(Context context) {
		return new B4ASpinner(context);
	}

	@Override
	public void innerInitialize(BA ba, String eventName) {
		super.innerInitialize(ba, eventName);
		getObject().ba = ba;
		getObject().eventName = eventName;
	}

	public void Add(String item) {
		B4ASpinner s = getObject();
		s.items.add(item);
		s.adapter.notifyDataSetChanged();
		if (s.selected < 0)
			setSelectedIndex(0);
	}

	public void Clear() {
		getObject().items.clear();
		getObject().adapter.notifyDataSetChanged();
		getObject().selected = -1;
	}

	public void RemoveAt(int index) {
		B4ASpinner s = getObject();
		s.items.remove(index);
		s.adapter.notifyDataSetChanged();
		setSelectedIndex(Math.min(s.selected, s.items.size() - 1));
	}

	public int IndexOf(String item) {
		return getObject().items.indexOf(item);
	}

	public int getSize() {
		return getObject().items.size();
	}

	public int getSelectedIndex() {
		return getObject().selected;
	}

	public void setSelectedIndex(int index) {
		getObject().selected = index;
		if (index >= 0)
			getObject().setSelection(index, false);
	}

	public String getSelectedItem() {
		int i = getObject().selected;
		return i < 0 ? "" : getObject().items.get(i);
	}

	public void setPrompt(CharSequence prompt) {
		getObject().setPrompt(prompt);
	}

	public void setTextColor(int color) {
		getObject().adapter.textColor = color;
		getObject().adapter.notifyDataSetChanged();
	}

	public void setDropdownBackgroundColor(int color) {
		getObject().setPopupBackgroundDrawable(new ColorDrawable(color));
	}

	public static class B4ASpinner extends Spinner {
		final ArrayList<String> items = new ArrayList<String>();
		final ItemAdapter adapter;
		int selected = -1;
		BA ba;
		String eventName;

		public B4ASpinner(Context context) {
			super(context);
			adapter = new ItemAdapter(context, items);
			setAdapter(adapter);
		}

		/** The user's pick (the popup calls it): selects at once and raises ItemClick. */
		@Override
		public void setSelection(int position) {
			super.setSelection(position, false);
			selected = position;
			if (ba != null && position >= 0 && position < items.size())
				ba.raiseEvent(this, eventName + "_itemclick", position, items.get(position));
		}
	}

	static class ItemAdapter extends ArrayAdapter<String> {
		Integer textColor;

		ItemAdapter(Context context, ArrayList<String> items) {
			super(context, android.R.layout.simple_spinner_item, items);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return color(super.getView(position, convertView, parent));
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return color(super.getDropDownView(position, convertView, parent));
		}

		private View color(View v) {
			if (textColor != null && v instanceof TextView)
				((TextView) v).setTextColor(textColor);
			return v;
		}
	}
}
