package com.zallelin.CarouselFigure;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

/**
 * Builds the carousel's page views: an ImageView from view_banner whose picture is loaded from a
 * URL with Volley.
 */
public class CarouselViewFactory {

	/**
	 * Shared by every page, so an image repeated in the cycle list ([last, 0..n-1, first]) is
	 * fetched once and then served from the cache.
	 */
	private static ImageLoader imageLoader;

	private static ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(SingleRequestQueue.getRequestQueue(context),
					new HomeBitmapCache());
		}
		return imageLoader;
	}

	/**
	 * Returns a new ImageView that shows the waiting picture until the image at url arrives, and
	 * keeps it when the download fails. Must be called on the main thread.
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
		getImageLoader(context).get(url, listener);
		return imageView;
	}
}
