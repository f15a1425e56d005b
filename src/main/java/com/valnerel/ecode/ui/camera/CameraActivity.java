package com.valnerel.ecode.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnerel.ecode.FileUtil;
import com.valnerel.ecode.ui.util.ReadEcodeColor;
import com.zallelin.R;
import com.zxing.zxingdemoforlm.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * e学码 camera (the first tab of ScanPageActivity). Shows the back camera's preview; the shutter
 * button takes a picture, which is saved to the activity's "outputFilePath" (or
 * FileUtil.getSaveFile) and read by ReadEcodeColor. A read code is handed to the activity as result
 * 20 with extra "recECode" (the two rows, 11 + 13 characters) and the activity finishes; otherwise
 * a toast asks for another picture.
 */
public class CameraActivity extends Fragment implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	public static final int RESULT_CODE = 20;
	private static final int PERMISSION_REQUEST = 20;
	/** Pictures are scaled down to at most this many pixels per side before reading. */
	private static final int MAX_SIDE = 1600;

	private SurfaceView cameraView;
	private ImageView lightButton;
	private Camera camera;
	private boolean hasSurface = false;
	private boolean takingPicture = false;
	private boolean lightOn = false;
	private boolean permissionAsked = false;
	/** Rotation from the camera's picture to the screen. */
	private int rotation = 0;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Asks the activity for the camera permission; true when a request was made.
	 */
	private final PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public boolean onRequestPermission() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionAsked) {
				return false;
			}
			permissionAsked = true;
			getActivity().requestPermissions(new String[] { Manifest.permission.CAMERA },
					PERMISSION_REQUEST);
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bd_ocr_activity_camera, container, false);
		cameraView = (SurfaceView) view.findViewById(R.id.camera_view);
		lightButton = (ImageView) view.findViewById(R.id.light_button);
		view.findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		lightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchLight();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceHolder holder = cameraView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		releaseCamera();
		if (!hasSurface) {
			cameraView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		if (getActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// After the permission dialog the activity resumes and this runs again.
			if (!permissionCallback.onRequestPermission()) {
				Toast.makeText(getActivity(), "没有相机权限", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		try {
			camera = Camera.open();
			rotation = CaptureActivity.displayOrientation(getActivity());
			camera.setDisplayOrientation(rotation);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			lightOn = false;
			lightButton.setImageResource(R.drawable.bd_ocr_light_off);
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		takingPicture = false;
	}

	/** 拍照 */
	private void takePicture() {
		if (camera == null || takingPicture) {
			return;
		}
		takingPicture = true;
		camera.takePicture(null, null, this);
	}

	/** 闪光灯开关 */
	private void switchLight() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			Toast.makeText(getActivity(), "当前设备没有闪光灯", Toast.LENGTH_SHORT).show();
			return;
		}
		lightOn = !lightOn;
		parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH
				: Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		lightButton.setImageResource(lightOn ? R.drawable.bd_ocr_light_on
				: R.drawable.bd_ocr_light_off);
	}

	/**
	 * The JPEG of a picture: saved, then read on a worker thread; the answer comes back on the
	 * main thread.
	 */
	@Override
	public void onPictureTaken(final byte[] data, Camera pictureCamera) {
		final File file = outputFile();
		final int degrees = rotation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				save(data, file);
				Bitmap bitmap = decodePicture(data, degrees);
				final ReadEcodeColor reader = new ReadEcodeColor(bitmap);
				final String code = reader.eCodeScan();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onRead(code, reader);
					}
				});
			}
		}, "ecode").start();
	}

	private void onRead(String code, ReadEcodeColor reader) {
		Activity activity = getActivity();
		if (activity == null || !isAdded()) {
			return;
		}
		if ("100".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("recECode", reader.eCode1 + reader.eCode2);
			activity.setResult(RESULT_CODE, intent);
			activity.finish();
			return;
		}
		Toast.makeText(activity, "识别失败，请对准e学码重新拍照", Toast.LENGTH_SHORT).show();
		// takePicture stops the preview; start it again for the next picture.
		takingPicture = false;
		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * The picture as an upright bitmap, at most MAX_SIDE pixels per side; null for an unreadable
	 * JPEG (ReadEcodeColor then fails to read and a toast asks again).
	 */
	private static Bitmap decodePicture(byte[] data, int degrees) {
		Bitmap bitmap = null;
		if (data != null && data.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null && degrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
		}
		return bitmap;
	}

	/** The path the opener asked for, else the default picture file. */
	private File outputFile() {
		String path = getActivity().getIntent().getStringExtra("outputFilePath");
		return path != null ? new File(path) : FileUtil.getSaveFile(getActivity());
	}

	private static void save(byte[] data, File file) {
		if (data == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
