/*
 * Parcelable creator that rebuilds workspace view saved state from a parcel and allocates typed
 * arrays of that state.
 */
package com.zalvira.beweather;

import android.os.Parcel;
import android.os.Parcelable;

final class WorkspaceSavedStateCreator implements Parcelable.Creator<WorkspaceView.SavedState>
{
	public final WorkspaceView.SavedState createFromParcel(Parcel source)
	{
		return new WorkspaceView.SavedState(source, (byte) 0);
	}

	public final WorkspaceView.SavedState[] newArray(int size)
	{
		return new WorkspaceView.SavedState[size];
	}
}
