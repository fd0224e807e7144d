/*
 * Handles the submit button of QuestionActivity by checking or saving the security-question
 * answer, stored under "quesion_ans" as the question position, a dash and the typed text. The
 * launch extras pick the mode: "question_password" for a forgotten password, "changequestion" to
 * verify before a change, or no extras for first setup, a pending change or a plain check. A match
 * moves on to another screen and finishes the activity; a mismatch shows question_error and clears
 * the field. State is shared through QuestionActivity's fields and its SharedPreferences.
 */
package com.lanbetra.applock_plug_in.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.c.CacheManager;

final class AnswerSubmitClickListener implements View.OnClickListener {

    final QuestionActivity activity;

    AnswerSubmitClickListener(QuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty answer is refused before any extras or preferences are read.
        if (activity.questionEdit.getText().toString().equals("")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.answer_not_null), Toast.LENGTH_SHORT).show();
        } else {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                // The extras are copied into the activity's fields on every submit, so they always
                // follow the current launch intent.
                activity.questionPassword = extras.getString("question_password");
                activity.changeQuestion = extras.getString("changequestion");
                //忘记密码
                if (activity.questionPassword != null && activity.questionPassword.equals("question_password")) {
                    // Example: question position 2 answered "cat" is compared with the stored
                    // "2-cat"; String.equals makes the check exact and case-sensitive.
                    if (activity.prefs.getString("quesion_ans", "").equals(activity.questionPosition + "-" + activity.questionEdit.getText().toString())) {
                        Intent intent = new Intent();
                        intent.putExtra("type_forget", "forgetpassword");
                        if (activity.appsType != null) {
                            intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass"); // 通过锁定程序忘记密码
                            intent.putExtra("pkgName", activity.pkgName);
                        }
                        // Style position 0 is served by MainActivity and any other by
                        // LockPatternActivity, the same mapping SecurityissueActivity uses for a
                        // password change.
                        if (activity.prefs.getInt("password_stytle_position", 0) == 0) {
                            intent.setClass(activity, MainActivity.class);
                        } else {
                            intent.setClass(activity, LockPatternActivity.class);
                        }
                        activity.startActivity(intent);
                        // Result code 1000 goes back to a caller that started this screen for a
                        // result.
                        activity.setResult(1000);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.question_error), Toast.LENGTH_SHORT).show();
                        activity.questionEdit.setText("");
                    }
                }
                // This is a separate if, not an else: when both extras are set, both checks run on
                // the same answer.
                if (activity.changeQuestion != null && activity.changeQuestion.equals("changequestion")) {
                    if (activity.prefs.getString("quesion_ans", "").equals(activity.questionPosition + "-" + activity.questionEdit.getText().toString())) {
                        activity.finish();
                        // The new QuestionActivity gets no extras, so its submit takes the
                        // no-extras branch below, where the ischange flag set next makes it save
                        // the new answer.
                        activity.startActivity(new Intent(activity, QuestionActivity.class));
                        activity.prefs.edit().putBoolean("ischange", true).commit();
                        // exitQuestion restores this if the change is left before a new answer.
                        activity.prefs.edit().putInt("question_position_temp", activity.questionPosition).commit();
                    } else {
                        activity.prefs.edit();
                        Toast.makeText(activity, activity.getResources().getString(R.string.question_error), Toast.LENGTH_SHORT).show();
                        activity.questionEdit.setText("");
                    }
                }
            } else {
                // No stored answer means first setup: the answer is saved and the user goes on to
                // choose apps.
                if (activity.prefs.getString("quesion_ans", "").equals("")) {//初次设置
                    activity.prefs.edit().putString("quesion_ans", activity.questionPosition + "-" + activity.questionEdit.getText().toString()).commit();
                    activity.prefs.edit().putBoolean("boolean_forgetword", true).commit();
                    // Recommended apps in the cache decide between the list screen and the
                    // classify screen; a correct answer below makes the same choice.
                    if (CacheManager.getInstance(activity).hasRecommendedApps()) {
                        activity.startActivity(new Intent(activity, AppListFragmentActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, AppClassifyFragmentActivity.class));
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {

                    // ischange is tested before the answer, so during a change any new answer is
                    // accepted and saved without matching the old one.
                    if (activity.prefs.getBoolean("ischange", false)) {
                        activity.prefs.edit().putString("quesion_ans", activity.questionPosition + "-" + activity.questionEdit.getText().toString()).commit();
                        activity.prefs.edit().putBoolean("ischange", false).commit();
                        activity.prefs.edit().putBoolean("boolean_forgetword", true).commit();
                        Log.i("APPLOCK", "Exit Question!!!!!-position->\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\u28e1");
                        // question_position_temp is brought in line with the stored
                        // question_position once the new answer is saved.
                        activity.prefs.edit().putInt("question_position_temp", activity.prefs.getInt("question_position", 0)).commit();
                        Toast.makeText(activity, activity.getResources().getString(R.string.question_change_success), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else if (activity.prefs.getString("quesion_ans", "").equals(activity.questionPosition + "-" + activity.questionEdit.getText().toString())) {
                        if (CacheManager.getInstance(activity).hasRecommendedApps()) {
                            activity.startActivity(new Intent(activity, AppListFragmentActivity.class));
                        } else {
                            activity.startActivity(new Intent(activity, AppClassifyFragmentActivity.class));
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.question_error), Toast.LENGTH_SHORT).show();
                        activity.questionEdit.setText("");
                    }
                }
            }
        }
    }
}
