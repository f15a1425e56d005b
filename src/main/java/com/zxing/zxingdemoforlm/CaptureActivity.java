package com.zxing.zxingdemoforlm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zallelin.R;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码扫描页 (the second tab of ScanPageActivity): decodes camera preview frames until a code is
 * found, then hands the text to its activity as result 30 with extra "RESULT" and finishes it.
 * The camera and decoding part, Scanner, is also used by com.zallelin.zxing.activity.CaptureActivity.
 */
public class CaptureActivity extends Fragment {

	public static final int RESULT_CODE = 30;

	private Scanner scanner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scancode_zxing_camera, container, false);
		SurfaceView previewView = (SurfaceView) view.findViewById(R.id.preview_view);
		scanner = new Scanner(getActivity(), previewView, new Scanner.Listener() {
			@Override
			public void onScanned(String text) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("RESULT", text);
				activity.setResult(RESULT_CODE, data);
				activity.finish();
			}
		});
		View cancel = view.findViewById(R.id.btn_cancel_scan);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		scanner.start();
	}

	@Override
	public void onPause() {
		scanner.stop();
		super.onPause();
	}

	/**
	 * Decodes one NV21 preview frame (any 1D or 2D format zxing knows). Returns the text, or null
	 * when the frame holds no readable code.
	 */
	public static String decode(byte[] data, int width, int height) {
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Only the Y plane is read: a luminance picture of the whole frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		MultiFormatReader reader = new MultiFormatReader();
		try {
			Result result = reader.decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * Runs the back camera's preview in a SurfaceView and decodes one frame at a time on a worker
	 * thread; the next frame is asked for only after a frame failed, and the text of the first code
	 * found goes to the listener on the main thread. start() from onResume, stop() from onPause.
	 */
	public static class Scanner implements SurfaceHolder.Callback, Camera.PreviewCallback {

		public interface Listener {
			void onScanned(String text);
		}

		private static final int PERMISSION_REQUEST = 30;

		private final Activity activity;
		private final SurfaceView surfaceView;
		private final Listener listener;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());
		private Camera camera;
		private boolean hasSurface = false;
		private boolean permissionAsked = false;
		private int previewWidth;
		private int previewHeight;

		public Scanner(Activity activity, SurfaceView surfaceView, Listener listener) {
			this.activity = activity;
			this.surfaceView = surfaceView;
			this.listener = listener;
		}

		public void start() {
			SurfaceHolder holder = surfaceView.getHolder();
			if (hasSurface) {
				openCamera(holder);
			} else {
				holder.addCallback(this);
			}
		}

		public void stop() {
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			if (!hasSurface) {
				surfaceView.getHolder().removeCallback(this);
			}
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
			if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// Asked once; the activity resumes after the dialog and start() tries again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionAsked) {
					permissionAsked = true;
					activity.requestPermissions(new String[] { Manifest.permission.CAMERA },
							PERMISSION_REQUEST);
				} else {
					Toast.makeText(activity, "没有相机权限", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			try {
				camera = Camera.open();
				camera.setDisplayOrientation(displayOrientation(activity));
				Camera.Parameters parameters = camera.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes != null && focusModes.contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(parameters);
				}
				Camera.Size size = camera.getParameters().getPreviewSize();
				previewWidth = size.width;
				previewHeight = size.height;
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				camera.setOneShotPreviewCallback(this);
			} catch (Exception e) {
				e.printStackTrace();
				if (camera != null) {
					camera.release();
					camera = null;
				}
				Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPreviewFrame(final byte[] data, Camera frameCamera) {
			final int width = previewWidth;
			final int height = previewHeight;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String text = decode(data, width, height);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Stopped meanwhile: drop the frame.
							if (camera == null) {
								return;
							}
							if (text != null) {
								listener.onScanned(text);
							} else {
								camera.setOneShotPreviewCallback(Scanner.this);
							}
						}
					});
				}
			}, "decode").start();
		}
	}

	/**
	 * Rotation that shows the back camera's picture upright on the current screen.
	 */
	public static int displayOrientation(Activity activity) {
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		int orientation = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				orientation = info.orientation;
				break;
			}
		}
		return (orientation - degrees + 360) % 360;
	}
}
