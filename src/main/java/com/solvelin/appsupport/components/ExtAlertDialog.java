/*
 * Wraps AlertDialog so dismissal always runs on the activity's UI thread and errors while
 * dismissing are swallowed. Only unexpected ones are reported as a debug event. The nested Builder
 * presets title, message and a positive button that closes the dialog. createAndShow() builds and
 * shows the dialog on the UI thread, which the static showDialog helpers use.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public class ExtAlertDialog extends AlertDialog {
	/**
	 * Kept only so dismiss() can reach the activity's UI thread.
	 */
	Activity activity;

	public ExtAlertDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}


	@NonNull public static Builder showDialog(@NonNull Context context, @StringRes int message, @StringRes int title) {
		return new Builder(context, message, title).createAndShow();
	}

	@NonNull public static Builder showDialog(@NonNull Context context, @NonNull String message, @NonNull String title) {
		return new Builder(context, message, title).createAndShow();
	}

	@Override public void dismiss() {
		// runOnUiThread runs immediately when already on the UI thread and posts otherwise, so
		// dismiss() may return before the dialog is closed.
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				_dismissDialogSafeOnlyOnUI();
			}
		});
	}

	void _dismissDialogSafeOnlyOnUI() {
		try {
			super.dismiss();
		} catch(Throwable e) {
			// Dismissing after the window is gone throws IllegalArgumentException with this
			// message. That case is not reported, but like any other error it is printed and never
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
			// Resolves both strings from the context and uses the t_Ok string as the button label.
			this(context, context.getText(message), context.getText(title), context.getString(R.string.t_Ok));
		}

		public Builder(Context context, @NonNull CharSequence message, @NonNull CharSequence title) {
			this(context, message, title, context.getString(R.string.t_Ok));
		}

		public Builder(Context context, @NonNull CharSequence message, @NonNull CharSequence title, @NonNull CharSequence positiveButton) {
			super(context);
			setTitle(title);
			setMessage(message);
			// The positive button only closes the dialog; callers wanting more can override it or
			// use setOnDismissListener.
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
			return super.create();
		}

		public Builder createAndShow() {
			AH.runOnUiThread(new Runnable() {
				@Override public void run() {
					// Builder.super.create() calls the AlertDialog.Builder version directly. The
					// dialog is not returned, so callers keep only the builder.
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
