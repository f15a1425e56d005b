/*
 * Loads the given address into the image view through the shared Universal Image Loader, writes
 * the same address into a text view, and finishes when the image view is clicked.
 */
package com.zallelin.Community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows one picture of a post full size. The picture's URL comes in the String extra "image"
 * (PostDetailActivity.J2NBridgeManager.openImage); a tap on the picture closes the screen.
 */
public class ShowWebImageActivity extends Activity implements View.OnClickListener {

	private ImageView imageView;
	private TextView tv_imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		imageView = (ImageView) findViewById(R.id.show_webimage_imageview);
		tv_imagePath = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		imageView.setOnClickListener(this);

		String imagePath = getIntent().getStringExtra("image");
		// The address is shown as text as well; a missing extra leaves the text empty.
		tv_imagePath.setText(imagePath);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialised only if no other screen has done so yet.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
		}
		// The waiting picture stands in while loading and stays when loading fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_commen_waiting)
			.showImageOnFail(R.drawable.img_commen_waiting)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		imageLoader.displayImage(imagePath, imageView, options);
	}

	@Override
	public void onClick(View v) {
		// Only the image view is registered, so other ids never reach here.
		switch (v.getId()) {
		case R.id.show_webimage_imageview:
			finish();
			break;
		default:
			break;
		}
	}
}
