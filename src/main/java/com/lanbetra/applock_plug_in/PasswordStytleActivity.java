/*
 * Shows the password style names from pass_sytle_array and marks the row whose index equals the
 * saved password_stytle_position. Tapping a different row opens the matching setup screen and
 * closes this one: row 0 opens LockPatternActivity and row 1 opens MainActivity. Each carries
 * extras marking a style change and the chosen position as a String. This screen only reads
 * password_stytle_position and never writes it.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class PasswordStytleActivity extends Activity {
	ListView que_listview;
	QuestiontAdapter questiontAdapter;
	LayoutInflater layoutInflater;
	/**
	 * Row labels. Its length sets the row count, and a row's index is the number compared with
	 * password_stytle_position.
	 */
	String passwrod_stytle_arrayList[];
	SharedPreferences sharedPreferences;
	TextView textViewtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_stytle);
		passwrod_stytle_arrayList = getResources().getStringArray(R.array.pass_sytle_array);
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// This must run after passwrod_stytle_arrayList and sharedPreferences are set, because the
		// adapter reads both when it draws rows.
		getQuestionList();
		textViewtitle = (TextView)findViewById(R.id.pass_stytle_text_title);
		textViewtitle.setText(getResources().getString(R.string.password_stytle));
	}
	public void getQuestionList() {
		ListView que_listview = (ListView) findViewById(R.id.listview_pass_stytle);
		layoutInflater = LayoutInflater.from(this);
		questiontAdapter = new QuestiontAdapter(this);
		que_listview.setAdapter(questiontAdapter);
		que_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The saved style is read at click time, not cached, so the check uses the current
				// value.
				int stytle_position = sharedPreferences.getInt("password_stytle_position", 0);
				Log.i("passWordStytle",stytle_position+"=========");
				//选择与当前不同的密码样式时 跳转到对应的密码设置界面
				if(stytle_position !=position) {
					// Both rows send the position as a String extra: row 0 via String.valueOf, row
					// 1 as a literal. A tap on any other row does nothing.
					if(position == 0) {
						Intent intent = new Intent();
						intent.putExtra("password_stytle_change", "password_stytle_change");
						intent.putExtra("password_stytle_position", String.valueOf(position));
						intent.setClass(PasswordStytleActivity.this, LockPatternActivity.class);
						startActivity(intent);
						// finish removes this picker, so going back from the setup screen does not
						// return to it.
						finish();
					}else if(position == 1) {
						Intent intent = new Intent();
						intent.putExtra("password_stytle_change", "password_stytle_change");
						intent.putExtra("password_stytle_position", "1");
						intent.setClass(PasswordStytleActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
		   }
		});
	}
	/**
	 * getItem and getItemId both return the index itself and store it in position, which every
	 * call, including getView, overwrites.
	 */
	class QuestiontAdapter extends BaseAdapter {
		private Context context;
		public int position;
		public QuestiontAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {
			return passwrod_stytle_arrayList.length;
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
			// A fresh row is inflated on every call instead of reusing view. A recycled row's
			// check image therefore never carries over, and only the row matching the saved style
			// gets selectoption.
			view = layoutInflater.inflate(R.layout.question_item, null);
			int stytle_position = sharedPreferences.getInt("password_stytle_position", 0);
			TextView textview = (TextView) view.findViewById(R.id.question_single_text);
			textview.setText(passwrod_stytle_arrayList[index]);
			ImageView imageview = (ImageView)view.findViewById(R.id.question_single_image);
			if(index == stytle_position) {
				imageview.setImageResource(R.drawable.selectoption);
			}
			return view;
		}
	}
}
