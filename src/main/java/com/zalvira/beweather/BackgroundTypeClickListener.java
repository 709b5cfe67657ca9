/*
 * Saves the background type picked in a single-choice list dialog to the app's shared preferences.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.widget.ListView;

final class BackgroundTypeClickListener implements OnClickListener {

	final MainActivity activity;

	BackgroundTypeClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ListView lv = ((AlertDialog) dialog).getListView();
		int index = lv.getCheckedItemPosition();

		SharedPreferences.Editor editor = Weather.getInstance().getPreferences().edit();
		// Position 0 stores "solid"; any other position stores "video", including -1 when nothing
		// is checked.
		if (index == 0) {
			editor.putString("background_type", "solid");
		} else {
			editor.putString("background_type", "video");
		}
		// commit() writes the change synchronously before onClick returns.
		editor.commit();
	}
}
