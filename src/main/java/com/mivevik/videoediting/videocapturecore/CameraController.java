/*
 * Wraps one android.hardware.Camera for a capture screen. openCamera opens the camera on a
 * background thread, choosing it by the stored facing. Most other methods join that thread through
 * waitForOpen before they use the camera field, so configureParameters, setPreviewHolder and
 * startPreview can follow openCamera directly. configureParameters picks a preview size, display
 * orientation and focus mode. switchCamera and restartCamera change the stored facing, release the
 * camera and reopen it, and previewActive keeps the preview from being started or stopped twice.
 */
package com.mivevik.videoediting.videocapturecore;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AppUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 摄像头的一些操作
 */
public class CameraController {

	/**
	 * Set by the opener thread and cleared by releaseCamera; with several cameras and none facing
	 * cameraFacing, it stays null.
	 */
	private Camera camera = null;

	/**
	 * Guards startPreview and stopPreview so that each one acts only on a change of state.
	 */
	private boolean previewActive = false;

	/**
	 * A CameraInfo facing constant, back by default, that the next openCamera uses to choose a
	 * camera.
	 */
	private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;

	/**
	 * -1 means no preferred size, so configureParameters looks for 640x480; any other value is an
	 * index into the sorted supported sizes and is clamped to the last one.
	 */
	private int previewSizeIndex = -1;

	/**
	 * Width then height of the size chosen by configureParameters; both are zero until it runs.
	 */
	private int previewSize[] = new int[2];

	boolean previewing = false;


	/**
	 * Opener thread from the latest openCamera, joined by waitForOpen.
	 */
	Thread cameraThread;

	private Activity activity;

