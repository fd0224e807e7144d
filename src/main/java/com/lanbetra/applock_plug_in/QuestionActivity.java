/*
 * Security question screen that sets, checks or changes the answer. The answer is stored in
 * quesion_ans as the question index, a dash and the typed text, and the index comes from
 * question_position, which QuestionList writes. The mode depends on the intent extras. With no
 * extras, the screen saves a first answer, confirms the stored one, or saves a new one while
 * ischange is set. With question_password equal to "question_password", it verifies the answer for
 * a forgotten password. With changequestion, it checks the old answer before a change. onResume
 * rebuilds views and listeners, and onPause finishes the activity, so QuestionList's cancel and
 * back keys start a fresh instance.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

public class QuestionActivity extends Activity {
	TextView text_question, question_title_text, text_okbtn,setting_question_text;
    SharedPreferences sharedPreferences;
    EditText editText;
    String[] question_arrayList;
    String question_password,packename;
    String change_question;
    String apps_tpye_forgetpass;
    /**
     * Read from the apps_type extra in onResume. When it is non-null, a successful
     * forgotten-password check forwards apps_tpye_forgetpass and the package name from packename.
     */
    String apps_type;
    LinearLayout linearLayout_question_title;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question);
    	sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    	question_arrayList = getResources().getStringArray(R.array.question_array);
    	linearLayout_question_title = (LinearLayout)findViewById(R.id.linear_questiong_title);
    	// Tapping the title bar behaves like the back key.
    	linearLayout_question_title.setOnClickListener(new OnClickListener() {	 			
 			public void onClick(View v) {
 				keyDown_Finish();
 			}
 		});
    	packename = getIntent().getStringExtra("name");
	}
	protected void onStart() {
        super.onStart();
        BaseTrack.get(getApplicationContext()).onStart(QuestionActivity.class.getSimpleName());
	}
	
	@Override
	protected void onResume() {
		// initQuestion must run first, because the code below uses the TextViews it looks up. It
		// runs on every resume, so the displayed question follows the latest question_position.
		initQuestion();
		Bundle bundle = getIntent().getExtras();
		// With no extras, the title is setting_question when no answer is stored,
		// change_setting_question while ischange is set, and config_setting_question otherwise.
		if(bundle == null) {
			text_question.setClickable(true);
			if(sharedPreferences.getString("quesion_ans", "").equals("")) {
				question_title_text.setText(getResources().getString(R.string.setting_question));
			}else {
				boolean ischange = sharedPreferences.getBoolean("ischange", false);
				if(ischange) {
					question_title_text.setText(getResources().getString(R.string.change_setting_question));
				}else {
					question_title_text.setText(getResources().getString(R.string.config_setting_question));
				}
			}
		}else {
			// Only the exact value "question_password" makes the question row unclickable, so the
			// question cannot be swapped during verification. Any other non-null value shows the
			// change title and keeps the row clickable.
			question_password = bundle.getString("question_password");		
			if(question_password!=null) {
				if(!question_password.equals("question_password")) {
		        	question_title_text.setText(getResources().getString(R.string.change_setting_question));
		        	text_question.setClickable(true);
		        }else{
		        	question_title_text.setText(getResources().getString(R.string.config_setting_question));
		        	text_question.setClickable(false);
		        }
			}else {
				if(sharedPreferences.getString("quesion_ans", "").equals("")) {
		        	question_title_text.setText(getResources().getString(R.string.setting_question));
		        	text_question.setClickable(true);
		        }else {
		        	question_title_text.setText(getResources().getString(R.string.config_setting_question));
		        	text_question.setClickable(true);
		        }			
			}
			apps_tpye_forgetpass = bundle.getString("apps_tpye_forgetpass");
			apps_type = getIntent().getStringExtra("apps_type");
		}

    	// Whenever no answer is stored, the suggest_question hint replaces the label, whatever the
    	// extras.
    	if(sharedPreferences.getString("quesion_ans", "").equals("")) {
    		setting_question_text.setText(getResources().getString(R.string.suggest_question));
    	}
    	super.onResume();
	}
	public void initQuestion() {    	
    	setting_question_text = (TextView)findViewById(R.id.setting_question_text);    	
    	question_title_text = (TextView)findViewById(R.id.question_title_text);
    	text_question = (TextView)findViewById(R.id.text_question);    	
    		// que_position is captured once here, so the ok listener checks and saves against the
    		// index shown at this resume. For example, index 2 with the text blue gives "2-blue".
    		int que_position = sharedPreferences.getInt("question_position", 0);
    		text_question.setText(question_arrayList[que_position]);
    		// In verification mode the row opens nothing. With extras but no question_password and
    		// an answer already stored, QuestionList is opened with changequestion. Every other
    		// case opens it without extras.
    		text_question.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {
					Bundle bundle = getIntent().getExtras();
					if(bundle == null) {
						text_question.setClickable(true);
			        	startActivity(new Intent(QuestionActivity.this,QuestionList.class));
					}else {
						question_password = bundle.getString("question_password");
						if(question_password!=null) {
							if(!question_password.equals("question_password")) {
					        	startActivity(new Intent(QuestionActivity.this,QuestionList.class));
					        	text_question.setClickable(true);
					        }else{
					        	text_question.setClickable(false);
					        }
						}else {
							if(sharedPreferences.getString("quesion_ans", "").equals("")) {
								text_question.setClickable(true);
					        	startActivity(new Intent(QuestionActivity.this,QuestionList.class));
					        }else {					        	
					        	text_question.setClickable(true);
					        	Intent intent = new Intent();
					        	intent.putExtra("changequestion", "changequestion");
					        	intent.setClass(QuestionActivity.this, QuestionList.class);
					        	startActivity(intent);
					        }
						}
					}
				}
			});    		
	    	editText = (EditText)findViewById(R.id.edit_question);
	    	text_okbtn = (TextView)findViewById(R.id.question_okbtn);	    	
	    	text_okbtn.setOnClickListener(new OnClickListener() {	 			
	 			public void onClick(View v) {
	 				// An empty answer is rejected with a toast before any mode is checked.
	 				if(editText.getText().toString().equals("")) {
	 					Toast.makeText(QuestionActivity.this, getResources().getString(R.string.answer_not_null), Toast.LENGTH_SHORT).show();
	 			 	} else {
	 			 		Bundle bundle = getIntent().getExtras();
	    				// With extras, the verification check and the change check run one after
	    				// the other. Neither writes the answer.
	    				if(bundle!=null) {
	    					question_password = bundle.getString("question_password");
	    					change_question = bundle.getString("changequestion");	    					
	    					if(question_password!=null) {
		    					if(question_password.equals("question_password")) {
		    						// The comparison covers both the index and the text, so a
		    						// correct text under a different question index fails.
		    						if(sharedPreferences.getString("quesion_ans", "").equals(que_position+"-"+editText.getText().toString())) {	
		    		                	Intent intent = new Intent();
		    		                	intent.putExtra("type_forget", "forgetpassword");
		    		                	if(apps_type!=null) { 
		    		                		intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
		    		                		intent.putExtra("name", packename);
		    		                	}
		    		                	// Style 0 goes to MainActivity and any other style to
		    		                	// LockPatternActivity, each with type_forget set to
		    		                	// forgetpassword.
		    		                	if(sharedPreferences.getInt("password_stytle_position", 0) == 0) {
		    		                		intent.setClass(QuestionActivity.this, MainActivity.class);
		    		                	}else {
		    		                		intent.setClass(QuestionActivity.this,LockPatternActivity.class);
		    		                	}	    		                	
		    						    startActivity(intent);		    							
		    							finish();
		    					 	}else {
		    					 		Toast.makeText(QuestionActivity.this, getResources().getString(R.string.question_error), Toast.LENGTH_SHORT).show();
		    							editText.setText("");
		    					 	}
		    					}
	    					}
	    					// A correct old answer restarts this screen with no extras and sets
	    					// ischange. The new instance's ok button then saves a new answer
	    					// instead of comparing.
	    					if(change_question!=null) {
	    						if(change_question.equals("changequestion")) {	    							
	    							if(sharedPreferences.getString("quesion_ans", "").equals(que_position+"-"+editText.getText().toString())) {
	    								finish();	    								
	    								startActivity(new Intent(QuestionActivity.this,QuestionActivity.class));
 	    							    sharedPreferences.edit().putBoolean("ischange", true).commit();
	    							}else {
	    								sharedPreferences.edit();
	    								Toast.makeText(QuestionActivity.this, getResources().getString(R.string.question_error), Toast.LENGTH_SHORT).show();
		    							editText.setText("");
	    							}
	    						}
	    					}
	    				}else {
	    					// First setup: stores the index-text answer, sets boolean_forgetword
	    					// and opens BFragment.
	    					if(sharedPreferences.getString("quesion_ans", "").equals("")) {		    					
	    					    sharedPreferences.edit().putString("quesion_ans",que_position+"-"+editText.getText().toString()).commit();
	    						sharedPreferences.edit().putBoolean("boolean_forgetword", true).commit();
	    						startActivity(new Intent(QuestionActivity.this,BFragment.class));
		 	    			    finish();
	    					}else {
	    						// In change mode, the answer is overwritten, ischange is cleared
	    						// and the saved index is copied to question_position_temp.
	    						boolean ischange = sharedPreferences.getBoolean("ischange", false);
	    						if(ischange) {
	    							sharedPreferences.edit().putString("quesion_ans",que_position+"-"+editText.getText().toString()).commit();
	    							sharedPreferences.edit().putBoolean("ischange", false).commit();
	    							sharedPreferences.edit().putBoolean("boolean_forgetword", true).commit();
	    							Log.i("APPLOCK", "Exit Question!!!!!-position->修改问题！");
	    							sharedPreferences.edit().putInt("question_position_temp", sharedPreferences.getInt("question_position", 0)).commit();
	    							Toast.makeText(QuestionActivity.this, getResources().getString(R.string.question_change_success), Toast.LENGTH_SHORT).show();
	    							finish();
	    						}else {
	    							// Plain confirmation: a match opens BFragment, and a miss
	    							// shows an error and clears the field.
	    							if(sharedPreferences.getString("quesion_ans", "").equals(que_position+"-"+editText.getText().toString())) {
		    							startActivity(new Intent(QuestionActivity.this,BFragment.class));
 	    							    finish();
		    						}else {
		    							Toast.makeText(QuestionActivity.this, getResources().getString(R.string.question_error), Toast.LENGTH_SHORT).show();
		    							editText.setText("");
		    						}
	    						}    						
			 	    		}
	    			   }
	 			}
	 			}
			});   	
    }
    @Override
    protected void onDestroy() {
     	super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the back key is handled. Any other key returns false without reaching super.
    	boolean state = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		keyDown_Finish();
    		state = super.onKeyDown(keyCode, event);
    	}
		return state;
    }
    /**
     * Leaving while ischange is set rolls question_position back to question_position_temp. If no
     * answer was ever stored, the password preference is emptied too.
     */
    public void keyDown_Finish() {
    	Log.i("APPLOCK", "Exit Question!!!!!-position->"+sharedPreferences.getInt("question_position", 0));
		Log.i("APPLOCK", "Exit Question!!!!!-position-tmp->"+sharedPreferences.getInt("question_position_temp", 0));
    	Log.i("APPLOCK", "Meta.QUESTION_ANS->"+sharedPreferences.getString("quesion_ans", ""));
    	boolean ischange = sharedPreferences.getBoolean("ischange", false);
    	 if(ischange) {
    	    sharedPreferences.edit().putInt("question_position", sharedPreferences.getInt("question_position_temp", 0)).commit();
    	 }    	
    	if(sharedPreferences.getString("quesion_ans", "").equals("")) {
    		sharedPreferences.edit().putString("password", "").commit();
    	}
		finish();
		
    }
    @Override
    protected void onPause() {
 	   super.onPause();
 	   // Finishing on every pause means that opening QuestionList or leaving the app always closes
 	   // this screen.
 	   finish();
    }
}
