/*
 * Lets the user pick a security question from question_array. A tap saves the row index to
 * question_position at once and redraws the list so the check image moves. On creation the current
 * index is copied to question_position_temp. Cancel keeps the new choice and reopens
 * QuestionActivity, carrying over changequestion only. Back restores the copied index and reopens
 * QuestionActivity with all of this screen's extras.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class QuestionList extends Activity {
	ListView que_listview;
	QuestiontAdapter questiontAdapter;
	LayoutInflater layoutInflater;
	String question_arrayList[];
	SharedPreferences sharedPreferences;
	TextView textViewtitle,textViewcancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_listview);
		question_arrayList = getResources().getStringArray(R.array.question_array);
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The snapshot is taken before any tap, so back restores the index that was in effect when
		// the screen opened. For example, open at 1, tap 3, press back, and 1 is written again.
		sharedPreferences.edit().putInt("question_position_temp", sharedPreferences.getInt("question_position", 0)).commit();
		getQuestionList();
		textViewtitle = (TextView)findViewById(R.id.question_text_title);
		textViewtitle.setText(getResources().getString(R.string.question_answer_title));
		textViewcancel = (TextView)findViewById(R.id.dialog_cancel_btn);
		textViewcancel.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {			
				// Cancel does not roll back the tapped index. Of the incoming extras, only
				// changequestion is passed on to QuestionActivity.
				Bundle bundle = getIntent().getExtras();
				Intent intent = new Intent();
				if(bundle!=null) {
					String change_question = bundle.getString("changequestion");
	    					if(change_question.equals("changequestion")) {
		    					intent.putExtra("changequestion", "changequestion");		    								    						
	    					}
				}
				intent.setClass(QuestionList.this, QuestionActivity.class);
	        	startActivity(intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back undoes the pick and reopens QuestionActivity with this screen's extras. state stays
    		// false, so every key, including back, is reported as unhandled.
    		sharedPreferences.edit().putInt("question_position", sharedPreferences.getInt("question_position_temp", 0)).commit();
    		Bundle bundle = getIntent().getExtras();
    		Intent intent = new Intent();
    		if(bundle!=null) {
    			intent.putExtras(bundle);
    		}
        	intent.setClass(this, QuestionActivity.class);
        	startActivity(intent);
    		finish();
    	}
		return state;
	}
	
	public void getQuestionList() {
		ListView que_listview = (ListView) findViewById(R.id.listview_question);
		layoutInflater = LayoutInflater.from(this);
		questiontAdapter = new QuestiontAdapter(this);
		que_listview.setAdapter(questiontAdapter);
		que_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The choice is committed on tap with no confirm step, so the QuestionActivity
		    	// started next reads it when it builds its views.
		    	sharedPreferences.edit().putInt("question_position", position).commit(); 				        
		    	// Redrawing makes getView run again; it re-reads question_position and places the
		    	// check image on the new row.
		    	questiontAdapter.updataAdapter();
		   }
		});
	}
	/**
	 * getItem and getItemId both return the index and overwrite position on every call.
	 */
	class QuestiontAdapter extends BaseAdapter {
		private Context context;
		public int position;
		public QuestiontAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {
			return question_arrayList.length;
		}
		public Object getItem(int index) {
			this.position = index;
			return position;
		}
		public void updataAdapter() {
			this.notifyDataSetChanged();
		}
		public long getItemId(int index) {
			this.position = index;
			return position;
		}
		public View getView(int index, View view, ViewGroup parent) {
			this.position = index;
			// Rows are always inflated fresh, so only the row whose index equals question_position
			// shows selectoption.
			view = layoutInflater.inflate(R.layout.question_item, null);
			int ques_position = sharedPreferences.getInt("question_position", 0);
			TextView textview = (TextView) view.findViewById(R.id.question_single_text);    	
			textview.setText(question_arrayList[index]);
			ImageView imageview = (ImageView)view.findViewById(R.id.question_single_image);
			if(index == ques_position) {
				imageview.setImageResource(R.drawable.selectoption);
			}
			return view;
		}
	}
}
