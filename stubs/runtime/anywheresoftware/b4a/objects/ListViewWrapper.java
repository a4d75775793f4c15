// Stand-in for the B4A runtime's ListViewWrapper: a ListView of one- or two-line items, raising ItemClick.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class ListViewWrapper extends ViewWrapper<ListViewWrapper.SimpleListView> {
	@Override
	public SimpleListView newView(Context context) {
		return new SimpleListView(context);
	}

	@Override
	public void innerInitialize(final BA ba, final String eventName) {
		super.innerInitialize(ba, eventName);
		final SimpleListView lv = getObject();
		if (ba.subExists(eventName + "_itemclick"))
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ba.raiseEvent(lv, eventName + "_itemclick", position, lv.items.get(position).value);
				}
			});
	}

	public ItemLayout getSingleLineLayout() {
		return getObject().single;
	}

	public ItemLayout getTwoLinesLayout() {
		return getObject().two;
	}

	public ItemLayout getTwoLinesAndBitmap() {
		return getObject().twoBitmap;
	}

	public void AddSingleLine(CharSequence text) {
		AddSingleLine2(text, text);
	}

	public void AddSingleLine2(CharSequence text, Object value) {
		getObject().add(getObject().single, text, null, null, value);
	}

	public void AddTwoLines(CharSequence text1, CharSequence text2) {
		getObject().add(getObject().two, text1, text2, null, text1);
	}

	public void AddTwoLinesAndBitmap2(CharSequence text1, CharSequence text2, Bitmap bitmap, Object value) {
		getObject().add(getObject().twoBitmap, text1, text2, bitmap, value);
	}

	public void Clear() {
		getObject().items.clear();
		getObject().adapter.notifyDataSetChanged();
	}

	public int getSize() {
		return getObject().items.size();
	}

	/** How the items of one kind look: template labels, background and height (pixels). */
	public static class ItemLayout {
		public LabelWrapper Label = new LabelWrapper();
		public LabelWrapper SecondLabel = new LabelWrapper();
		public Drawable Background;
		private int itemHeight;

		ItemLayout(Context c, int heightDip, float textSize) {
			float d = c.getResources().getDisplayMetrics().density;
			itemHeight = Math.round(heightDip * d);
			Label.setObject(new TextView(c));
			Label.setTextSize(textSize);
			Label.setGravity(Gravity.CENTER_VERTICAL);
			SecondLabel.setObject(new TextView(c));
			SecondLabel.setTextSize(textSize - 4);
			SecondLabel.setGravity(Gravity.CENTER_VERTICAL);
		}

		public int getItemHeight() {
			return itemHeight;
		}

		public void setItemHeight(int height) {
			itemHeight = height;
		}
	}

	static class Item {
		ItemLayout layout;
		CharSequence text1, text2;
		Bitmap bitmap;
		Object value;
	}

	public static class SimpleListView extends ListView {
		final ItemLayout single, two, twoBitmap;
		final ArrayList<Item> items = new ArrayList<Item>();
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position).value;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return row(items.get(position));
			}
		};

		public SimpleListView(Context context) {
			super(context);
			single = new ItemLayout(context, 50, 18);
			two = new ItemLayout(context, 60, 18);
			twoBitmap = new ItemLayout(context, 60, 18);
			setAdapter(adapter);
		}

		void add(ItemLayout layout, CharSequence text1, CharSequence text2, Bitmap bitmap, Object value) {
			Item it = new Item();
			it.layout = layout;
			it.text1 = text1;
			it.text2 = text2;
			it.bitmap = bitmap;
			it.value = value;
			items.add(it);
			adapter.notifyDataSetChanged();
		}

		private View row(Item it) {
			Context c = getContext();
			int pad = Math.round(8 * c.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(c);
			row.setPadding(pad, 0, pad, 0);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it.layout.itemHeight));
			if (it.layout.Background != null)
				row.setBackground(it.layout.Background.getConstantState() == null ? it.layout.Background
						: it.layout.Background.getConstantState().newDrawable());
			if (it.bitmap != null) {
				ImageView iv = new ImageView(c);
				iv.setImageBitmap(it.bitmap);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				row.addView(iv, new LinearLayout.LayoutParams(it.layout.itemHeight - pad, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			LinearLayout texts = new LinearLayout(c);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(it.bitmap == null ? 0 : pad, 0, 0, 0);
			texts.addView(text(it.layout.Label.getObject(), it.text1), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			if (it.text2 != null)
				texts.addView(text(it.layout.SecondLabel.getObject(), it.text2), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			return row;
		}

		private TextView text(TextView template, CharSequence s) {
			TextView t = new TextView(getContext());
			t.setText(s);
			t.setTextColor(template.getTextColors());
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, template.getTextSize());
			t.setGravity(template.getGravity());
			t.setTypeface(template.getTypeface());
			t.setSingleLine();
			return t;
		}
	}
}
