/*
 * Handles a tap in the skin list by returning the chosen skin to the caller: the skin at the
 * tapped position is taken from the activity's skins vector, its path, name and file name base go
 * into the result as skinpath, skinname and skinfilenamebase, and the activity finishes with
 * RESULT_OK.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class SkinSelectItemClickListener implements
		AdapterView.OnItemClickListener
{
	final BWSkinSelectActivity activity;
	
	SkinSelectItemClickListener(BWSkinSelectActivity aActivity)
	{
		activity = aActivity;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SkinInfo skin = (SkinInfo) activity.skins.elementAt(position);
		Toast.makeText(activity, "Setting '" + skin.name + "'", Toast.LENGTH_SHORT).show();
		Intent returnData = new Intent((String) null);
		returnData.putExtra("skinpath", skin.skinPath);
		returnData.putExtra("skinname", skin.name);
		returnData.putExtra("skinfilenamebase", skin.skinFileNameBase);
		activity.setResult(Activity.RESULT_OK, returnData);
		activity.finish();
	}        	
}
