/*
 * Stores the text typed into the dialog's EditText as the location's name override, then refreshes
 * the activity title.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

import com.zalvira.beweather.data.Location;

final class LocationRenameClickListener implements OnClickListener {

	final MainActivity activity;
	final Location location;
	final EditText editText;

	LocationRenameClickListener(MainActivity activity, Location location, EditText editText) {
		super();
		this.activity = activity;
		this.location = location;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Read at click time, not construction; an empty field passes an empty string.
		location.setNameOverride(editText.getText().toString());
		activity.updateTitle();
	}
}
