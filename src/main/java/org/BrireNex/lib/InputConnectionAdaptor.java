/*
 * Bridges the soft keyboard's input connection to Cocos2dxRenderer. Each committed text, composing
 * change, delete and enter is queued onto the GL thread. Meanwhile the super calls keep the base
 * class's own editable copy in step.
 */
package org.BrireNex.lib;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Passes what the soft keyboard types to the engine's renderer on the GL thread.
 */
public class InputConnectionAdaptor extends BaseInputConnection {
	public boolean mSupportMutiline = false;
	private final Cocos2dxGLSurfaceView mView;

	public InputConnectionAdaptor(View view) {
		// true makes BaseInputConnection keep an editable, which setComposingText reads for the
		// composing span.
		super(view, true);
		mView = (Cocos2dxGLSurfaceView) view;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		final String value = text.toString();
		mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mView.mCocos2dxRenderer.handleInsertText(value);
			}
		});
		return super.commitText(text, newCursorPosition);
	}

	/**
	 * The engine is told where the composing text starts, how long the text it replaces is and
	 * what it now reads.
	 */
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		Editable editable = getEditable();
		int start = getComposingSpanStart(editable);
		// Read before super replaces the span: with "ab" composing at 3..5 and "abc" coming in,
		// from is 3, before 2 and the new length 3; with nothing composing, from is the cursor and
		// before is 0.
		final int before = start < 0 ? 0 : getComposingSpanEnd(editable) - start;
		final int from = start < 0 ? Selection.getSelectionStart(editable) : start;
		final String value = text.toString();
		mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mView.mCocos2dxRenderer.handleWillInsertText(from, value, before, value.length());
			}
		});
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// The engine hears one backward delete whatever the two lengths are.
		deleteBackward();
		return super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// Only key-down counts, so a press and its release delete or enter once.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				deleteBackward();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				enter();
			}
		}
		return super.sendKeyEvent(event);
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		enter();
		return true;
	}

	private void deleteBackward() {
		mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mView.mCocos2dxRenderer.handleDeleteBackward();
			}
		});
	}

	/**
	 * Enter starts a new line in multiline text and closes the keypad otherwise.
	 */
	private void enter() {
		mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the queued task runs, not when enter is pressed.
				if (mSupportMutiline) {
					mView.mCocos2dxRenderer.handleInsertText("\n");
				} else {
					mView.mCocos2dxRenderer.handleCloseKeyPad();
				}
			}
		});
	}
}
