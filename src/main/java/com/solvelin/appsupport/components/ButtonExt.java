/*
 * Extends the AppCompat button with a font chosen by name in XML and with tinted compound
 * drawables. Each constructor funnels into the three-argument one. That constructor reads the
 * ButtonExt styled attributes: font name and tint color. It then tints the drawables the
 * superclass already loaded from XML and resolves the displayed text. The tint color kept in
 * attrTintColor is shared with the resource-id drawable setters, so drawables set later get the
 * same tint.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.components.helper.Typefaces;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.WH;
import com.zalvotec.debug.D;

/**
 * Button with font name support and tinted compound drawables.
 */

public class ButtonExt extends AppCompatButton {

	/**
	 * Tint color from the tint attribute, where 0 means no tint was given. A color that really
	 * resolves to 0 is therefore treated as unset too.
	 */
	protected int attrTintColor = 0;

	public ButtonExt(Context context) {
		this(context, null);
	}

	public ButtonExt(Context context, AttributeSet attrs) {
		// Passing buttonExtStyle lets a theme supply the style. If the theme does not set it,
		// obtainStyledAttributes falls back to the Widget_ButtonExt default style.
		this(context, attrs, R.attr.buttonExtStyle);
		// style can be defined in theme
	}

	public ButtonExt(Context context, AttributeSet attrs,
					 int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Runs after super so the compound drawables declared in XML already exist and can be
		// tinted.
		_readExtAttributes(context, attrs, defStyleAttr);

		AttributesResolver.setActualText(context, attrs, this);
	}

	private void _readExtAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonExt, defStyleAttr, R.style.Widget_ButtonExt);
		try {
			try {
				int attrFontName = R.styleable.ButtonExt_fontName;
				// Only plain font names are applied. Values ending in ".xml" or containing
				// "res/raw" are resource paths rather than names and are skipped, leaving the
				// superclass font in place.
				if (ta.hasValue(attrFontName)) {
					String fontName = ta.getString(attrFontName);
					if (fontName != null)
						if (!fontName.endsWith(".xml"))
							if (!fontName.contains("res/raw"))
								setTypeface(AttributesResolver.getString(context, ta, attrFontName));
				}
			} catch (IndexOutOfBoundsException e) {
				// ignored
			}

			// Must be read before _applyTinting, because _getTintColor prefers this field over the
			// theme's drawableTint.
			int attrTint = R.styleable.ButtonExt_tint;
			if (ta.hasValue(attrTint))
				attrTintColor = ta.getColor(attrTint, 0);

			_applyTinting(context, attrs, defStyleAttr);
		} catch(Throwable th) {
			th.printStackTrace();
		} finally {
			// Recycled in finally so the TypedArray is released even when reading or tinting
			// throws.
			ta.recycle();
		}
		WH.setToolTipListener(this, attrs);
	}

	public void setTypeface(String font) {
		if (font != null)
			try {
				setTypeface(Typefaces.get(getContext(), font));
			} catch (Exception e) {
				D.e("error setting typeface: "+ font);
			}
	}

	/**
	 * Resource ids are resolved through _getDrawable, so drawables set from code after
	 * construction get the same tint as the XML ones.
	 */
	@Override public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(
				_getDrawable(left),
				_getDrawable(top),
				_getDrawable(right),
				_getDrawable(bottom));
	}

	@Override public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
		super.setCompoundDrawablesRelativeWithIntrinsicBounds(
				_getDrawable(start),
				_getDrawable(top),
				_getDrawable(end),
				_getDrawable(bottom));
	}

	public void _applyTinting(Context context, AttributeSet attrs, int defStyleAttr) {
		int finalTintColor = _getTintColor();

		// The order matches getCompoundDrawables (left, top, right, bottom), so attrs_refs[i]
		// names the attribute that declared ds[i].
		int[] attrs_refs = {android.R.attr.drawableLeft, android.R.attr.drawableTop, android.R.attr.drawableRight, android.R.attr.drawableBottom};
		Drawable[] ds = getCompoundDrawables();
		for (int i = 0; i < ds.length; i++) {
			if (ds[i] == null)
				continue;

			// tint if a tint color is set or the drawable is tintable
			boolean isDrawableTintable = attrTintColor != 0
										|| DH.isDrawableTintable(context, attrs, defStyleAttr, R.style.Widget_ButtonExt, attrs_refs[i]);
			if (!isDrawableTintable)
				continue;
			ds[i] = DH.tintDrawable(ds[i], finalTintColor);
		}
	}

	protected Drawable _getDrawable(int resID) {
		return DH.getTintedDrawable(getContext(), resID, _getTintColor());
	}

	/**
	 * An explicit tint attribute wins; otherwise the theme's drawableTint color is resolved on
	 * every call.
	 */
	protected int _getTintColor() {
		if (attrTintColor != 0)
			return attrTintColor;
		else
			return AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint);
	}


}
