/*
 * Builder for confirmation dialogs whose subclasses handle every button in one onButtonClick
 * method, which receives the clicked button's label, or null on cancel. show() installs the
 * buttons with null listeners, creates and shows the dialog, then replaces each button's click
 * handler so the dialog closes only when onButtonClick returns false. buttons() must be called
 * before show() to take effect; unset positive and negative labels fall back to Yes and No.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.R;
import com.zalvotec.analytics.A;

/**
 * Intercept button click
 */
public abstract class DialogConfirmBuilder extends AlertDialog.Builder {
    /**
     * Read by show(): a null positive or negative label means the default text, and a null neutral
     * label means no neutral button.
     */
    protected CharSequence negativeText, neutralText, positiveText;

    // setTitle, setMessage
    public DialogConfirmBuilder(@NonNull Context context, @NonNull CharSequence title, @NonNull CharSequence message) {
        super(context);

        setTitle(title);
        setMessage(message);
    }

    public DialogConfirmBuilder(@NonNull Context context, @NonNull CharSequence title, @NonNull View view) {
        super(context);

        setTitle(title);
        setView(view);
    }

    /**
     * Leaves neutralText as it was, which is null unless the three-label form set it earlier.
     */
    public DialogConfirmBuilder buttons(CharSequence negativeText, CharSequence positiveText) {
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        return this;
    }

    public DialogConfirmBuilder buttons(@NonNull CharSequence negativeText, @Nullable CharSequence neutralText, @NonNull CharSequence positiveText) {
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        this.positiveText = positiveText;
        return this;
    }

    @Override
    public AlertDialog show() {
        setPositiveButton(positiveText != null ? positiveText : getString(R.string.t_Yes, "Yes"), null);
        if (neutralText != null)
            setNeutralButton(neutralText, null);
        setNegativeButton(negativeText != null ? negativeText : getString(R.string.t_No, "No"), null);
        // Cancel reports null to onButtonClick; the return value is ignored because the dialog is
        // already closing.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onButtonClick(null);
            }
        });

        AlertDialog dlg = create();
        dlg.show();

        // Handlers can only be replaced after show(), since getButton returns buttons only then.
        _setButtonEvent(dlg, DialogInterface.BUTTON_NEGATIVE);
        if (neutralText != null)
            _setButtonEvent(dlg, DialogInterface.BUTTON_NEUTRAL);
        _setButtonEvent(dlg, DialogInterface.BUTTON_POSITIVE);

        return dlg;
    }

    /**
     * Returns defFallback only when getString throws NoSuchMethodError, after passing the error
     * message to A.sendDebugEvent.
     */
    protected String getString(int resId, String defFallback) {
        Context ctx = getContext();
        try {
            return ctx.getResources().getString(resId);
        } catch (NoSuchMethodError nsme) {
            A.sendDebugEvent("DialogConfirmBuilder.getString() NoSuchMethodError", "nsme=" + nsme.getMessage());
            return defFallback;
        }
    }

    protected void _setButtonEvent(final AlertDialog dlg, int which) {
        dlg.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read from the clicked button, so subclasses compare it with the
                // texts given to buttons() or with the defaults.
                Button b = (Button) v;
                Boolean result = onButtonClick(b.getText());
                if (result == null || !result)
                    dlg.dismiss();
            }
        });
    }

    /**
     * @param buttonText text of the clicked button, or null when the dialog was cancelled
     * @return true to keep the dialog open
     */
    abstract public boolean onButtonClick(@Nullable CharSequence buttonText);
}
