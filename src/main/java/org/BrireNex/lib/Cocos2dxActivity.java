/*
 * Base activity for the engine screen. onCreate stores the instance in the static activity field,
 * makes mHandler, and places a full-size Cocos2dxGLSurfaceView, built by the overridable
 * onCreateView, in frame. Pause and resume are passed on to the GL view, and activity and
 * permission results go to AndroidNativeTool. The static helpers and native declarations let code
 * without an activity reference reach the screen and the engine, and they rely on activity being
 * set.
 */
package org.BrireNex.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the main screen: holds the engine's GL view in frame, runs the engine's UI requests
 * through mHandler and declares the calls into the engine.
 */
public abstract class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";

	/**
	 * Last created instance; the static helpers here and in AndroidNativeTool read it.
	 */
	public static Cocos2dxActivity activity;
	public static String mYunbaKey = "";
	public static int mYunbaTest = 0;
	public static boolean mSmartGpsInstalled = false;

	public Cocos2dxHandler mHandler;
	protected FrameLayout frame;
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mHandler = new Cocos2dxHandler(this);

		frame = new FrameLayout(this);
		// Subclasses can return their own view here.
		mGLSurfaceView = onCreateView();
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		frame.addView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(frame);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidNativeTool.onActivityResult(requestCode, resultCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AndroidNativeTool.onRequestPermissionsResult(requestCode, grantResults);
	}

	public static void showBluetoothLoading() {
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOWPROGRESSDIALOG;
		msg.arg1 = Cocos2dxHandler.BLUETOOTH_SCAN_DIALOG;
		// Only posts a message to mHandler, carrying the dialog kind in arg1.
		activity.mHandler.sendMessage(msg);
	}

	public static void dismiss() {
		activity.mHandler.sendEmptyMessage(Cocos2dxHandler.HANDLER_DISMISS);
	}

	/**
	 * Reads the given area of the current frame and saves it as a PNG picture. GL rows run bottom
	 * to top and its RGBA bytes read as ABGR ints, so rows are flipped and red and blue swapped.
	 */
	public static void createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
		int[] buffer = new int[w * h];
		int[] pixels = new int[w * h];
		// glReadPixels needs the GL thread with the context current, so gl must come from the
		// renderer's callbacks.
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(buffer));
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int pixel = buffer[row * w + col];
				// A pixel read as 0x80112233 has alpha 0x80, blue 0x11, green 0x22 and red 0x33;
				// keeping alpha and green, moving red up and blue down gives 0x80332211 in ARGB.
				// The 0xff mask makes the sign-extending >> harmless, and GL row 0, the bottom,
				// lands in bitmap row h - 1.
				pixels[(h - row - 1) * w + col] = (pixel & 0xff00ff00)
						| ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// Files go to the app's external pictures folder, named by the current time in
		// milliseconds; a write failure is only logged.
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			VTBuglyLog.d(TAG, "frame saved to " + file);
		} catch (IOException e) {
			VTBuglyLog.e(TAG, "frame not saved: " + e);
		}
	}

	public static native String callUniteFuncFromJni(String request);

	public static native void callUniteFuncFromJni2(String request);

	public static native void TouchMapPoint(float lat, float lon, String location);

	/**
	 * isEnd tells the engine whether the request with this id is finished.
	 */
	public static native void pushPluginResult(String id, String result, boolean isEnd);
}
