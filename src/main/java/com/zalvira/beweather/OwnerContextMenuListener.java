/*
 * A long press opens the owning LocationView's context menu; returning true consumes the long
 * click.
 */
package com.zalvira.beweather;

import android.view.View;
import android.view.View.OnLongClickListener;

final class OwnerContextMenuListener implements OnLongClickListener {

	final LocationView owner;

	OwnerContextMenuListener(LocationView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final boolean onLongClick(View view) {
		owner.showContextMenu();
		return true;
	}
}
