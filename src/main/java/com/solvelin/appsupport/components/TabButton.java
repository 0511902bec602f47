/*
 * Builds a tab-looking button at run time from the theme's action bar tab style. init reads the
 * background and horizontal padding from that style, fixes the height, then calls update and
 * updatePadding. update creates the icon and text child views lazily the first time each is
 * needed; afterwards it only shows, hides, tints or recolours them, so each setter that changes
 * the text, the icon or the enabled state calls it again. The disabled state greys the icon with a
 * colour filter and the text with light grey, and enabling restores the saved filter and colours.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import java.util.Locale;

/**
 * Tab-styled button showing an optional icon and upper-cased text.
 */
public class TabButton extends LinearLayout {
	
	/**
	 * Below Ice Cream Sandwich the theme attributes come from the library's own R.attr instead of
	 * the platform's.
	 */
	boolean compat = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
	/**
	 * Icon filter saved when disabling and put back when enabling; it stays null if the icon had
	 * none.
	 */
	ColorFilter iconEnabledFilter;
	/**
	 * Text colours of the text view as first created, used to restore it after the disabled grey.
	 */
	ColorStateList textColors;
	Context context;
	CharSequence text;
	Drawable icon;
	/**
	 * Becomes the same object as mTextView once text is first set and is null until then, so
	 * setSingleLine does nothing before that.
	 */
	@Nullable TextView textView = null;
	/**
	 * When non-null, it holds the left padding at index 0 and the right padding at index 1, and it
	 * overrides both the style's values and any setPaddingLeft or setPaddingRight value.
	 */
	int[] customPadding;
	int paddingLeft, paddingRight;
	
	private ImageView mIconView;
	
	private TextView mTextView;
	
	public TabButton(Context context, String text, int[] customPadding) {
		super(context, null);
		init(context, text, customPadding);
	}
	
	public TabButton(Context context) {
		super(context, null);
		init(context, null, null);
	}
	
	public TabButton(Context context, String text) {
		super(context, null);
		init(context, text, null);
	}
	
	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null, null);
	}
	
	private void init(Context context, String text, int[] customPadding) {
		this.context = context;
		this.text = text;
		this.customPadding = customPadding;
		
		int actionBarTabStyle = AH.getResIdFromThemeAttr(context,
				compat ?
				R.attr.actionBarTabStyle :
				android.R.attr.actionBarTabStyle);
		
		// Obtain resources configuration information
		int backgroundResId = AH.getResIdFromStyleAttr(context, actionBarTabStyle, android.R.attr.background);
		int allPadding = AH.getPxFromStyleAttr(context, actionBarTabStyle, android.R.attr.padding);
		paddingLeft = AH.getPxFromStyleAttr(context, actionBarTabStyle, android.R.attr.paddingLeft);
		paddingRight = AH.getPxFromStyleAttr(context, actionBarTabStyle, android.R.attr.paddingRight);
		// A side left at 0 in the style falls back to the general padding attribute.
		if (paddingLeft == 0) {
			paddingLeft = allPadding;
		}
		if (paddingRight == 0) {
			paddingRight = allPadding;
		}
		
		setBackgroundResource(backgroundResId);
		setGravity(Gravity.CENTER);
		
		// There are no layout params yet during construction, so wrap-content params are
		// created. The height is then always replaced.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		layoutParams.height = AH.px(context, 48f);
		setLayoutParams(layoutParams);
		
		update();
		updatePadding();
	}
	
	/**
	 * Top and bottom keep their current values; only the horizontal padding is managed here.
	 */
	private void updatePadding() {
		if (customPadding != null) {
			paddingLeft = customPadding[0];
			paddingRight = customPadding[1];
		}
		
		setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
	}
	
	public CharSequence getText() {
		return text;
	}
	
	public void setText(CharSequence text) {
		this.text = text;
		update();
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
		update();
	}
	
	public void setCustomPadding(int[] customPadding) {
		this.customPadding = customPadding;
		updatePadding();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		update();
	}
	
	public void setSingleLine(boolean singleLine) {
		if (textView != null) {
			textView.setSingleLine(singleLine);
		}
	}
	
	public void update() {
		if (getIcon() != null) {
			if (mIconView == null) {
				ImageView iconView = new ImageView(getContext());
				
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				iconView.setLayoutParams(lp);
				// Index 0 keeps the icon before the text view, which is appended at the end.
				addView(iconView, 0);
				mIconView = iconView;
			}
			
			// tint icon
			{
				// A new grey filter is built on each call and compared with the icon's filter by
				// equals, so telling grey apart depends on the filter's equality rather than on
				// identity.
				ColorFilter grey = new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
				if (this.isEnabled()) {
					if (grey.equals(icon.getColorFilter())) {
						icon.setColorFilter(iconEnabledFilter);
					}
				} else {
					// Disabling saves the icon's current filter before greying it, unless it is
					// grey already. Enabling puts that filter back, none if there was none.
					if (!grey.equals(icon.getColorFilter()))
						iconEnabledFilter = icon.getColorFilter();
					icon.setColorFilter(grey);
				}
			}
			
			mIconView.setImageDrawable(getIcon());
			mIconView.setVisibility(VISIBLE);
		} else if (mIconView != null) {
			mIconView.setVisibility(GONE);
			mIconView.setImageDrawable(null);
		}
		
		if (getText() != null) {
			if (mTextView == null) {
				textView = new TextViewExt(getContext(), null,
						compat ?
						R.attr.actionBarTabTextStyle :
						android.R.attr.actionBarTabTextStyle);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(lp);
				addView(textView);
				
				mTextView = textView;
				textColors = textView.getTextColors();
			}
			
			if (!this.isEnabled()) {
				// TODO make sure translucent
				mTextView.setTextColor(Color.LTGRAY);
			} else {
				mTextView.setTextColor(textColors);
			}
			
			// The text is stored as given and upper-cased only for display, using US locale rules
			// so the result doesn't change with the device language.
			mTextView.setText(getText().toString().toUpperCase(Locale.US));
			mTextView.setVisibility(VISIBLE);
			
			// With an icon present, the text view takes the button's left padding as its own left
			// inset, which separates the text from the icon.
			if (getIcon() != null) {
				mTextView.setPadding(paddingLeft, mTextView.getPaddingTop(), mTextView.getPaddingRight(),
					mTextView.getPaddingBottom());
			}
		} else {
			if (mTextView != null) {
				mTextView.setVisibility(GONE);
				mTextView.setText(null);
			}
		}
		if (mIconView != null) {
			// The icon takes the text as its accessibility description, which is null when there
			// is no text.
			mIconView.setContentDescription(getText());
		}
	}
	
	/**
	 * This has no lasting effect while customPadding is set, since updatePadding overwrites it
	 * from that array.
	 */
	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
		updatePadding();
	}
	
	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
		updatePadding();
	}
}
