/*
 * A base activity that shows images through the shared Universal Image Loader. The constructor
 * fixes the options for every request (memory and disk caching, EXIF orientation, a 200 ms
 * fade-in, no placeholder images), onCreate sets the loader up before any image is requested, and
 * loadImage passes each ImageView and URI through with those options and the caller's listener.
 */
package util.ui.loader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.appicon.loader.core.AppImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The Activity twin of LoaderFragment: shows icons through Universal Image Loader and clears its
 * memory cache once.
 */
public class LoaderActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions imageOptions;

	/**
	 * Set on the first call, so later clearMemoryCache calls on the same activity do nothing, even
	 * after more images have been loaded.
	 */
	protected boolean isMemoryCacheCleared = false;

	public LoaderActivity() {
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(null).showImageForEmptyUri(null)
			.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(200, false, false, false))
			.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up Universal Image Loader (once) with the downloader for "package://" icons.
		AppImageLoader.getInstance(this);
	}

	public void loadImage(ImageView iv, String uri, ImageLoadingListener listener) {
		if(imageLoader != null) {
			imageLoader.displayImage(uri, iv, imageOptions, listener);
		}
	}

	public void clearMemoryCache() {
		if(imageLoader != null && !isMemoryCacheCleared) {
			isMemoryCacheCleared = true;
			imageLoader.clearMemoryCache();
		}
	}
}
