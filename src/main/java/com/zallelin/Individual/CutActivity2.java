/*
 * Launches the platform crop screen on an image URI passed in by the caller, asking for a square
 * 100x100 PNG crop, and turns the result into a Bitmap. onCreate reads the URI, the mode flag type
 * and the name prefix typeurl from the starting intent, picks a cache directory, then calls
 * cropPhoto at once. In mode 0 the bitmap comes back inline in the result's "data" extra. In mode
 * 1 the crop is written over imageUri and read back through decodeUriAsBitmap. onActivityResult
 * saves the bitmap to the cache directory, returns it with the URI to the caller, and finishes in
 * every branch for request code 1.
 */
package com.zallelin.Individual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.util.DialogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 1.调用系统剪裁图片，剪裁比例为 1 ：1
 * 2.onActivityResult返回结果及剪裁图片保存
 */
@SuppressLint("HandlerLeak")
public class CutActivity2 extends Activity {

	private final int IMAGE_CODE = 0;
	private final int CAPTURE_CODE = 1;
	private final int CUT_CODE = 2;
	private Uri imageUri;// 图片路径
	private Bitmap bm;
	private String userId;
	/**
	 * Static, so it is shared by all instances; onCreate sets it to the external cache directory
	 * when storage is mounted, otherwise to the internal one.
	 */
	private static String cachePath = "";
	private static final String TAG = "CutActivity2";
	private Integer type;
	private static final int RESULT_CODE = 0;
	private static final int SUCC = 1;// 操作成功
	private static final int ERROR = 2;// 操作失败
	private static final int LOADING = 3;// 加载等待效果
	/**
	 * SUCC and ERROR dismiss the dialog that LOADING creates, so a LOADING message has to arrive
	 * first or dialog is still null when dismiss is called.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCC:
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case ERROR:
				Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case LOADING:
				dialog = DialogUtil.queryProgrees(getApplicationContext());
				break;
			default:
				break;

			}
		}

	};
	private static String typeurl;
	private SharedPreferences sp;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_head);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cachePath = getExternalCacheDir().getPath();
		} else {
			cachePath = getCacheDir().getPath();
		}
		Intent intent = this.getIntent();
		imageUri = intent.getParcelableExtra("uri");
		// type picks how the crop result is delivered: 0 means inline bitmap data, 1 means written
		// to imageUri; any other value adds neither return-data option.
		type = (Integer) intent.getExtras().get("type");
		typeurl = (String) (Object) intent.getParcelableExtra("typeurl");
		cropPhoto();

	}

	/**
	 * 根据Uri返回Bitmap对象
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Yields null when the uri is null, the stream cannot be opened or BitmapFactory cannot
		// decode it; the stream is closed in finally on every path.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = uri == null ? null : getContentResolver().openInputStream(uri);
			bitmap = in == null ? null : BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void savePicToView(Bitmap picdata, String photoname) {
		// photoname is appended directly, so it must start with a separator, e.g. "/x/cache" +
		// "/headimage.jpg".
		new File(cachePath).mkdirs(); 
		String strPath = cachePath + photoname; 
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(strPath);
			// PNG is lossless, so the quality value has no effect; if the file cannot be opened
			// the trace is printed and nothing is written.
			picdata.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 裁剪图片
	 */
	public void cropPhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);

		if (type == 0) {
			intent.putExtra("return-data", true);
		} // 部分机型返回的数据是通过data.getExtra("data")返回
		if (type == 1) {
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("scaleUpIfNeeded", true);
		} // 部分机型无法返回data,可以通过制定的路径读取裁剪后的图片
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Request code 1 is the value onActivityResult switches on.
		startActivityForResult(intent, 1);
	}

	/**
	 * activity返回接收
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// resultCode is not checked; when data is null the activity finishes without
			// setResult, so the caller gets the default canceled result.
			if (data != null) {
				if (type == 0) {
					bm = (Bitmap) data.getParcelableExtra("data");
				} // 部分机型返回的数据是通过data.getExtra("data")返回
				if (type == 1) {
					if (imageUri != null) {
						bm = decodeUriAsBitmap(imageUri);
					} else {
						Log.e("CutActivity2", "CROP_SMALL_PICTURE: data = "
								+ data);
					}

				}
				if (bm != null) {
					// With typeurl "head" the file is cachePath + "/headimage.jpg".
					String photoname = "/" + typeurl + "image.jpg";
					savePicToView(bm, photoname);
					Intent result = new Intent();
					result.putExtra("bm", bm);
					result.putExtra("url", imageUri);
					// The caller gets the bitmap and the original imageUri.
					setResult(RESULT_OK, result);
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
