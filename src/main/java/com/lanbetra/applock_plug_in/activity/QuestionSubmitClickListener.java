package com.lanbetra.applock_plug_in.activity;

import android.view.View;

final class QuestionSubmitClickListener implements View.OnClickListener {

    final QuestionActivity activity;

    QuestionSubmitClickListener(QuestionActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates the click to QuestionActivity.exitQuestion, which must stay visible within the
     * package.
     */
    @Override
    public void onClick(View view) {
        activity.exitQuestion();
    }
}
