/*
 * Draws a list row with an optional icon, a checkbox that shows only while checked, and a text
 * label. The row takes its padding and text appearance from the theme's spinner item style. Every
 * setter (checked, enabled, inverted theme, text, icon) stores its value and calls update().
 * update() creates child views lazily, shows or hides them, and recolors them, so state changes
 * never rebuild the row.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

public class CheckableListItem extends LinearLayoutCompat {

	/**
	 * Context kept from init(); update() reads theme colors and text appearance through it.
	 */
	Context context;
	CharSequence text;
	int textAppearance;
	Drawable icon;
	/**
	 * Selects the inverse text color; update() combines it with the checked state.
	 */
	boolean invertedTheme;

	private CheckBox mCheckBox;
	private ImageView mIconView;
	private TextView mTextView;


	public CheckableListItem(Context context) {
		super(context, null);
		init(context, null, null);
	}

	public CheckableListItem(Context context, String text) {
		super(context, null);
		init(context, null, text);
	}

	public CheckableListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, null);
	}

	@Override public void setChecked(boolean checked) {
		super.setChecked(checked);
		update();
	}

	/**
	 * While checked, the row is forced into the pressed state before drawing, so its background
	 * indicator keeps the highlighted look.
	 */
	@Override public void draw(Canvas canvas) {
		if(isChecked()) {
			setPressed(true);
		}

		super.draw(canvas);


	}

	private void init(Context context, AttributeSet attrs, String text) {
		this.context = context;

		this.text = text;

		// Padding and text appearance come from the theme's spinner item style, so rows match
		// spinner entries. Only left and right padding are replaced; top and bottom keep their
		// current values.
		int style = AH.getResIdFromThemeAttr(context, android.R.attr.spinnerItemStyle);

		textAppearance = AH.getResIdFromStyleAttr(context, style, android.R.attr.textAppearance);
		int paddingLeft = AH.getPxFromStyleAttr(context, style, android.R.attr.paddingLeft);
		int paddingRight = AH.getPxFromStyleAttr(context, style, android.R.attr.paddingRight);

		setBackgroundResource(AH.getResIdFromThemeAttr(this.context, R.attr.activatedBackgroundIndicator));

		setPadding(
				paddingLeft,
				getPaddingTop(),
				paddingRight,
				getPaddingBottom());

		setGravity(Gravity.CENTER_VERTICAL);
		// Builds the initial children; with null text and no icon nothing is created yet.
		update();
	}

	public void setInvertedTheme(boolean invertedTheme) {
		this.invertedTheme = invertedTheme;
		update();
	}

	@Override public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		update();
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

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	public void update() {
		// Checking flips the text color. For example, invertedTheme false and checked true gives
		// true, so the primary inverse color is used on the checked background.
		final boolean INVERTED_THEME = this.invertedTheme ^ isChecked();

		// Check box
		if (isChecked()) {
			// The checkbox is created on first check only and is kept out of focus and clicks, so
			// touches reach the row itself. After that it is only hidden, never removed.
			if (mCheckBox == null) {
				mCheckBox = new CheckBox(getContext());
				mCheckBox.setFocusable(false);
				mCheckBox.setFocusableInTouchMode(false);
				mCheckBox.setClickable(false);
				addView(mCheckBox);
			}
			mCheckBox.setChecked(true);
			mCheckBox.setVisibility(View.VISIBLE);
		} else if (mCheckBox != null){
			mCheckBox.setVisibility(View.GONE);
			mCheckBox.setChecked(false);
		}

		// Icon
        if (icon != null) {
            if (mIconView == null) {
                mIconView = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                mIconView.setLayoutParams(lp);
                // Inserted at index 0 so the icon sits before the checkbox and text, whichever was
                // added first.
                addView(mIconView, 0);
            }

			// The color filter is set on the shared drawable itself, so other users of the same
			// drawable object also get the disabled gray.
			if (isEnabled())
				icon.setColorFilter(null);
			else
				icon.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_IN);

			mIconView.setImageDrawable(icon);
            mIconView.setVisibility(View.VISIBLE);
        } else if (mIconView != null) {
            mIconView.setVisibility(View.GONE);
            mIconView.setImageDrawable(null);
        }

		// Text
		if (text != null) {
			if (mTextView == null) {
				// When the context is an Activity with an inflater factory, the TextView comes
				// from that factory so it gets the same substitutions as inflated layouts.
				// Otherwise a plain TextView is created.
				if (getContext() instanceof Activity) {
					LayoutInflater.Factory factory = ((Activity) getContext()).getLayoutInflater().getFactory();
					if (factory != null)
						mTextView = (TextView) factory.onCreateView("TextView", getContext(), null);
				}
				if (mTextView == null)
					mTextView = new TextView(getContext());

				// The text appearance applies only when the view is first created; later
				// appearance changes need a new view.
				mTextView.setTextAppearance(context, textAppearance);
				mTextView.setEllipsize(TextUtils.TruncateAt.END);
				addView(mTextView);
			}

			if (isEnabled())
				mTextView.setTextColor(AH.getColorFromThemeAttr(context,
					INVERTED_THEME ?
						android.R.attr.textColorPrimaryInverse :
						android.R.attr.textColorPrimary
					));
			else
				mTextView.setTextColor(0xFFCCCCCC);

			mTextView.setText(text.toString());
			mTextView.setVisibility(View.VISIBLE);
		} else if (mTextView != null) {
			mTextView.setVisibility(View.GONE);
			mTextView.setText(null);
		}

        // The icon's content description follows the text, including null when there is no text.
        if (mIconView != null)
            mIconView.setContentDescription(text);

		if (mTextView != null) {
			// The 8dp start padding separates the text from the icon. It is not reset when the
			// icon is later removed.
			if(icon != null)
				// space between icon and text
				mTextView.setPadding(AH.px(context, 8.0F),
						mTextView.getPaddingTop(),
						mTextView.getPaddingRight(),
						mTextView.getPaddingBottom());

			// Weight 1 makes the text fill the space left by the icon and checkbox, so long text
			// is cut with an ellipsis rather than pushing them out.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			mTextView.setLayoutParams(lp);

		}

	}

}
