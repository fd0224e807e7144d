/*
 * Base fragment that gives subclasses shared Universal Image Loader helpers: one set of display
 * options, a pause-on-scroll listener for lists, and cache clearing. The loadImage that uses the
 * default options sets up AppImageLoader first. The overload that takes options skips that setup,
 * so it relies on an earlier call having done it.
 */
package com.lanbetra.applock_plug_in;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.appicon.loader.core.AppImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class LoaderFragment extends Fragment {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions imageOptions;
	
	protected PauseOnScrollListener listener;
	
	protected boolean isMemoryCacheCleared = false;
	
	public LoaderFragment() {
		// Null placeholders leave the view as it is while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and fade in over 200 ms.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(null).showImageForEmptyUri(null)
			.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(200, false, false, false))
			.build();
		
		// Pauses loading while a list scrolls and while it flings.
		listener = new PauseOnScrollListener(imageLoader, true, true);
	}
	
	public void loadImage(ImageView iv, String uri, ImageLoadingListener listener) {
		AppImageLoader.getInstance(iv.getContext()); // sets up Universal Image Loader once, with "package://" icons
		if(imageLoader != null) {
			imageLoader.displayImage(uri, iv, imageOptions, listener);
		}
	}
	
	public void loadImage(ImageView iv, String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		if(imageLoader != null) {
			imageLoader.displayImage(uri, iv, options, listener);
		}
	}
	
	public void applyScrollListener(ListView list) {
		if(list != null) {
			list.setOnScrollListener(listener);
		}
	}
	
	public void applyScrollListener(ExpandableListView list) {
		if(list != null) {
			list.setOnScrollListener(listener);
		}
	}
	
	public void clearMemoryCache() {
		// The flag makes this run at most once per fragment instance; later calls do nothing.
		if(imageLoader != null && !isMemoryCacheCleared) {
			isMemoryCacheCleared = true;
			imageLoader.clearMemoryCache();
		}
	}
	
	public void clearDiskCache() {
		if(imageLoader != null) {
			imageLoader.clearDiskCache();
		}
	}

	protected String getTrackModule() {
		// Default tracking module name for subclasses that do not override it.
		return "unnamed";
	}
}
