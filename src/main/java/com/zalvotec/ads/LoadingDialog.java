/*
 * Shows a non-cancelable loading screen, with or without the app icon layout, and a white progress
 * spinner that can be hidden from the start or later by setCanClose(). Back and Escape do nothing
 * until setCanClose(); after that, each key release runs the caller's close callback, which
 * decides whether to close.
 */
package com.zalvotec.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

class LoadingDialog extends Dialog {

	private ProgressBar loadingProgressView;
	private boolean canClose = false;

	LoadingDialog(Context context, int theme, boolean progressBarExpected, boolean showAppIcon, @NonNull final Runnable onCloseRequestedListener) {
		super(context, theme);
		setContentView(showAppIcon ? R.layout.dialog_loading_with_app_icon : R.layout.dialog_loading);
		// Because the dialog is not cancelable, Back cannot dismiss it directly, which leaves the
		// key listener to decide what a Back press does.
		setCancelable(false);

		loadingProgressView = findViewById(R.id.loading_progress);
		loadingProgressView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		if (!progressBarExpected)
			hideLoadingProgressView();

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back and Escape only request closing after setCanClose(), once per press (on key
				// up). Returning false leaves the key unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
						&& canClose && event.getAction() == KeyEvent.ACTION_UP)
					onCloseRequestedListener.run();
				return false;
			}
		});
	}

	/**
	 * Once set, closing cannot be turned off again.
	 */
	void setCanClose() {
		canClose = true;
		hideLoadingProgressView();
	}

	private void hideLoadingProgressView() {
		loadingProgressView.setVisibility(View.GONE);
	}

}
