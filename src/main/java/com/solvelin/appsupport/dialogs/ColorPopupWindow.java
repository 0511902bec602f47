/*
 * Shows a focusable popup whose only content is a ColorSelectorView seeded with the given color,
 * title and optional image, with both sides set from AH.px(context, 250f); each color change goes
 * straight to the listener passed in, and getListView returns that selector view rather than a
 * list.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import de.devmil.common.ui.color.ColorSelectorView;

public class ColorPopupWindow extends PopupWindow {

	View content;

	public ColorPopupWindow(@NonNull Context context, @NonNull String title, @ColorInt int defColor, @Nullable Bitmap image, @Nullable ColorSelectorView.OnColorChangedListener onColorChangedListener) {
		// Passes listPopupWindowStyle as the default style attribute, so the popup's background
		// and look come from that theme attribute.
		super(context, null, R.attr.listPopupWindowStyle);

		setWidth(AH.px(context, 250f));
		setHeight(AH.px(context, 250f));
		// Focusable so the selector's controls receive input and the back key can dismiss the
		// popup.
		setFocusable(true);

		ColorSelectorView colorSelectorView = new ColorSelectorView(context, image);
		colorSelectorView.setColor(defColor);
		colorSelectorView.setOnColorChangedListener(onColorChangedListener);
		colorSelectorView.setTitle(title);

		content = colorSelectorView;
		setContentView(content);
	}

	public View getListView() {
		return content;
	}
}
