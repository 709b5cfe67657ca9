package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Any button on this dialog opens dialog id 5, whichever button was pressed.
 */
final class ShowDialog5ClickListener implements OnClickListener {

	final MainActivity activity;

	ShowDialog5ClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showDialog(5);
	}
}
