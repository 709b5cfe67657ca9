package com.zalvira.beweather;

import android.view.View;

final class FinishClickListener implements android.view.View.OnClickListener {
    final AbstractCustomTitleListActivity activity;

    FinishClickListener(AbstractCustomTitleListActivity abstractcustomtitlelistactivity) {
        activity = abstractcustomtitlelistactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
