package com.zalvira.beweather;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state that adds the workspace's current screen to what the base view saves.
 */
public class WorkspaceView$SavedState extends View.BaseSavedState {
	int savedScreen = -1;

	WorkspaceView$SavedState(Parcel in, byte ignored) {
		this(in);
	}

	/**
	 * Reads the state written by {@link #writeToParcel}.
	 */
	private WorkspaceView$SavedState(Parcel in) {
		// The base state must be read first, matching the order writeToParcel writes it.
		super(in);
		savedScreen = in.readInt();
	}

	/**
	 * Creates the state saved by the workspace view.
	 */
	WorkspaceView$SavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(savedScreen);
	}

	public static final Parcelable.Creator CREATOR = new WorkspaceSavedStateCreator();
}
