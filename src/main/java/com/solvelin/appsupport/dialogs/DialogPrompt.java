/*
 * Shows a single-field input dialog and passes the trimmed text to a confirm function, which
 * decides whether the dialog closes. The overloads narrow down to the full show. The boolean form
 * maps to a decimal number input type. The short form supplies the t_Ok and t_Cancel labels with
 * no hint, no extra texts and no cancel callback. The positive button's handler is attached after
 * show(), so a confirm function returning false keeps the dialog open. The negative button and a
 * cancel both run onCancelListener when it is given.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.appsupport.runnables.Function1;

public class DialogPrompt {
	public static void show(Activity activity, String title, String initialText, boolean numberDecimal, Function1<Boolean, String> onConfirmFunc) {
		// The cast selects the Context overload, so both entry points behave identically.
		show((Context) activity, title, initialText, numberDecimal, onConfirmFunc);
	}
	public static void show(Context context, String title, String initialText, boolean numberDecimal, Function1<Boolean, String> onConfirmFunc) {
		// numberDecimal=false yields input type 0, which the full show treats as keeping the
		// layout's own input type.
		show(context, title, initialText, numberDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : 0, onConfirmFunc);
	}

	public static void show(Context context, String title, String initialText, int newTypes, Function1<Boolean, String> onConfirmFunc) {
		show(context, title, null, initialText, newTypes, null, null, context.getString(R.string.t_Ok), context.getString(R.string.t_Cancel), onConfirmFunc, null);
	}

	public static void show(Context context,
	                        String title,
	                        String hint,
	                        String initialText,
	                        int newTypes,
	                        String upText,
	                        String belowText,
	                        String positiveButtonText,
	                        String negativeButtonText,
	                        Function1<Boolean, String> onConfirmFunc, final Runnable onCancelListener) {

		// Fails at once, because a null function would otherwise only surface when the user taps
		// confirm.
		if(onConfirmFunc == null)
			throw new Error("onConfirmFunc=" + onConfirmFunc);
		AlertDialog.Builder b = new ExtAlertDialog.Builder(context);
		// The dialog_input layout must contain an EditText with id input_value. It is the only
		// field read back.
		final LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
		final EditText valueEditText = (EditText) dialogView.findViewById(R.id.input_value);
		b.setTitle(title);

		if(initialText != null)
			valueEditText.setText(initialText);
		if(hint != null)
			valueEditText.setHint(hint);

		// Only positive values are applied, and 0 keeps the inflated field's type. When the
		// multi-line flag is present, setSingleLine(false) is called explicitly so the field
		// accepts several lines.
		if(newTypes > 0) {
			valueEditText.setInputType(newTypes);
			if(MH.containsBit(newTypes, InputType.TYPE_TEXT_FLAG_MULTI_LINE))
				valueEditText.setSingleLine(false);
		}

		int px8 = AH.px(8);
		int px4 = AH.px(4);

		// upText is inserted at index 0, above the input, while belowText is appended after it.
		if(upText != null) {
			TextView tv = new TextView(context);
			tv.setText(upText);
			tv.setPadding(px8, px4, px8, px4);
			dialogView.addView(tv, 0);
		}

		if(belowText != null) {
			TextView tv = new TextView(context);
			tv.setText(belowText);
			tv.setPadding(px8, px4, px8, px4);

			dialogView.addView(tv);
		}

		b.setView(dialogView);
		// A null listener still creates the button. Its real handler is attached after show().
		b.setPositiveButton(positiveButtonText, null);
		b.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
				                    if(onCancelListener != null)
					                    onCancelListener.run();
			                    }
		                    }
		);
		// Registered only when a callback exists, so with no onCancelListener a back-press just
		// closes the dialog.
		if(onCancelListener != null)
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(onCancelListener != null)
						onCancelListener.run();
				}
			});


		final AlertDialog alertDialog = b.create();

		// Requests the soft keyboard to be visible when the dialog window appears.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alertDialog.show();

		// Set after show() so the dialog is only dismissed when the confirm function allows it
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Example: input "  12.5 " reaches the function as "12.5". Returning Boolean.FALSE
				// leaves the dialog showing, while null or TRUE dismisses it.
				Boolean confirm = onConfirmFunc.run(valueEditText.getText().toString().trim());
				if(confirm == null || confirm)
					alertDialog.dismiss();
			}
		});
	}
}
