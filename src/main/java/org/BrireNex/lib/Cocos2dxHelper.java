package org.BrireNex.lib;

/**
 * Answers to the engine's dialogs.
 */
public class Cocos2dxHelper {
	public static native void setDialogClick(String dialogId, int position);

	public static native void setEditTextDialogResult(String text);
}
