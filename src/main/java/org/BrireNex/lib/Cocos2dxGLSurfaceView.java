/*
 * Surface view that hosts the engine's OpenGL ES 2 rendering and forwards input to it. Android
 * delivers touches, keys, size changes and lifecycle calls on the UI thread. Each of these is
 * copied into final values and queued with queueEvent, so Cocos2dxRenderer handles it on the GL
 * thread. Keyboard input goes through the KeyboardViewState made in the constructor.
 */
package org.BrireNex.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The engine's view. Touches, keys, size, pause and resume are handed to the renderer on the GL
 * thread; the soft keyboard is served through a KeyboardViewState.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	Cocos2dxRenderer mCocos2dxRenderer;
	public final KeyboardViewState mKeyboardState;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// The GL ES version must be chosen before a renderer is set, which happens later in
		// setCocos2dxRenderer.
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
		mKeyboardState = new KeyboardViewState(this);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mCocos2dxRenderer = renderer;
		setRenderer(renderer);
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mCocos2dxRenderer.handleOnResume();
			}
		});
	}

	@Override
	public void onPause() {
		// The pause event is queued before super.onPause pauses the GL thread; on resume the order
		// is reversed.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mCocos2dxRenderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pointer data is copied now because the MotionEvent must not be read after this method
		// returns.
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		final int index = event.getActionIndex();
		final int action = event.getActionMasked();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Down and up report only the pointer that changed: with two fingers down and
					// the second lifting, index is 1 and ids[1] goes up. Move and cancel report
					// every pointer.
					mCocos2dxRenderer.handleActionDown(ids[index], xs[index], ys[index]);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mCocos2dxRenderer.handleActionUp(ids[index], xs[index], ys[index]);
					break;
				case MotionEvent.ACTION_MOVE:
					mCocos2dxRenderer.handleActionMove(ids, xs, ys);
					break;
				case MotionEvent.ACTION_CANCEL:
					mCocos2dxRenderer.handleActionCancel(ids, xs, ys);
					break;
				}
			}
		});
		return true;
	}

	/**
	 * Back and Menu go to the engine; other keys keep their usual meaning.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mCocos2dxRenderer.handleKeyDown(keyCode);
			}
		});
		// Consuming Back keeps it from reaching the activity, so the engine decides what Back
		// does.
		return true;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		// The size also reaches the renderer directly on the UI thread, before the queued change
		// runs.
		mCocos2dxRenderer.setScreenWidthAndHeight(w, h);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mCocos2dxRenderer.handleSurfaceSizeChanged(w, h);
			}
		});
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return mKeyboardState.createInputConnection(outAttrs);
	}
}
