/*
 * Shows a confirmation dialog with a message and a single checkbox below it. It reports both the
 * choice and the checkbox state to one listener: (true, checked) for the positive button, and
 * (false, checked) for the negative button or cancellation.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Runnable2;

public class DialogConfirmWithCheckbox {
	public static void show(Context context, CharSequence title, CharSequence message, CharSequence dontShowAgainText, CharSequence positiveBtnText, CharSequence negativeBtnText, final Runnable2<Boolean,Boolean> onConfirmListener) {
		AlertDialog.Builder builder = new ExtAlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		LinearLayout ll = new LinearLayout(context);
		int padding = AH.px(10f);
		ll.setPadding(padding, padding, padding, padding);
		final CheckBox cbDontShowAgain = new CheckBox(context);
		cbDontShowAgain.setText(dontShowAgainText);
		ll.addView(cbDontShowAgain);
		builder.setView(ll);

		builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onConfirmListener.run(true, cbDontShowAgain.isChecked());
			}
		});
		builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onConfirmListener.run(false, cbDontShowAgain.isChecked());
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling still reports the checkbox state, so a tick is passed on even when
				// the user backs out.
				onConfirmListener.run(false, cbDontShowAgain.isChecked());
			}
		});

		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
