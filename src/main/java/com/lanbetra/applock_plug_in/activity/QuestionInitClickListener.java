/*
 * Decides, when tapped, whether the question text stays clickable and whether QuestionActivity's
 * question picker opens. A question_password extra equal to "question_password" locks the
 * question, and any other value of it opens the picker. Without that extra the picker opens when
 * no answer is stored, or when both ischange and IS_VERSION2_1_ABOVE are true; a launch with no
 * extras at all always opens it.
 */
package com.lanbetra.applock_plug_in.activity;

import android.os.Bundle;
import android.view.View;

final class QuestionInitClickListener implements View.OnClickListener {

    final QuestionActivity activity;

    QuestionInitClickListener(QuestionActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            activity.questionPassword = extras.getString("question_password");
            if (activity.questionPassword != null) {
                if (activity.questionPassword.equals("question_password")) {
                    activity.questionText.setClickable(false);
                } else {
                    QuestionActivity.showQuestionDialog(activity);
                    activity.questionText.setClickable(true);
                }
            } else {
                // An empty stored answer means none has been set yet.
                if (activity.prefs.getString("quesion_ans", "").equals("")) {
                    activity.questionText.setClickable(true);
                    QuestionActivity.showQuestionDialog(activity);
                } else  {
                    if (activity.prefs.getBoolean("ischange", false)
                            && activity.prefs.getBoolean("IS_VERSION2_1_ABOVE", false)) {
                        activity.questionText.setClickable(true);
                        QuestionActivity.showQuestionDialog(activity);
                        activity.prefs.getBoolean("IS_VERSION2_1_ABOVE", true);
                    } else
                        activity.questionText.setClickable(false);
                }
            }
        } else {
            activity.questionText.setClickable(true);
            QuestionActivity.showQuestionDialog(activity);
        }
    }
}
