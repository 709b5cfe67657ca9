/*
 * Click listener that closes its AbstractCustomTitleTabActivity, whatever view it is attached to.
 */
package com.zalvira.beweather;

import android.view.View;

final class TabFinishClickListener implements android.view.View.OnClickListener
{
     @Override
     public final void onClick(View view)
     {
        activity.finish();
     }

    TabFinishClickListener(AbstractCustomTitleTabActivity activity)
    {
    	this.activity = activity;
    }

    final AbstractCustomTitleTabActivity activity;
}
