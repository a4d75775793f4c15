// Stand-in for the com.maximus.id dialogs library: a modal list to pick one item from.
package com.maximus.id;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.objects.collections.List;

public class id {
	/** Shows the items and waits, modal; returns the chosen index or DialogResponse.CANCEL. */
	public static int InputList1(List items, String title, BA ba) {
		Activity a = ba.getActivity();
		CharSequence[] texts = new CharSequence[items.getSize()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = BA.ObjectToCharSequence(items.Get(i));
		final int[] result = {DialogResponse.CANCEL};
		final boolean[] done = {false};
		final AlertDialog d = new AlertDialog.Builder(a).setTitle(title).setItems(texts, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result[0] = which;
				done[0] = true;
			}
		}).create();
		Msgbox.setCurrentDialog(d);
		d.show();
		Msgbox.waitUntil(() -> done[0] || !d.isShowing());
		return result[0];
	}
}
