package com.zalvira.beweather;

import android.content.DialogInterface;

import java.io.File;

final class IconsetDeleteListener implements DialogInterface.OnClickListener {
	
	final IconsetManagerActivity activity;
	final IconsetInfo iconset;
	
	IconsetDeleteListener(IconsetManagerActivity activity, IconsetInfo iconset) {
		this.activity = activity;
		this.iconset = iconset;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		File file = new File(iconset.path);
		// A skin is a folder, which can only be deleted once its files are gone.
		File[] files = file.listFiles();
		if (files != null) {
			// Only direct children are deleted and delete results are ignored, so the list is
			// reloaded even if the folder survives.
			for (File f : files) {
				f.delete();
			}
		}
		file.delete();
		activity.reloadIconsets();
	}
}
