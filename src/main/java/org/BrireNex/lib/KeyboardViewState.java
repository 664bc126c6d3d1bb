/*
 * Holds the text, cursor, keyboard type and return key for an edit field and turns them into
 * input-method editor settings and a seeded connection. Callers fill mInputType and mReturnType
 * and call setClient to store text and cursor and restart input. createInputConnection then writes
 * inputType and imeOptions and builds an InputConnectionAdaptor pre-filled with mText at
 * mCurSelection.
 */
package org.BrireNex.lib;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class KeyboardViewState {
	private static final String TAG = "KeyboardViewState";
	private View mView;
	public String mText;
	public boolean isMuitiline = false;
	public int mInputType;
	
	// 返回值的class
	private static final int KEY_BOARD_RETURNTYPE_DONE = 0x15; // 完成
	private static final int KEY_BOARD_RETURNTYPE_SEARCH = 0x16; // 搜索
	private static final int KEY_BOARD_RETURNTYPE_SEND = 0x17;
	private static final int KEY_BOARD_RETURNTYPE_ENTER = 0x19;

    // 键盘的class
	private static final int KEY_BOARD_TYPE_NORMAL = 0x0A;
	private static final int KEY_BOARD_TYPE_NUMBER = 0x0B;
	private static final int KEY_BOARD_TYPE_ALPHABET = 0x0C;
	
	public int mReturnType;
	public int mCurSelection;
	
	public KeyboardViewState(View view){
		mView = view;
		mText = "";
	}
	
	public void setClient(int cur, String str){
		VTBuglyLog.d(TAG,"setClient");
		mText = str;
		mCurSelection = cur;
		InputMethodManager mImm = (InputMethodManager) mView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// restartInput makes the input method drop its current connection and ask the view for a
		// new one.
		mImm.restartInput(mView);
	}
	
	static int inputTypeFromKeyboardType(int keyboardType) {
        switch (keyboardType) {
            case KEY_BOARD_TYPE_NUMBER:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case KEY_BOARD_TYPE_ALPHABET:
            case KEY_BOARD_TYPE_NORMAL:
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            // A return-type code handled here: createInputConnection passes mReturnType in when it
            // is ENTER to get a capitalised multi-line text field.
            case KEY_BOARD_RETURNTYPE_ENTER:
            	return InputType.TYPE_CLASS_TEXT |
            			InputType.TYPE_TEXT_FLAG_CAP_WORDS |
            			InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
    }
    
    static int returnTypeFromKeyboardType( int returnType) {
        switch (returnType) {
            case    KEY_BOARD_RETURNTYPE_DONE:	  return EditorInfo.IME_ACTION_DONE;
            case    KEY_BOARD_RETURNTYPE_SEND:	  return EditorInfo.IME_ACTION_SEND;
            case    KEY_BOARD_RETURNTYPE_SEARCH:  return EditorInfo.IME_ACTION_SEARCH;
            // Any other code, ENTER included, maps to the Done action.
            default: 							  return EditorInfo.IME_ACTION_DONE;
        }
    }
	
	
    public InputConnection createInputConnection(EditorInfo outAttrs) {
    	VTBuglyLog.d(TAG,"createInputConnection mText="+mText+" mCurSelection="+mCurSelection);
        outAttrs.inputType = inputTypeFromKeyboardType(mInputType);
        // With ENTER the field becomes multi-line and imeOptions keeps whatever the caller passed
        // in, so only the no-extract flag below is added.
        if(mReturnType == KEY_BOARD_RETURNTYPE_ENTER){
        	outAttrs.inputType = inputTypeFromKeyboardType(mReturnType); 
        }else{
            outAttrs.imeOptions = returnTypeFromKeyboardType(mReturnType);
        }
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI; //非全屏
        InputConnectionAdaptor conn = new InputConnectionAdaptor(mView);
        isMuitiline = mReturnType == KEY_BOARD_RETURNTYPE_ENTER ? true : false;
        conn.mSupportMutiline =isMuitiline;
        conn.getEditable().append(mText);
        // Collapses the selection to a cursor at mCurSelection after the stored text has been
        // appended.
        conn.setSelection(mCurSelection, mCurSelection);
        
        conn.setComposingRegion(-1, -1);

        return conn;
    }

	public View getView() {
		return mView;
	}
}
