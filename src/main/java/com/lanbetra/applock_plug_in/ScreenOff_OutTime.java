/*
 * Shows the lock-delay choices from screenoff_lock_array as a list and stores the tapped index
 * under "screenoff_outtime_position" in the package-named preferences file. Tapping a row commits
 * the index and redraws the list so the check image moves to that row. The cancel button reports
 * the stored choice to BaseTrack and closes the screen. SecurityissueActivity reads the same key
 * to show the chosen label.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.util.ui.track.BaseTrack;

public class ScreenOff_OutTime extends Activity {
	ListView que_listview;
	LayoutInflater layoutInflater;
	QuestiontAdapter questiontAdapter;
	String[] screenoff_lock_array;
	SharedPreferences sharedPreferences;
	TextView textViewtitle;
	private TextView textViewcancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_listview);
		// The array must be loaded before getQuestionList attaches the adapter, because getCount
		// and getView read it.
		screenoff_lock_array = getResources().getStringArray(R.array.screenoff_lock_array);
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		getQuestionList();
		textViewtitle = (TextView) findViewById(R.id.question_text_title);
		textViewtitle.setText(getResources().getString(R.string.interval));
		
		textViewcancel = (TextView) findViewById(R.id.dialog_cancel_btn);
		textViewcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The default of -1 means no event is tracked when nothing was ever saved. Indexes
				// 0 to 3 map to the four labels below, so a stored 2 sends "2 min after exit".
				int val = sharedPreferences.getInt("screenoff_outtime_position", -1);
				switch (val) {
				case 0:
					BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "immediately after exit");
					break;
				case 1:
					BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "30 sec after exit");
					break;
				case 2:
					BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "2 min after exit");
					break;
				case 3:
					BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "lock at screen off");
					break;

				default:
					break;
				}
				
				// Cancel only closes the screen; the choice was already saved when the row was
				// tapped.
				finish();
			}
		});
	}

	public void getQuestionList() {
		ListView que_listview = (ListView) findViewById(R.id.listview_question);
		layoutInflater = LayoutInflater.from(this);
		questiontAdapter = new QuestiontAdapter(this);
		que_listview.setAdapter(questiontAdapter);
		que_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// commit writes synchronously, so getView reads the new index when the list
				// redraws right after.
				ScreenOff_OutTime.this.sharedPreferences.edit().putInt("screenoff_outtime_position", position).commit();
				questiontAdapter.updataAdapter();
			}
		});
	}

	/**
	 * Gives one row per array entry. Rows read the saved index straight from preferences instead
	 * of keeping the selection in the adapter.
	 */
	class QuestiontAdapter extends BaseAdapter {
		private Context context;
		public int position;

		public QuestiontAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {

			return screenoff_lock_array.length;
		}

		public Object getItem(int position) {
			this.position = position;
			return this.position;
		}

		public void updataAdapter() {
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			this.position = position;
			return this.position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			this.position = position;
			// A fresh row is inflated on every call, so unselected rows start without the check
			// image and never need clearing.
			View view = layoutInflater.inflate(R.layout.question_item, null);
			// The default of 0 marks the first row when nothing is saved, unlike the cancel
			// handler's -1.
			int savedPosition = sharedPreferences.getInt("screenoff_outtime_position",
					0);
			TextView textview = (TextView) view
					.findViewById(R.id.question_single_text);
			textview.setText(screenoff_lock_array[position]);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.question_single_image);
			if (position == savedPosition) {
				imageview.setImageResource(R.drawable.selectoption);
			}
			return view;
		}
	}
}
