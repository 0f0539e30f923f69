/*
 * Runs a portrait camera screen that shows a live preview on a SurfaceView, can switch between the
 * front and back camera, and saves one JPEG before handing its path to StartingShowActivity. The
 * surface callbacks open and release the shared camera field. The click listener and the picture
 * callback both reuse that same camera. cameraPosition and isLighOn are read at capture time to
 * pick the flash mode, the rotation and whether to mirror the image. The shutter is disabled while
 * a capture is pending and enabled again only when saving fails or a new camera is opened.
 */
package com.zalveren.live.surface;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TakePhotoActivity extends BaseActivity implements SurfaceHolder.Callback {

	int cameraPosition = 1;// 0代表前置摄像头，1代表后置摄像头
	/**
	 * Only recorded here; the flash mode is written into the camera parameters when the shutter is
	 * pressed, not when the label is toggled.
	 */
	boolean isLighOn = false;

	ImageButton back = null;
	private SurfaceView surface = null;
	RelativeLayout imagerl;
	TextView light;
	private ImageButton shutter;
	private ImageButton position;
	Camera camera = null;
	SurfaceHolder holder = null;
	/**
	 * Set in initview to the full screen width and half the screen height in pixels; the picture
	 * callback sizes the saved image from them.
	 */
	int width;
	int height;
	OnClickListener listener = new OnClickListener() {

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_back:
				finish();
				break;
			case R.id.camera_show_light:
				if (isLighOn) {
					isLighOn = false;
					light.setText(R.string.starting_close);
				} else {
					isLighOn = true;
					light.setText(R.string.starting_open);
				}
				System.out.println(isLighOn);
				break;
			case R.id.camera_show_takephone:
				Parameters params = camera.getParameters();
				params.setPictureFormat(ImageFormat.JPEG);
				if (isLighOn)
					params.setFlashMode(Parameters.FLASH_MODE_ON);
				else
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				// Disabled before takePicture so a second tap cannot start another capture while
				// the jpeg callback is still pending.
				shutter.setEnabled(false);
				camera.takePicture(null, null, jpeg);
				break;
			case R.id.camera_show_splash:

				Camera.CameraInfo info = new Camera.CameraInfo();
				int amount = Camera.getNumberOfCameras();
				// Picks the first camera whose facing is opposite to the current one; if no such
				// camera exists, the current camera and cameraPosition stay unchanged.
				for (int j = 0; j < amount; j++) {
					Camera.getCameraInfo(j, info);
					if (cameraPosition == 1) {
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

							// The current camera is stopped and released before Camera.open(j)
							// claims the other one, and the preview is then re-attached to the
							// same holder.
							camera.stopPreview();
							camera.release();
							camera = null;
							camera = Camera.open(j);
							try {
								camera.setPreviewDisplay(holder);
							} catch (IOException e) {
								e.printStackTrace();
							}
							camera.setDisplayOrientation(getPreviewDegree(TakePhotoActivity.this));
							camera.startPreview();
							camera.cancelAutoFocus();
							// The new position later drives getPictureDegree and front-camera
							// mirroring in the jpeg callback.
							cameraPosition = 0;
							break;
						}

					} else {
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

							camera.stopPreview();
							camera.release();
							camera = null;
							camera = Camera.open(j);
							try {
								camera.setPreviewDisplay(holder);
							} catch (IOException e) {
								e.printStackTrace();
							}
							camera.setDisplayOrientation(getPreviewDegree(TakePhotoActivity.this));
							camera.startPreview();
							camera.cancelAutoFocus();
							cameraPosition = 1;
							break;
						}

					}
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * 拍照回调：保存照片后打开StartingShowActivity
	 */
	PictureCallback jpeg = new PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			// Decodes the JPEG bytes, rotates them by the sensor orientation, mirrors them for the
			// front camera, then stretches and crops them to the preview size before writing the
			// file.
			Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);

			Matrix matrix = new Matrix();
			matrix.postRotate(getPictureDegree());
			if (cameraPosition == 0) {
				// Applied after the rotation, so the horizontal flip acts on the upright image and
				// the saved front-camera photo matches the mirrored preview.
				matrix.postScale(-1, 1);
			}
			Bitmap preBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, false);
			// Example: on a 1080x1920 screen, width is 1080 and height is 960, so the bitmap is
			// scaled to 1080x1920 and the top 1080x959 rows are kept.
			int he = height * 2;
			Bitmap newb = Bitmap.createScaledBitmap(preBitmap, width, he, true);
			Bitmap cropped = Bitmap.createBitmap(newb, 0, 0, width, height - 1);

			FileOutputStream b = null;

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyyMMddHHmmssSSS", Locale.getDefault());
			// A timestamp down to the millisecond becomes the file name, so shots taken in
			// separate milliseconds get separate files in myImage.
			String str = sdf.format(System.currentTimeMillis());
			str += ".jpg";
			String path = Environment.getExternalStorageDirectory().getPath();
			File fileFolder = new File(path + "/myImage/");
			if (!fileFolder.exists() && !fileFolder.isDirectory()) {
				fileFolder.mkdirs(); // mkdirs创建文件夹
			}
			String filename = fileFolder.getPath() + "/" + str;
			// Stays false when compress reports failure, when any exception is thrown, or when
			// flushing or closing the stream fails.
			boolean saved = false;
			try {
				b = new FileOutputStream(filename);
				saved = cropped.compress(Bitmap.CompressFormat.JPEG, 100, b);
				camera.stopPreview();
				src.recycle();
				preBitmap.recycle();
				newb.recycle();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (b != null) {
					try {
						b.flush();
						b.close();
					} catch (IOException e) {
						saved = false;
						e.printStackTrace();
					}
				}
			}
			// Stay on this screen when the picture could not be written.
			if (!saved) {
				camera.startPreview();
				shutter.setEnabled(true);
				return;
			}
			Intent intent = new Intent(TakePhotoActivity.this,
					StartingShowActivity.class);
			intent.putExtra("filename", filename);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Returns the sensor orientation of the first camera whose facing matches cameraPosition, so
	 * the saved bitmap can be rotated upright.
	 */
	private int getPictureDegree() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int facing = cameraPosition == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		for (int j = 0; j < Camera.getNumberOfCameras(); j++) {
			Camera.getCameraInfo(j, info);
			if (info.facing == facing) {
				return info.orientation;
			}
		}
		// Used when no camera with the wanted facing is found.
		return 90;
	}

	private void initview() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Integer division, so an odd height such as 1921 gives 960.
		height = dm.heightPixels / 2;
		back = (ImageButton) findViewById(R.id.camera_back);
		position = (ImageButton) findViewById(R.id.camera_show_splash);
		surface = (SurfaceView) findViewById(R.id.camera_show_surface);
		shutter = (ImageButton) findViewById(R.id.camera_show_takephone);
		imagerl = (RelativeLayout) findViewById(R.id.camera_photo_sizeRl);
		light = (TextView) findViewById(R.id.camera_show_light);
		holder = surface.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		back.setOnClickListener(listener);
		position.setOnClickListener(listener);
		light.setOnClickListener(listener);
		shutter.setOnClickListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_takephoto);
		initview();
	}

	/**
	 * Starts an autofocus pass on every surface change and cancels it once focusing reports
	 * success.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
		camera.autoFocus(new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean end, Camera camera) {
				if (end) {
					camera.cancelAutoFocus();
				}

			}
		});
	}

	/**
	 * Opens the default camera only when none is held, so cameraPosition is reset to the back
	 * camera and the shutter is enabled once the preview has started.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {

			camera = Camera.open();
			cameraPosition = 1;
			try {
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(getPreviewDegree(this));
				camera.startPreview();
				camera.cancelAutoFocus();
				shutter.setEnabled(true);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Frees the camera so that a later surfaceCreated opens it again.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		camera.stopPreview();
		camera.release();
		camera = null;
		surface = null;

	}

	/**
	 * 获得屏幕的旋转角度
	 */
	public static int getPreviewDegree(Activity activity) {
		// Maps the display rotation to a preview rotation; because onCreate locks the screen to
		// portrait, the usual case is ROTATION_0, which gives 90.
		int degree = 0;
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90; // Natural orientation
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270; // Upside down
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		default:
			break;
		}
		return degree;
	}

}
