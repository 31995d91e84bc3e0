/*
 * Runs as a started service that toggles the camera flash each time the device is shaken.
 * onStartCommand parses the "value" extra: 1 stores the enabled flag and starts or resumes the
 * shake listener, while any other number clears the flag, tears down the overlay and flash, and
 * stops the service. On each shake the handler vibrates and, based on CheckFlashlight's shared
 * on/off flag, either opens the camera with createGUI and lights it, or removes the overlay and
 * releases everything. The open camera lives in a static field shared with other classes.
 */
package com.soldalio.flastlight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.soldalio.flastlight.data.CheckFlashlight;
import com.soldalio.flastlight.data.DroidLED;
import com.soldalio.flastlight.data.PreferenceData;

import java.io.IOException;
import java.util.List;

public class ServiceShaker extends Service implements
		SurfaceHolder.Callback 
	
{
	/**
	 * Null whenever no camera is held; the on and off paths branch on this through getCamera().
	 */
	static Camera mCamera;
	LayoutParams paramssv;
	SurfaceView preview;
	/**
	 * Parameters cached by flashOnApp; edits take effect only when passed back through
	 * setParameters.
	 */
	Parameters params;
	SurfaceHolder mHolder;
	private ShakeListener mShaker;
	private WindowManager wm;
	public static Button flashlight_button;
	Context context = this;
	/**
	 * 0 means flashOnApp must attach a new preview surface and start the preview before changing
	 * the flash mode. processOffClick and createGUI reset it to 0, and the autofocus callback sets
	 * it to 1.
	 */
	int count = 0;
	private int ISSHAKER = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// A missing intent or extra, or a non-numeric string, throws here. The outer catch
			// swallows it and the listener is still started below, so only a parsed value other
			// than 1 takes the shutdown path.
			ISSHAKER = Integer.parseInt(intent.getExtras().getString("value"));
			if (ISSHAKER == 1) {
				PreferenceData.setEnlableServer(context, true);
			} else {
				PreferenceData.setEnlableServer(context, false);
				try {
					// If removeView throws, processOffClick is skipped as well, but stopSelf still
					// runs.
					if (preview != null)
						wm.removeView(preview);
					processOffClick();
				} catch (Exception e) {
				}
				stopSelf();
				return START_STICKY_COMPATIBILITY;
			}
		} catch (Exception e) {
		}
		ShakerIntent(context);
		return START_STICKY_COMPATIBILITY;

	}

	private void createGUI() {
		// Overlay window for the preview: full screen when the camera should be visible, 1x1 otherwise
		if (PreferenceData.getVisibleCamera(context)) {
			paramssv = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT,
					LayoutParams.TYPE_SYSTEM_ALERT,
					LayoutParams.FLAG_NOT_FOCUSABLE
							| LayoutParams.FLAG_NOT_TOUCH_MODAL
							| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
		} else {
			paramssv = new LayoutParams(1, 1,
					LayoutParams.TYPE_SYSTEM_ALERT,
					LayoutParams.FLAG_NOT_FOCUSABLE
							| LayoutParams.FLAG_NOT_TOUCH_MODAL
							| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
		}

		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Create a 1x1 SurfaceView for the camera preview
		preview = new SurfaceView(this);
		preview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		mHolder = preview.getHolder();
		// When the shared flag already says the flash is on, the held camera is released and the
		// DroidLED path switched off instead of opening a camera, with count zeroed for the next
		// rebuild.
		if (CheckFlashlight.getIsFlashOn()) {

			try {
				if (getCamera() != null) {
					flashOffApp();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			count = 0;
			turnMotorolaOff();
		} else {
			try {
				// Opening here lets the processOnClick call that follows take its camera-held
				// branch into flashOnApp.
				setCamera(Camera.open());
			} catch (Exception e) {

				if (preview != null) {

					wm.removeView(preview);
				}
			}

		}

	}

	private void ShakerIntent(final Context context) {
		// Only the first start builds the listener; later starts call resume on it, and onDestroy
		// pauses it.
		if (mShaker == null) {
			mShaker = new ShakeListener(context);
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

				@Override
				public void onShake() {
					try {
						Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// The stored flag decides, so once a non-1 command has cleared it, the
						// next shake stops the service without toggling.
						if (!PreferenceData.getEnlableServer(context)) {
							stopSelf();
						} else {
							vibe.vibrate(150);
							if (!CheckFlashlight.getIsFlashOn()) {
								createGUI();
								processOnClick();
							} else {
								if (preview != null) {

									wm.removeView(preview);
								}
								processOffClick();
							}
						}

					} catch (Exception e) {
						// A toggle that failed before the flash came on, such as a refused overlay,
						// frees the camera it opened.
						if (!CheckFlashlight.getIsFlashOn())
							processOffClick();
					}
				}

			});
		} else
			mShaker.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mShaker != null)
			mShaker.pause();
		try {
			// Releases the camera so it can be opened again, then drops the overlay if still attached.
			processOffClick();
			if (preview != null)
				wm.removeView(preview);
		} catch (Exception e) {

		}
	}

	private void processOnClick() {
		if (getCamera() == null) {
			Log.e("camerra", "getCamera() == null");
			try {
				{
					mHolder.addCallback(this);
					if (Build.VERSION.SDK_INT < 11)
						mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					setCamera(Camera.open());
					try {
						if (mHolder != null) {
							getCamera().setPreviewDisplay(mHolder);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			flashOnApp();
			Log.e("camerra", "getCamera() != null");
		}

		turnMotorolaOn();
	}

	private void flashOnApp() {
		setCameraParams(getCamera().getParameters());
		List<String> flashModes = getCameraParams().getSupportedFlashModes();
		if (flashModes != null) {
			// On first use after opening, the flash is set off, a new overlay surface is attached
			// with createGUI's window parameters, and the preview starts before the flash mode is
			// changed below.
			if (count == 0) {
				getCameraParams().setFlashMode(Parameters.FLASH_MODE_OFF);
				getCamera().setParameters(getCameraParams());

				// Replaces the unattached view from createGUI; this attached one is what later
				// removeView calls take off the window.
				preview = new SurfaceView(this);

				wm.addView(preview, paramssv);

				mHolder = preview.getHolder();
				mHolder.addCallback(this);
				try {
					getCamera().startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}

				CheckFlashlight.setIsFlashOn(true);
			}
			String flashMode = getCameraParams().getFlashMode();
			// Devices that list torch get it directly; others get FLASH_MODE_ON plus an autofocus
			// request, whose callback sets count to 1 so a later call skips the preview setup.
			if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
				// Turn on the flash
				if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
					getCameraParams().setFlashMode(Parameters.FLASH_MODE_TORCH);
					getCamera().setParameters(getCameraParams());
				} else {
					getCameraParams().setFlashMode(Parameters.FLASH_MODE_ON);
					getCamera().setParameters(getCameraParams());
					try {
						getCamera().autoFocus(
								new AutoFocusCallback() {

									@Override
									public void onAutoFocus(boolean success,
											Camera camera) {
										count = 1;

									}

								});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				CheckFlashlight.setIsFlashOn(true);
			}
		}
	}

	/**
	 * The flag is set only when DroidLED.enable(true) returns normally; on an exception it is
	 * printed and the flag keeps its earlier value.
	 */
	static void turnMotorolaOn() {
		try {
			new DroidLED().enable(true);
			CheckFlashlight.setIsFlashOn(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processOffClick() {
		// Resetting count makes the next flashOnApp rebuild the preview; the DroidLED path is
		// switched off even when no camera is held.
		if (getCamera() != null) {
			count = 0;
			flashOffApp();
		}
		turnMotorolaOff();
	}

	private void flashOffApp() {
		// Stops the preview before release, then clears the static field so null checks elsewhere
		// see no camera. A null camera would throw here, which is why callers check first.
		getCamera().stopPreview();

		getCamera().release();
		setCamera(null);
		CheckFlashlight.setIsFlashOn(false);
	}

	public static void turnMotorolaOff() {
		try {
			new DroidLED().enable(false);
			CheckFlashlight.setIsFlashOn(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Surface View Handle
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Binds the open camera, if any, to the holder reporting the new surface; flashOnApp
		// registered this service as its callback.
		mHolder = holder;
		mHolder.addCallback(this);
		if (getCamera() != null) {
			try {
				getCamera().setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mHolder = holder;
		mHolder.addCallback(this);
		if (getCamera() != null) {
			try {
				getCamera().setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared when the surface goes away; processOnClick checks it for null before calling
		// setPreviewDisplay.
		mHolder = null;
	}

	public static Camera getCamera() {
		return mCamera;
	}

	public static void setCamera(Camera mCamera) {
		ServiceShaker.mCamera = mCamera;
	}

	public Parameters getCameraParams() {
		return params;
	}

	public void setCameraParams(Parameters params) {
		this.params = params;
	}


}