	public CameraController(Activity activity){
		this.activity = activity;
	}
	//异步打开相机
	public void openCamera() {
		// The camera is opened off the caller's thread; methods that need it join this thread
		// first.
		cameraThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int numberOfCameras = Camera.getNumberOfCameras();
				// With a single camera there is no choice, so the default camera is opened and the
				// facing is recorded as back.
				if (numberOfCameras > 1) {
					for (int i = 0; i < numberOfCameras; i++) {
						Camera.CameraInfo info = new Camera.CameraInfo();
						Camera.getCameraInfo(i, info);
						if (info.facing == cameraFacing) {
							camera = Camera.open(i);
							break;
						}
					}
				} else {
					camera = Camera.open();
					cameraFacing = CameraInfo.CAMERA_FACING_BACK;
				}
			}
		});
		cameraThread.start();
	}


	public boolean supportsFlash() {
		PackageManager pm = activity.getPackageManager();
		// The torch is only offered for the back camera, even when the device reports a flash.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
				&& cameraFacing == CameraInfo.CAMERA_FACING_BACK;
	}

	/**等待线程完成*/
	private void waitForOpen(){
		// Before any openCamera there is no thread and this returns at once; exceptions from join
		// are swallowed, so the camera may still be unset afterwards.
		if(cameraThread!=null){
			try {
				cameraThread.join();
			}catch (Exception e){}
		}
	}

	public void setPreviewHolder(SurfaceHolder holder) {
		try {
			waitForOpen();
			// Exceptions are printed and not rethrown, so a failed attach leaves the preview
			// without a surface.
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		camera.setPreviewCallback(callback);
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	public void startPreview() {
		waitForOpen();
		// A second call while previewing does nothing, and the call is also ignored when no camera
		// is open.
		if (!previewActive && camera != null) {
			previewActive = true;
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (previewActive && camera != null) {
			previewActive = false;
			camera.stopPreview();
			previewing = false;
		}
	}

	public void releaseCamera() {
		waitForOpen();
		if (camera != null) {
			// stopPreview resets previewActive, so a later startPreview on the reopened camera is
			// not skipped.
			stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	public boolean isFocusAreaSupported() {
		return camera != null
				&& camera.getParameters().getMaxNumFocusAreas() > 0;
	}

	/** The camera has focus modes. */
	public boolean isFocusSupported() {
		List<String> modes = camera == null ? null : camera.getParameters().getSupportedFocusModes();
		return modes != null && !modes.isEmpty();
	}

	/** The camera has the "auto" focus mode. */
	public boolean isAutoFocusSupported() {
		List<String> modes = camera == null ? null : camera.getParameters().getSupportedFocusModes();
		return modes != null && modes.contains(Parameters.FOCUS_MODE_AUTO);
	}

	/** The open camera, for the recorder to record from. */
	public Camera getCamera() {
		// Waiting here gives the caller the opened camera rather than the null left by an
		// unfinished open.
		waitForOpen();
		return camera;
	}

	public boolean isBackCamera(){
		waitForOpen();
		return cameraFacing == CameraInfo.CAMERA_FACING_BACK;
	}
	public boolean isFrontCamera(){
		waitForOpen();
		return cameraFacing == CameraInfo.CAMERA_FACING_FRONT;
	}
	
	public void setBackCamera(){
		waitForOpen();
		// Only affects the next openCamera; the camera that is already open is unchanged.
		cameraFacing= CameraInfo.CAMERA_FACING_BACK;
	}
	
	public void setFrontCamera(){
		waitForOpen();
		cameraFacing= CameraInfo.CAMERA_FACING_FRONT;
	}
	
	public void switchCamera(){
		waitForOpen();
		// The facing is flipped before releasing, so the new openCamera picks the other camera.
		if(cameraFacing == CameraInfo.CAMERA_FACING_BACK){
			setFrontCamera();
		}else if(cameraFacing == CameraInfo.CAMERA_FACING_FRONT){
			setBackCamera();
		}
		releaseCamera();
		openCamera();
	}
	public void restartCamera(){
		// The camera is always reopened as the back camera.
		if(cameraFacing == CameraInfo.CAMERA_FACING_FRONT){
			setBackCamera();
		}
		releaseCamera();
		openCamera();
	}

	public void configureParameters() {
		waitForOpen();

		Camera.Parameters params = camera.getParameters();

		// Sorted ascending by height, then width, so the last entry is the tallest size.
		List<Camera.Size> sizes = camera.getParameters()
				.getSupportedPreviewSizes();
		if (sizes != null && sizes.size() > 0) {
			// Comparing sizes
			Collections.sort(sizes, new SizeComparator());

			Camera.Size pickedSize = null;
			if (previewSizeIndex == -1) {
				// no given preferences

				// Trying to get 640x480
				boolean found = false;
				// Linear search; if 640x480 is absent, pickedSize ends on the last entry and is
				// replaced below.
				for (int i = 0; i < sizes.size(); i++) {
					pickedSize = sizes.get(i);
					if (pickedSize != null && pickedSize.width == 640
							&& pickedSize.height == 480) {
						found = true;
						break;
					}
				}
				if (!found) {
					// not found: picking middle resolution
					int middle = sizes.size() / 2;
					// For example, 5 sizes give index 2 and 6 sizes give index 3.
					pickedSize = sizes.get(middle < sizes.size() ? middle
							: sizes.size() - 1);
				}
			} else {
				// For example, index 8 with 6 sizes becomes 5, and the field keeps the clamped
				// value for later calls.
				if (previewSizeIndex >= sizes.size()) {
					// not enough sizes - picking highest resolution
					previewSizeIndex = sizes.size() - 1;
				}
				pickedSize = sizes.get(previewSizeIndex);
			}

			if (pickedSize != null) {
				previewSize[0] = pickedSize.width;
				previewSize[1] = pickedSize.height;
				params.setPreviewSize(previewSize[0], previewSize[1]);
			}
		}

		// Above this API level the orientation comes from the screen rotation and the camera's
		// mounting; otherwise a fixed 90 degrees is used.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			camera.setDisplayOrientation(getDisplayOrientation(activity,
					cameraFacing));

			List<String> FocusModes = params.getSupportedFocusModes();
			// Focus mode is only changed for the back camera; the front camera keeps its own mode.
			if(cameraFacing == CameraInfo.CAMERA_FACING_BACK && FocusModes!=null){
				Log.i("video", android.os.Build.MODEL);
				if (  (android.os.Build.MODEL.startsWith("GT-I950")||
						android.os.Build.MODEL.endsWith("SCH-I959")||android.os.Build.MODEL.endsWith("MEIZU MX3"))&&FocusModes.contains("continuous-picture")) {
					// continuous-picture focus only on these models
					params.setFocusMode("continuous-picture");
				}else{
					if (FocusModes.contains("continuous-video")) {
						params.setFocusMode("continuous-video");
					} else if (FocusModes.contains("fixed")) {
						// Used when continuous video focus is not offered; with neither, the camera
						// keeps its own mode.
						params.setFocusMode("fixed");
					}
				}
			}

		} else {
			camera.setDisplayOrientation(90);
		}

		// None of the size or focus changes above take effect until this single call.
		camera.setParameters(params);
	}

	/**
	 * Uses the same list for focus and metering areas; if the camera rejects the parameters, it
	 * falls back to a plain autofocus with no callback.
	 */
	public void setFocusAreas(
			List<Camera.Area> focusList) {
		Camera.Parameters params = camera.getParameters();
		params.setFocusAreas(focusList);
		params.setMeteringAreas(focusList);
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			camera.autoFocus(null);
		}

	}

	/**
	 * Switches between torch and off based on the camera's current flash mode and returns the new
	 * state; without flash support it changes nothing and returns false.
	 */
	public boolean toggleFlash() {
		boolean flashOn = false;
		if (this.supportsFlash()) {
			Camera.Parameters parameters = camera.getParameters();
			if (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				flashOn = false;
			} else {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				flashOn = true;
			}
			// If the camera rejects the mode, a message is shown and false is returned, whichever
			// mode was requested.
			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showToastRes(activity, R.string.flashon_not_supprot);
				flashOn = false;
			}

		}
		return flashOn;
	}

	/**
	 * Returns the field array itself, so a later configureParameters changes the values the caller
	 * holds.
	 */
	public int[] getPreviewSize() {
		waitForOpen();
		return previewSize;
	}

	/**
	 * Orders by height, then width, ascending: 640x480 sorts before 720x480, which sorts before
	 * 1280x720.
	 */
	class SizeComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
		}

		public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.height != rhs.height) {
				return lhs.height - rhs.height;
			}
			return lhs.width - rhs.width;
		}
	}
	
	public int getCameraOrientation(int cameraIndex)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, info);
		return info.orientation;
	}
	
    /**
     * The second argument goes to Camera.getCameraInfo as a camera id. A back camera gives
     * (orientation - screen degrees + 360) % 360. A front camera gives (orientation + degrees) %
     * 360, mirrored as (360 - x) % 360. For example, a back camera at 90 on a screen at 0 gives
     * 90, and a front camera at 270 on a screen at 0 gives 270, mirrored to 90.
     */
    public static int getDisplayOrientation(Activity activity,int cameraIndex)
    {
		int rotation = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraIndex, info);

			int degrees = getScreenRotation(activity);

			if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
				rotation = (info.orientation + degrees) % 360;
			else
				rotation = (info.orientation - degrees + 360) % 360;

			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (360 - rotation) % 360;
			}
		}

		return rotation;
    }
	
	public static int getScreenRotation(Activity activity) {
		int degrees = 0;
		// Rotation values outside the four cases fall through and give 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		return degrees;
	}
}
