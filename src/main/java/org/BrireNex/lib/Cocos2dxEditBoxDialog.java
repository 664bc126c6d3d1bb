package org.BrireNex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Edit box that the engine asks for. The keyboard codes follow KeyboardViewState's tables, and
 * the text is handed to the engine when OK confirms it.
 */
public class Cocos2dxEditBoxDialog extends AlertDialog {

	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		super(context);
		final EditText input = new EditText(context);
		input.setText(content);
		input.setInputType(KeyboardViewState.inputTypeFromKeyboardType(inputMode));
		input.setImeOptions(KeyboardViewState.returnTypeFromKeyboardType(returnType));
		if (maxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		setTitle(title);
		setView(input);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Cocos2dxHelper.setEditTextDialogResult(input.getText().toString());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}
}
