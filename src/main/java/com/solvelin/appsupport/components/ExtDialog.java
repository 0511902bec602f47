/*
 * Provides a Dialog whose dismiss runs on the UI thread through AH.runOnUI and swallows dismissal
 * errors. Unlike the alert dialog variant, it needs only a Context, not an Activity. Its Builder
 * sets title, message and an OK button that closes the dialog, and createAndShow() creates and
 * shows the dialog on the UI thread. The dialog shown by Builder is a plain AlertDialog, so the
 * dismiss override here applies only to ExtDialog instances created directly.
 */
package com.solvelin.appsupport.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public class ExtDialog extends Dialog {

	public ExtDialog(Context context) {
		super(context);
	}

	public ExtDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@NonNull public static Builder showDialog(@NonNull Context context, @StringRes int message, @StringRes int title) {
		return new Builder(context, message, title).createAndShow();
	}

	@NonNull public static Builder showDialog(@NonNull Context context, @NonNull String message, @NonNull String title) {
		return new Builder(context, message, title).createAndShow();
	}

	@Override public void dismiss() {
		// Routing through AH.runOnUI lets dismiss() be called from any thread; the close itself
		// happens in _dismissDialogSafeOnlyOnUI.
		AH.runOnUI(new Runnable() {
			@Override public void run() {
				_dismissDialogSafeOnlyOnUI();
			}
		});
	}

	void _dismissDialogSafeOnlyOnUI() {
		try {
			super.dismiss();
		} catch(Throwable e) {
			// A "not attached to window manager" IllegalArgumentException is silenced from
			// analytics. Every other throwable is sent as a debug event, and all are printed, not
			// rethrown.
			boolean isAndroidBug = e instanceof IllegalArgumentException
									&& e.getMessage() != null
									&& e.getMessage().contains("not attached to window manager");
			if(!isAndroidBug)
				A.sendDebugEvent("ExtAlertDialog._dismissDialogSafeOnlyOnUI()", "e=" + D.getExceptionInfo(e));
			e.printStackTrace();
		}
	}

	public static class Builder extends AlertDialog.Builder {

		public Builder(@NonNull Context context, @StyleRes int themeResId) {
			super(context, themeResId);
		}

		public Builder(@NonNull Context context) {
			super(context);
		}

		public Builder(@NonNull Context context, @StringRes int message, @StringRes int title) {
			// Message and title ids are resolved immediately, so invalid ids throw here rather
			// than when shown.
			this(context, context.getText(message), context.getText(title), context.getString(R.string.t_Ok));
		}

		public Builder(Context context, @NonNull CharSequence message, @NonNull CharSequence title) {
			this(context, message, title, context.getString(R.string.t_Ok));
		}

		public Builder(Context context, @NonNull CharSequence message, @NonNull CharSequence title, @NonNull CharSequence positiveButton) {
			super(context);
			setTitle(title);
			setMessage(message);
			// Tapping OK only dismisses; no other action is attached.
			setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}


		/**
		 * @deprecated use {@link #createAndShow()} instead.
		 */
		@Deprecated @NonNull @Override public AlertDialog create() {
			// Still usable but returns an unshown dialog, and the caller must be on the UI thread.
			return super.create();
		}

		public Builder createAndShow() {
			AH.runOnUI(new Runnable() {
				@Override public void run() {
					// Calls the AlertDialog.Builder create on the UI thread and shows the result
					// at once. Returning this allows further chaining, but the dialog itself is
					// not exposed.
					Builder.super.create().show();
				}
			});
			return this;
		}

		@Override public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
			super.setOnDismissListener(onDismissListener);
			return this;
		}
	}

}
