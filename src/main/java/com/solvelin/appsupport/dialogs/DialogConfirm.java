/*
 * Yes/No and OK/Cancel confirmation dialogs. Every overload ends in the six-argument show, which
 * reports true for the positive button and false for the negative button or cancellation, and
 * shows nothing while the activity is finishing.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.runnables.Runnable1;

public class DialogConfirm {

	/**
	 * onOkListener runs only on Yes; No and cancel do nothing.
	 */
	public static void show(final Activity activity, CharSequence title, CharSequence message, final Runnable onOkListener) {
		show(activity, title, message,
				activity.getResources().getString(R.string.t_Yes),
				activity.getResources().getString(R.string.t_No)
				, new Runnable1<Boolean>() {
					@Override
					public void run(Boolean status) {
						if (status)
							onOkListener.run();
					}
				});
	}

	/**
	 * Same as the Runnable form of show, but labelled OK and Cancel.
	 */
	public static void showOkCancel(final Activity activity, CharSequence title, CharSequence message, final Runnable onOkListener) {
		show(activity, title, message,
				activity.getResources().getString(R.string.t_Ok),
				activity.getResources().getString(R.string.t_Cancel)
				, new Runnable1<Boolean>() {
					@Override
					public void run(Boolean status) {
						if (status)
							onOkListener.run();
					}
				});
	}

	public static void show(final Activity activity, CharSequence title, CharSequence text, final Runnable1<Boolean> onConfirmListener) {
		show(activity, title, text,
				activity.getResources().getString(R.string.t_Yes),
				activity.getResources().getString(R.string.t_No),
				onConfirmListener);
	}

	public static void show(Activity activity, CharSequence title, CharSequence message, CharSequence positiveBtnText, CharSequence negativeBtnText, final Runnable1<Boolean> onConfirmListener) {
		// A finishing activity gets no dialog, so the listener is never called in that case.
		if (activity.isFinishing())
			return;

		AlertDialog.Builder builder = new ExtAlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onConfirmListener.run(true);
			}
		});
		builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onConfirmListener.run(false);
			}
		});
		// Back press or cancellation counts as a refusal, the same as the negative button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onConfirmListener.run(false);
			}
		});
		AlertDialog alert = builder.create();

		alert.show();
	}
}
