/*
 * Shows a single EditText as the dialog's whole content, set up from the engine's mode, flag,
 * return-type and length arguments, and hands the text to the native engine when the keyboard
 * confirms, then closes. The constructor only stores the arguments, and the field is built in
 * onCreate, so the three lookup tables are applied only when the dialog is first shown.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

// The engine's text input: an edit field set up as the engine's edit box asks, whose text,
// once confirmed, goes back to the engine.
public class Cocos2dxEditBoxDialog extends Dialog {
	// Indexed by the engine's input mode: any, email, numeric, phone, url, decimal, single line.
	private static final int[] INPUT_MODES = {
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
			InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
			InputType.TYPE_CLASS_TEXT };
	// Indexed by the engine's input flag: password, sensitive, caps word, caps sentence, caps all.
	private static final int[] INPUT_FLAGS = {
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
			InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
			InputType.TYPE_TEXT_FLAG_CAP_WORDS,
			InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
			InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
	// Indexed by the engine's return type: default, done, send, search, go.
	private static final int[] RETURN_TYPES = {
			EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
			EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };

	private final String mTitle;
	private final String mContent;
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	private final int mMaxLength;

	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		super(context);
		mTitle = title;
		mContent = content;
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);

		final EditText input = new EditText(getContext());
		// Mode and flag each index a table and the results are ORed; a mode outside 0 to 6 or a
		// flag outside 0 to 4 throws ArrayIndexOutOfBoundsException here. For example, mode 6 with
		// flag 3 gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES.
		input.setInputType(INPUT_MODES[mInputMode] | INPUT_FLAGS[mInputFlag]);
		// Return type 1 gives IME_ACTION_DONE; NO_EXTRACT_UI stops the keyboard from replacing the
		// dialog with its full-screen editor in landscape.
		input.setImeOptions(RETURN_TYPES[mReturnType] | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// A maxLength of zero or less sets no filter, so there is no limit.
		if (mMaxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}
		// The text is set after the filter, so the initial content is cut to maxLength as well;
		// with maxLength 8, a 10-character text keeps only its first 8.
		input.setText(mContent);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// IME_NULL comes from the Enter key together with its KeyEvent, and only the
				// key-down confirms, so one press sends the text once; any other action id, such
				// as done, send or go, confirms at once.
				if (actionId == EditorInfo.IME_NULL && (event == null || event.getAction() != KeyEvent.ACTION_DOWN)) {
					return false;
				}
				// The text is passed to the engine before dismiss, so the engine has it by the
				// time the dialog closes.
				nativeSetEditTextDialogResult(input.getText().toString().getBytes(StandardCharsets.UTF_8));
				dismiss();
				return true;
			}
		});
		setContentView(input);
	}

	// Implemented by the engine (libgame.so): the confirmed text, as UTF-8.
	private static native void nativeSetEditTextDialogResult(byte[] text);
}
