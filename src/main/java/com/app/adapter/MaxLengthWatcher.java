/*
 * Trims an edit field back to maxLen characters after each change, moves the cursor to the end and
 * shows a toast naming the limit.
 */
package com.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入框的字数，超出部分被截去并提示
 */
public class MaxLengthWatcher implements TextWatcher {
	private int maxLen;
	private EditText editText;
	private Context context;

	public MaxLengthWatcher(int maxLen, EditText editText, Context context) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// Deleting re-enters afterTextChanged, but the length then equals maxLen, so it stops;
			// with maxLen 10, pasting 15 characters deletes positions 10 to 14.
			s.delete(maxLen, s.length());
			editText.setSelection(maxLen);
			Toast.makeText(context, "最多输入" + maxLen + "字", Toast.LENGTH_SHORT).show();
		}
	}
}
