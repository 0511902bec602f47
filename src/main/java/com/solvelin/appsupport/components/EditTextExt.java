/*
 * Extends the AppCompat edit text so the text from XML attributes is resolved through
 * AttributesResolver, and so losing window focus is not passed to the superclass.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.solvelin.appsupport.components.helper.AttributesResolver;

public class EditTextExt extends AppCompatEditText {

	/**
	 * No attributes exist here, so text resolution is skipped.
	 */
	public EditTextExt(Context context) {
		super(context);
	}

	public EditTextExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		AttributesResolver.setActualText(context, attrs, this);
	}

	public EditTextExt(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		AttributesResolver.setActualText(context, attrs, this);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		// only focus gains are passed on
		if(hasFocus)
			super.onWindowFocusChanged(hasFocus);
	}

}
