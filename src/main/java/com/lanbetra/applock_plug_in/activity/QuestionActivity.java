/*
 * Lets the user pick a security question from a resource list and keeps the chosen index under
 * question_position in preferences named after the package. onCreate loads those preferences and,
 * when launched from the lock window, dismisses the number or pattern lock overlay. onResume then
 * chooses the title and whether the question can be changed, using the intent extras and whether
 * quesion_ans is empty. onSelection stores a new choice, and exitQuestion, which runs on Back,
 * shows the dismissed overlay again and finishes.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.view.OverlayManager;
import base.util.ui.track.BaseTrack;

public class QuestionActivity extends BaseTitlebarActivity implements
		com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice {
	/**
	 * Taken from the question_password extra. The value "question_password" puts the screen in
	 * confirm mode, where the question cannot be tapped.
	 */
	String questionPassword;
	TextView questionText;
	String changeQuestion = null;
	EditText questionEdit;
	String[] questionOptions;

	/**
	 * Index into questionOptions. onResume loads it from question_position and onSelection updates
	 * it.
	 */
	int questionPosition = 0;
	SharedPreferences prefs;
	TextView okButton;
	String appsType;
	String forgetPassAppsType;
	String pkgName;
	TextView titleText;
	TextView settingQuestionText;

	// Shows the single-choice list of security questions.
	static void showQuestionDialog(QuestionActivity activity) {
		// Preselects the saved index, so the dialog opens on the current question. Index 0, the
		// first option, is used when nothing is saved.
		int position = activity.prefs.getInt("question_position", 0);
		new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
				.title(R.string.security_title)
				.items(activity.questionOptions)
				.positiveText(R.string.queding)
				.positiveColor(activity.getResources().getColor(R.color.common_title_bg))
				.itemsCallbackSingleChoice(position, activity).show();
	}

	public final void exitQuestion() {
		Log.i("APPLOCK", "Exit Question!!!!!-position->"
				+ prefs.getInt("question_position", 0));
		Log.i("APPLOCK", "Exit Question!!!!!-position-tmp->"
				+ prefs.getInt("question_position_temp", 0));
		Log.i("APPLOCK",
				"Meta.QUESTION_ANS->" + prefs.getString("quesion_ans", ""));
		
		// Reopens the overlay that onCreate dismissed, passing the same intent. Style 0 gets the
		// number lock and any other style gets the pattern lock.
		if(getIntent().getBooleanExtra("question_password_from_window", false))
		{
			if(prefs.getInt("password_stytle_position", 0) == 0)
			{
				Log.e("luis", "createDigitalWindow :: Question");
				OverlayManager.showNumberLock(getApplicationContext(),getIntent());
			}
			else
			{
				Log.e("luis", "createPatternWindow :: Question");
				OverlayManager.showPatternLock(getApplicationContext(), getIntent());
			}
		}
			
		// When ischange is set, the temporary index replaces the saved one before the screen
		// closes. For example, a temp value of 3 makes question_position 3.
		if (prefs.getBoolean("ischange", false)) {
			int p = prefs.getInt("question_position_temp", 0);
			prefs.edit().putInt("question_position", p).commit();
		}
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with request code 100 and non-null data replaces the shown question with its
		// "question" extra. resultCode is not checked.
		if (requestCode == 100 && data != null) {
			String question = data
					.getStringExtra("question");
			questionText.setText(question);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, so this call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		if (!isFinishing()) {
			CacheManager.getInstance(this).init(this);
		}
		// Every later method reads prefs, so it has to be assigned here, before onResume runs.
		this.prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		findViewById(R.id.titlebar_action_ll)
				.setVisibility(View.GONE);
		questionOptions = getResources().getStringArray(R.array.question_array);
		findViewById(R.id.titlebar_back_ll).setOnClickListener(
				new QuestionSubmitClickListener(this));

		pkgName = getIntent().getStringExtra("pkgName");

		// Matches the branch in exitQuestion: the overlay hidden here is the one shown again on
		// exit.
		if (getIntent().getBooleanExtra("question_password_from_window", false)) 
		{
			if(prefs.getInt("password_stytle_position", 0) == 0)
			{
				Log.e("luis", "removeDigitalWindow :: Question");
			OverlayManager.dismissNumberLock(getApplicationContext());
			}
			else
			{
				Log.e("luis", "removePatternWindow :: Question");
				OverlayManager.dismissPatternLock(getApplicationContext());
			}
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exitQuestion before the default handling. Every other key returns
		// false and is left unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitQuestion();
			// Back is passed on to the default handling, so the activity still closes normally.
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	protected void onResume() {
		settingQuestionText = ((TextView) findViewById(R.id.setting_question_text));
		titleText = ((TextView) findViewById(R.id.title_tv));
		questionText = ((TextView) findViewById(R.id.text_question));
		questionPosition = prefs.getInt("question_position", 0);
		// The stored index is used directly, so it must lie within the length of question_array.
		// Otherwise this line throws.
		questionText.setText(questionOptions[questionPosition]);
		questionText.setOnClickListener(new QuestionInitClickListener(this));
		questionEdit = ((EditText) findViewById(R.id.edit_question));

		okButton = (TextView) findViewById(R.id.question_okbtn);
		okButton.setOnClickListener(new AnswerSubmitClickListener(this));

		// With no extras, an empty answer gives the setup title. A saved answer with ischange
		// gives the change title. Any other saved answer gives the confirm title and locks the
		// question.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			questionText.setClickable(true);
			if (prefs.getString("quesion_ans", "").equals("")) {
				titleText.setText(getResources().getString(R.string.setting_question));
			} else {
				if (prefs.getBoolean("ischange", false)) {
					titleText.setText(getResources().getString(R.string.change_setting_question));
				} else {
					titleText.setText(getResources().getString(R.string.config_setting_question));
					questionText.setClickable(false);
				}
			}
		} else {
			questionPassword = bundle
					.getString("question_password");
			// A non-null extra other than "question_password" means change mode. A null extra
			// falls back on whether an answer is saved.
			if (questionPassword != null) {
				if (questionPassword
						.equals("question_password")) {
					titleText.setText(getResources().getString(R.string.config_setting_question));
					questionText.setClickable(false);
				} else {
					titleText.setText(getResources().getString(R.string.change_setting_question));
					questionText.setClickable(true);
				}
			} else {
				if (prefs.getString("quesion_ans", "").equals("")) {
					titleText.setText(getResources().getString(R.string.setting_question));
					questionText.setClickable(true);
				} else {
					titleText.setText(getResources().getString(R.string.config_setting_question));
					questionText.setClickable(false);
				}
			}
			forgetPassAppsType = bundle
					.getString("apps_tpye_forgetpass");
			appsType = getIntent().getStringExtra("apps_type");
		}

		// The suggestion hint is set only while no answer is saved.
		if (prefs.getString("quesion_ans", "").equals("")) {
			settingQuestionText.setText(getResources().getString(R.string.suggest_question));
		}
		super.onResume();
	}

	public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position,
			CharSequence text) {
		// commit writes synchronously, so the new index is stored before the dialog closes.
		// Returning true accepts the choice.
		prefs.edit().putInt("question_position", position).commit();
		questionPosition = position;
		questionText.setText(text);
		return true;
	}

	protected void onStart() {
		super.onStart();
		// Reports the screen start to tracking under the simple class name.
		BaseTrack.get(getApplicationContext()).onStart(
				QuestionActivity.class.getSimpleName());
	}

}
