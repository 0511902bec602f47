/*
 * Shows a color choice as a menu entry whose icon combines a selection marker in the current color
 * with iconRes. A click opens a ColorPopupWindow anchored to the toolbar view of the top menu
 * item. Each change from the picker stores the color, notifies OnColorChangedListener and redraws
 * the icon on the UI thread. The click handler reads context, toolbar and topMenuItemId, so it
 * works only after onBeforeAddToSubMenu has stored them.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.dialogs.ColorPopupWindow;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;

import de.devmil.common.ui.color.ColorSelectorView;

public class ColorMenu extends ButtonMenu {

	@ColorInt
	private int color;
	@Nullable
	private OnColorChangedListener onColorChangedListener;

	public interface OnColorChangedListener {
		void onChanged(@ColorInt int color, boolean isActionUp);
	}

	public interface OnShowColorPopupWindowListener {
		@Nullable
		Bitmap getPickerBitmap();
	}

	public ColorMenu(@NonNull String label, @DrawableRes int iconRes, @ColorInt int color, @NonNull final BaseActivity activity, @Nullable OnColorChangedListener onColorChangedListener) {
		this(label, iconRes, color, activity, onColorChangedListener, null);
	}

	public ColorMenu(@NonNull final String label, @DrawableRes int iconRes, @ColorInt int color, @NonNull final BaseActivity activity, @Nullable OnColorChangedListener onColorChangedListener, final @Nullable OnShowColorPopupWindowListener onShowColorPopupWindowListener) {
		super(label, iconRes, null, null);
		this.color = color;
		this.onColorChangedListener = onColorChangedListener;

		// Stored as the base onMenuItemClickListener, so ButtonMenu installs it on the item in
		// onAddedToSubMenu.
		onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				Bitmap pickerBitmap = onShowColorPopupWindowListener != null ? onShowColorPopupWindowListener.getPickerBitmap() : null;
				ColorPopupWindow popupWindow = new ColorPopupWindow(context, label, ColorMenu.this.color, pickerBitmap, new ColorSelectorView.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color, boolean fromUser) {
						// A user change (fromUser true) gives isClick false, and the listener
						// receives isActionUp true. A non-user change arrives as isActionUp false.
						setColor(activity, color, !fromUser);
					}
				});

				// The popup is shown only when the anchor is found. A missing toolbar, a top id
				// that is not positive, or no view with that id is each reported through AH.msg,
				// and the click still returns true.
				View anchorView = null;
				if(toolbar == null)
					AH.msg(context, "Error: toolbar=" + toolbar);
				else if(topMenuItemId <= 0)
					AH.msg(context, "Error: topMenuItemId=" + topMenuItemId);
				else {
					anchorView = toolbar.findViewById(topMenuItemId);
					if(anchorView == null)
						AH.msg(context, "Error: anchorView=" + anchorView);
				}
				if(anchorView != null)
					popupWindow.showAsDropDown(anchorView);
				return true;
			}
		};
	}

	@Override
	public void addToSubMenu(Context context, MenuBuilder menuLayout, Menu rootMenu, MenuToolbar menuToolbar, @IdRes int topMenuItemId, Menu subMenu) {
		super.addToSubMenu(context, menuLayout, rootMenu, menuToolbar, topMenuItemId, subMenu);
	}

	@Override
	protected void setMenuItemIcon(Context context) {

		// Without an icon nothing is drawn and the item keeps its previous icon.
		if(iconRes > 0) {
			final int BG_COLOR = Color.WHITE;
			// Blending onto white flattens transparency: a half-transparent pure red (alpha 128)
			// becomes an opaque color of about (255, 127, 127).
			int tintColor = getOverlayColor(BG_COLOR, color);

			float colorIntensity = DH.getColorIntensity(tintColor);
			if (colorIntensity > 0.9F) {
				// darken very light colors a little so the marker stays visible
				float darkenAlpha = (colorIntensity - 0.9F) / (1 - 0.9F) * 20;
				tintColor = getOverlayColor(tintColor, Color.argb((int) darkenAlpha, 0, 0, 0));
			}
			Drawable overlayDrawable = DH.tintDrawable(ContextCompat.getDrawable(context, R.drawable.ic_selected_black_30dp), tintColor);

			// Colors above intensity 0.8 get the theme dropdown tint on the icon; all others get
			// white.
			Drawable colorDrawable = DH.getTintedDrawable(context, iconRes, colorIntensity > 0.8F ? AttributesResolver.resolveAttrColor(context, R.attr.drawableTintMenuDropdown) : Color.WHITE);

			Drawable finalDrawable = DH.getCombinedDrawable(context, overlayDrawable, colorDrawable);

			// The color can change before the item is created. The drawable is then built but
			// applied only once menuItem exists.
			if(menuItem != null)
				menuItem.setIcon(finalDrawable);
		}
	}

	/**
	 * Source-over compositing of colorFg onto colorBg, with channels scaled to 0..1. An opaque
	 * foreground comes back unchanged with alpha 255. If both colors are fully transparent, A is
	 * 0, every division yields NaN, and the int casts turn the result into 0.
	 */
	private static int getOverlayColor(int colorBg, int colorFg) {
		float aBg = Color.alpha(colorBg) / 255.0f;
		float rBg = Color.red(colorBg) / 255.0f;
		float gBg = Color.green(colorBg) / 255.0f;
		float bBg = Color.blue(colorBg) / 255.0f;

		float aFg = Color.alpha(colorFg) / 255.0f;
		float rFg = Color.red(colorFg) / 255.0f;
		float gFg = Color.green(colorFg) / 255.0f;
		float bFg = Color.blue(colorFg) / 255.0f;

		float A = 1 - (1 - aBg) * (1 - aFg);
		float R = rFg * aFg / A + rBg * aBg * (1 - aFg) / A;
		float G = gFg * aFg / A + gBg * aBg * (1 - aFg) / A;
		float B = bFg * aFg / A + bBg * aBg * (1 - aFg) / A;

		return Color.argb((int) (A * 255), (int) (R * 255), (int) (G * 255), (int) (B * 255));
	}

	protected void onColorChaged(boolean isActionUp) {
		if(onColorChangedListener != null)
			onColorChangedListener.onChanged(color, isActionUp);
	}

	public int getColor() {
		return color;
	}

	/**
	 * Redraws the icon without notifying onColorChangedListener.
	 */
	public void setColor(Context context, @ColorInt int color) {
		this.color = color;
		setMenuItemIcon(context);
	}

	/**
	 * The listener runs on the calling thread before the redraw. The icon is then rebuilt on the
	 * UI thread using the stored context field, not the activity argument.
	 */
	public void setColor(final Activity activity, @ColorInt int color, final boolean isClick) {
		this.color = color;
		onColorChaged(!isClick);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setMenuItemIcon(context);
			}
		});
	}
}
