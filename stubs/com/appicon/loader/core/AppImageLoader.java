/*
 * Stand-in for the app-icon loader com.appicon.loader.core.AppImageLoader, outside code that is not
 * available. It hands on to Universal Image Loader (asynchronous, memory-cached, one load per
 * ImageView) and resolves the "package://<pkg>" URIs CacheManager builds into the app's launcher
 * icon through PackageManager. getInstance(Context) also initialises UIL once, so the older screens
 * that use ImageLoader.getInstance() directly (root LoaderFragment) can rely on it.
 */
package com.appicon.loader.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppImageLoader {
    private static final String PACKAGE_SCHEME = "package://";
    private static AppImageLoader instance;

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .build();

    private AppImageLoader() {
    }

    public static synchronized AppImageLoader getInstance(Context context) {
        if (instance == null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                Context appContext = context.getApplicationContext();
                imageLoader.init(new ImageLoaderConfiguration.Builder(appContext)
                        .imageDownloader(new PackageIconDownloader(appContext))
                        .build());
            }
            instance = new AppImageLoader();
        }
        return instance;
    }

    public void displayIcon(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /** Serves "package://<pkg>" as the app's icon in PNG form; other URIs as UIL does. */
    static class PackageIconDownloader extends BaseImageDownloader {

        PackageIconDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            if (!imageUri.startsWith(PACKAGE_SCHEME)) {
                return super.getStreamFromOtherSource(imageUri, extra);
            }
            String packageName = imageUri.substring(PACKAGE_SCHEME.length());
            Drawable icon;
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException("No such package: " + packageName);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            toBitmap(icon).compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        private static Bitmap toBitmap(Drawable drawable) {
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
