package com.zalvira.beweather;

import android.view.View;

/**
 * Closes the given tab activity on click.
 */
final class FinishOnClickListener2 implements android.view.View.OnClickListener
{
     @Override
     public final void onClick(View view)
     {
        activity.finish();
     }

    FinishOnClickListener2(AbstractCustomTitleTabActivity activity)
    {
    	this.activity = activity;
    }

    final AbstractCustomTitleTabActivity activity;
}
