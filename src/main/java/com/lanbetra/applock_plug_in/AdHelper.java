/*
 * Keeps one smart-banner AdView and moves it into whichever activity's FrameLayout with id
 * adlayout_fl is current. The first getInstance builds the helper and starts an ad load; later
 * calls only retarget the activity and ad unit id. Each screen then calls pull(), which hides the
 * old container, looks up the new one, detaches the banner and reattaches it if an ad has loaded.
 * The load listener records the result in isShow and attaches the banner as soon as it loads.
 * destory() destroys the view and clears the singleton so the next getInstance starts over.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Process-wide singleton holding one banner AdView, built on the application context. The activity
 * is held weakly so a finished activity is not kept alive once the banner has moved to another
 * screen.
 */
public class AdHelper implements View.OnClickListener {
	private final static String TAG = AdHelper.class.getSimpleName();
	public static String adID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private static AdHelper instance = null;
	/**
	 * Static and replaced on each getInstance call, but read only when the AdView is built, so an
	 * existing banner keeps its ad unit.
	 */
	private static String admobAdId;
	private AdView adView = null;
	private static WeakReference<Activity> activity_wr;
	private FrameLayout adLayout;
	/**
	 * True after a successful load and false after a failed one; pull reattaches the banner only
	 * when it is true.
	 */
	boolean isShow;

	public static AdHelper getInstance(Activity activity) {
		return AdHelper.getInstance(activity, adID);
	}

	public static AdHelper getInstance(Activity activity, String admobAdId) {
		if (instance == null) {
			instance = new AdHelper(activity, admobAdId);
		} else {
			setActivity(activity);
			setAdmobAdId(admobAdId);
		}
		return instance;
	}

	private AdHelper(Activity activity, String admobAdId) {
		setActivity(activity);
		setAdmobAdId(admobAdId);
		initAdView();
	}

	private static void setActivity(Activity activity) {
		activity_wr = new WeakReference<Activity>(activity);
	}

	private static Activity getActivity() {
		return activity_wr.get();
	}

	private class Ads {
		FrameLayout adLayout;
		AdView adView;
	}

	private static void setAdmobAdId(String admobAdId) {
		AdHelper.admobAdId = admobAdId;
	}

	private static String getAdmobAdId() {
		return admobAdId;
	}

	/**
	 * If the load completes before pull has looked up a container, adLayout is still null and
	 * pushCurrentAd swallows the failure. Because isShow is already true, the next pull then
	 * attaches the banner.
	 */
	private void initAdView() {
		if (adView == null) {
			adView = new AdView(getActivity().getApplicationContext());
			adView.setAdUnitId(getAdmobAdId());
			adView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					AdHelper.this.isShow=false;
					Log.i("onAdFailedToLoad===","onAdFailedToLoad==");
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.i("onAdLoaded===","onAdLoaded==");
					pushCurrentAd();
					AdHelper.this.isShow=true;
				}
			});

		}
	}

	private AdHelper push() {
		pushCurrentLayout();
		return this;
	}

	private void pushCurrentLayout() {
		// Needs the current activity's layout to contain adlayout_fl, and needs that activity
		// still reachable through the weak reference; otherwise this throws NullPointerException.
		adLayout = (FrameLayout) getActivity().findViewById(R.id.adlayout_fl);
		adLayout.setVisibility(View.VISIBLE);
		// Clicks on the container open the store page; any failure, such as no app handling the
		// URL, is ignored.
		adLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=lanbetra.toolbox.full");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(intent);
				}catch(Exception e){
					
				}
			}
		});
	}

	private FrameLayout getAdLayout() {
		FrameLayout adLayout = new FrameLayout(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayout.setLayoutParams(lp);
		return adLayout;
	}

	/**
	 * Hides the previous screen's container before pushCurrentLayout overwrites adLayout with the
	 * new one.
	 */
	private void pullPreviousLayout() {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The order matters: old container hidden, new one looked up, banner detached from its old
	 * parent, then attached only if an ad is loaded.
	 */
	public void pull() {
		Log.i("adview====",adView+"=====================");
		if (adView == null) {
			initAdView();
			push();
		} else {
			pullPreviousLayout();
			pushCurrentLayout();
			pullPreviousAd();
			if (isShow){
				Log.i("isShow===","isShow=="+isShow);
				pushCurrentAd();
			}
		}
	}

	private void pullPreviousAd() {
		// The banner's parent is the container it was last added to; it must be removed there
		// because addView throws on a view that already has a parent.
		ViewGroup previous = (ViewGroup) adView.getParent();
		if (previous != null) {
			previous.removeView(adLayout);
			previous.removeView(adView);
		}
	}

	private void pushCurrentAd() {
		Log.i("pushCurrentAd=====",adView+"==============");
		if (adView != null) {
			try{
				// Clearing the container first keeps it to the single banner; the catch also
				// absorbs a null adLayout.
				adLayout.removeAllViews();
				adLayout.addView(adView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));	
			}catch(Exception e){
				
			}
		}
	}

	public AdHelper destory() {
		destoryAdmob();
		return this;
	}

	/**
	 * The finally block clears both fields even when destroy throws, so the next getInstance
	 * builds a new helper and AdView.
	 */
	private void destoryAdmob() {
		if (adView != null) {
			try {
				adView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				adView = null;
				AdHelper.instance = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
