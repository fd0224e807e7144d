/*
 * An activity that shows a two-page pager, with the user list from UserFragment at index 0 and the
 * system list from SystemFragment at index 1, and switches pages when a tab is clicked. The
 * settings icon either opens the system usage-access screen and then shows a full-screen tip
 * overlay, or opens SecurityissueActivity. The overlay view is inflated once in onCreate and
 * shared by createView and removeTipsWindows, which add and remove it through the same window
 * manager. Move callbacks go to the page fragments looked up by index, and each onStart schedules
 * an ad pull for non-pro users.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanbetra.applock_plug_in.util.UsageAccessUtil;
import com.lanbetra.applock_plug_in.d.ProUtils;

public class BFragment extends FragmentActivity implements 
IMoveListener,OnClickListener
{

	private ViewPagerAdapter mAdapter;
	ViewPager mPager;
	/**
	 * Holds the layout id of a tab, R.id.tab1_ll or R.id.tab2_ll, and is recomputed from the pager
	 * on every tab click.
	 */
	private int currnetTab;
	/**
	 * A single overlay instance that is added in createView and removed on tap or in
	 * removeTipsWindows; a view can be attached to a window manager only once.
	 */
	private RelativeLayout applock_accessibility_window;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
		// Inflated with no parent, so it can be attached as a top-level window instead of being
		// part of the activity layout.
		applock_accessibility_window = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.applock_accessibility_window, null);

		mPager = (ViewPager) findViewById(R.id.pager);
		// With only two pages and a limit of 1, both fragments stay attached once laid out, which
		// lets findFragmentByIndex find either page.
		mPager.setOffscreenPageLimit(1);

		// The adapter keeps the pager so it can rebuild each page's fragment tag from the pager
		// id.
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mPager);
		mPager.setAdapter(mAdapter);

		TabUtil.initTabs(this, this, mPager);
		TabUtil.setTab1Text(this, getString(R.string.user_title));
		TabUtil.setTab2Text(this, getString(R.string.system_title));
		

		ImageView image_setting = (ImageView) findViewById(R.id.main_title_setting);
		image_setting.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
			
				// From API 22, a missing usage-access grant sends the user to the system settings
				// screen and schedules the tip overlay; with the grant, or on older versions,
				// SecurityissueActivity opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				{ 
					if (!UsageAccessUtil.hasUsageAccess(getActivity())) {
						Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						
						// The overlay is added one second after settings is requested.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								createView();
							}
						}, 1000);
					}
					else
					{
						startActivity(new Intent(getActivity(), SecurityissueActivity.class));
					}
				}
				else{
					
					startActivity(new Intent(getActivity(), SecurityissueActivity.class));	
				}
			}
		});

		LinearLayout linearLayout_title = (LinearLayout)this.findViewById(R.id.linear_applock_title);
		linearLayout_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// getActivity() returns this, so tapping the title bar finishes this activity.
				BFragment.this.getActivity().finish();
			}
		});

	}

    @Override
    public void onResume(){
        super.onResume();
        // Coming back from the settings screen resumes this activity, so any tip overlay is
        // removed 500 ms later; if none was attached, the exception from removeView is caught and
        // logged.
        removeTipsWindows();
    }

	@Override
	public void onClick(View v) {
		// Clicking the tab of the page shown does nothing. currnetTab is read from the pager, so a
		// swipe counts too.
		currnetTab = mPager.getCurrentItem() == 0 ? R.id.tab1_ll : R.id.tab2_ll;
		if (v.getId() == currnetTab) {
			return;
		}
		// Clicks on views other than the two tabs leave the page and currnetTab unchanged.
		if (v.getId() == R.id.tab1_ll) {
			currnetTab = R.id.tab1_ll;
			mPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tab2_ll) {
			currnetTab = R.id.tab2_ll;
			mPager.setCurrentItem(1);
		}
		
	}

	/**
	 * Returns this activity, which the inner listeners and runnables use as their Context.
	 */
	protected Activity getActivity() {
		return this;
	}
	
	/**
	 * The page at index 0 must already be attached and implement IMoveListener, because
	 * findFragmentByIndex returns null for a page that has not been added.
	 */
	@Override
	public void onMovedToInternal(String pkgName) {
		
		((IMoveListener) mAdapter.findFragmentByIndex(0))
				.onMovedToInternal(pkgName);
	
	}

	/**
	 * Forwarded to the page at index 1, with the same precondition as onMovedToInternal.
	 */
	@Override
	public void onMovedToExternal(String pkgName) {
		
		((IMoveListener) mAdapter.findFragmentByIndex(1))
				.onMovedToExternal(pkgName);
		
	}
	
	/**
	 * Pages are created on demand by position; getCount of 2 keeps positions at 0 or 1, so getItem
	 * never returns its null default.
	 */
	private class ViewPagerAdapter extends BasePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm, ViewPager pager) {
			super(fm, pager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = UserFragment.newInstance();
				break;
			case 1:
				fragment = SystemFragment.newInstance();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// new Handler for pull ad.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!ProUtils.isPro(getActivity()))
					AdHelper.getInstance(getActivity()).pull();
			}
		}, 1200);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	public WindowManager getWindowManager() {
		
		// Returns the system window service from this activity's context, and createView and
		// removeTipsWindows both go through it, so additions and removals reach the same manager.
		return (WindowManager) getActivity().getSystemService(Service.WINDOW_SERVICE);
	}

	
	/** ******
	 * @Description : 创建tips悬浮窗 *******
	 */
	public void createView() {
		try {

			// The 1024x1024 size and type 2043 are replaced below by MATCH_PARENT and
			// TYPE_APPLICATION_OVERLAY from O (TYPE_SYSTEM_ALERT before).
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(1024,
					1024, 2043,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT);
			wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;

			// Not focusable, so key input goes to the window beneath, while touches on the
			// full-screen overlay still reach it and trigger the dismiss listener.
			wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			// Replaces the TRANSLUCENT format given to the constructor.
			wmParams.format = PixelFormat.RGBA_8888;
			
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					try {
						// Removal can race with removeTipsWindows; whichever runs second throws
						// because the view is already detached, and the exception is only logged.
						getWindowManager().removeView(applock_accessibility_window);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			applock_accessibility_window.setOnClickListener(listener);
			
			// Adding needs the overlay permission, and adding a view that is already attached
			// throws; both failures are caught below and only logged.
			getWindowManager().addView(applock_accessibility_window,
					wmParams);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** **
	 * @Description : 500毫秒后自动移除view **
	 */
	public void removeTipsWindows() {
		// The Handler binds to the calling thread's looper, which is the main thread from
		// onResume, so the removal runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					getWindowManager().removeView(applock_accessibility_window);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

}
