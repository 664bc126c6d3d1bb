/*
 * Drives the native engine from a GLSurfaceView, forwarding GL callbacks and input events to
 * static native methods. onSurfaceCreated initialises the engine with the size stored by
 * setScreenWidthAndHeight, so that setter must run first or the engine starts at 0 by 0.
 * onDrawFrame renders one frame, then sleeps to hold frames to the interval set by
 * setAnimationInterval, and can capture the surface once when printOptionEnable is set. Touch,
 * key, keypad, text and lifecycle handlers mostly pass their arguments straight through.
 */
package org.BrireNex.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long NANOSECONDSPERSECOND = 1000000000L;
	private static final long NANOSECONDSPERMILLISECOND = 1000000;

	/**
	 * Frame interval in nanoseconds; the default 1/60 s becomes 16,666,666 ns after the cast.
	 */
	private static long sAnimationInterval = (long) (1.0 / 60 * NANOSECONDSPERSECOND);
	/**
	 * One-shot request: onDrawFrame captures the surface after the next rendered frame and then
	 * clears this flag.
	 */
	public static Boolean printOptionEnable = false;

	// ===========================================================
	// Fields
	// ===========================================================

	private long mLastTickInNanoSeconds;
	private int mScreenWidth;
	private int mScreenHeight;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static void setAnimationInterval(final double pAnimationInterval) {
		// Takes seconds; 0.5 becomes 500,000,000 ns.
		Cocos2dxRenderer.sAnimationInterval = (long) (pAnimationInterval * NANOSECONDSPERSECOND);
	}


	public void setScreenWidthAndHeight(final int pSurfaceWidth, final int pSurfaceHeight) {
		this.mScreenWidth = pSurfaceWidth;
		this.mScreenHeight = pSurfaceHeight;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
		Cocos2dxRenderer.nativeInit(this.mScreenWidth, this.mScreenHeight);
		this.mLastTickInNanoSeconds = System.nanoTime();
	}

	@Override
	public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
	}

	/**
	 * Lets handleOnPause skip its first call; being static, it is shared by all renderer
	 * instances.
	 */
	static Boolean isFirst = true;

	@Override
	public void onDrawFrame(GL10 gl) {
		final long nowInNanoSeconds = System.nanoTime();
		final long interval = nowInNanoSeconds - this.mLastTickInNanoSeconds;

		Cocos2dxRenderer.nativeRender();

		// A frame that came sooner than the animation interval waits out the rest of it.
		if (interval < Cocos2dxRenderer.sAnimationInterval) {
			try {
				// Integer division drops the sub-millisecond part: a 10 ms frame at the default
				// interval sleeps (16,666,666 - 10,000,000) / 1,000,000 = 6 ms.
				Thread.sleep((Cocos2dxRenderer.sAnimationInterval - interval) / NANOSECONDSPERMILLISECOND);
			} catch (final InterruptedException e) {
			}
		}
		// The tick is taken before the sleep, so the next frame's interval includes this frame's
		// sleep.
		this.mLastTickInNanoSeconds = nowInNanoSeconds;

		if (Cocos2dxRenderer.printOptionEnable) {
			// Reads the whole surface from 0,0 at the stored screen size; clearing the flag
			// afterwards limits this to one capture per request.
			Cocos2dxActivity.createBitmapFromGLSurface(0, 0,
					this.mScreenWidth, this.mScreenHeight, gl);
			Cocos2dxRenderer.printOptionEnable = false;
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void handleActionDown(final int pID, final float pX, final float pY) {
		Cocos2dxRenderer.nativeTouchesBegin(pID, pX, pY);
	}

	public void handleActionUp(final int pID, final float pX, final float pY) {
		Cocos2dxRenderer.nativeTouchesEnd(pID, pX, pY);
	}

	public void handleActionCancel(final int[] pIDs, final float[] pXs, final float[] pYs) {
		Cocos2dxRenderer.nativeTouchesCancel(pIDs, pXs, pYs);
	}

	public void handleActionMove(final int[] pIDs, final float[] pXs, final float[] pYs) {
		Cocos2dxRenderer.nativeTouchesMove(pIDs, pXs, pYs);
	}

	public void handleKeyDown(final int pKeyCode) {
		Cocos2dxRenderer.nativeKeyDown(pKeyCode);
	}

	public void handleOnPause() {
		// The first pause after class load is not forwarded to the engine; every later one is.
		if (isFirst) {
			isFirst = false;
		} else {
			Cocos2dxRenderer.nativeOnPause();
		}
	}

	public void handleCloseKeyPad() {
		Cocos2dxRenderer.nativeCloseKeyPad();
	}

	public void handleOpenKeyPad() {
		Cocos2dxRenderer.nativeOpenKeyPad();
	}

	public void handleOnResume() {
		Cocos2dxRenderer.nativeOnResume();
	}

	public void handleInsertText(final String pText) {
		Cocos2dxRenderer.nativeInsertText(pText);
	}

	public void handleWillInsertText(final int start, final String pString,
			final int before, final int count) {
		// The count argument is not passed on; the native side gets the byte length of pString in
		// the platform default charset instead, which on Android is UTF-8, so "ab" gives 2 and a
		// single CJK character gives 3.
		Cocos2dxRenderer.nativeAndroidWillInsertText(start, pString, before,
				pString.getBytes().length);
	}

	public void handleDeleteBackward() {
		Cocos2dxRenderer.nativeDeleteBackward();
	}

	public void handleSurfaceSizeChanged(final int width, final int height) {
		Cocos2dxRenderer.nativeOnSizeChanged(width, height);
	}

	public boolean getLegalEquipment() {
		return Cocos2dxRenderer.nativeGetLegalEquipment();
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native void nativeTouchesBegin(final int pID,
			final float pX, final float pY);

	private static native void nativeTouchesEnd(final int pID, final float pX,
			final float pY);

	private static native void nativeTouchesMove(final int[] pIDs,
			final float[] pXs, final float[] pYs);

	private static native void nativeTouchesCancel(final int[] pIDs,
			final float[] pXs, final float[] pYs);

	private static native boolean nativeKeyDown(final int pKeyCode);

	private static native void nativeOnPause();

	private static native void nativeOpenKeyPad();

	private static native void nativeCloseKeyPad();

	private static native void nativeOnResume();

	private static native void nativeRender();

	private static native void nativeInit(final int pWidth, final int pHeight);

	private static native void nativeOnSizeChanged(final float pNewWidth,
			final float pNewHeight);

	private static native void nativeInsertText(final String pText);

	private static native void nativeAndroidWillInsertText(final int start,
			final String text, final int before, final int count);

	private static native void nativeDeleteBackward();

	private static native boolean nativeGetLegalEquipment();
}
