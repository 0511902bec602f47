/*
 * An AppCompatTextView whose three-argument constructor hands its attribute set to
 * AttributesResolver.setActualText after the superclass constructor has run.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.solvelin.appsupport.components.helper.AttributesResolver;

public class TextViewExt extends AppCompatTextView {

	public TextViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		AttributesResolver.setActualText(context, attrs, this);
	}
}
