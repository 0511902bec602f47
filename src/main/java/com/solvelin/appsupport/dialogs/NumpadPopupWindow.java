/*
 * On-screen keypad popup that types into the EditText of an EditTextParams target. show(target)
 * binds the target through setTarget and then places the popup above the field. Key handlers use
 * curET, so a target must be bound before any key is pressed. Digit, hex, dot and minus keys
 * append text, Clear empties the field and Del removes the last character. OK dismisses the popup
 * and notifies targetParams.onEditTextChangedListener. Rows with keys A–F are hidden unless
 * hexKeys is true at construction.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.EditTextParams;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;

public class NumpadPopupWindow extends PopupWindow {

    Context context;
    /** Target and target properties holder */
    EditTextParams targetParams = null;
    /**
     * The EditText receiving key presses. It is null until setTarget binds a target.
     */
    EditText curET = null;
    LinearLayout layout;
    /**
     * Fixed at construction. init reads it to hide the hex rows, and show uses it to raise the
     * popup further.
     */
    boolean hexKeys = false;

    public NumpadPopupWindow(Context context) {
        this(context, (AttributeSet) null);
    }

    public NumpadPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0, false);
    }

    public NumpadPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    public NumpadPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, boolean hexKeys) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before init(), because init decides from it whether the hex rows are
        // hidden.
        this.hexKeys = hexKeys;
        init(context);
    }

    void init(Context context) {
        D.w("");

        this.context = context;

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWindowLayoutMode(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        // Set Button listeners
        layout = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.dlg_numpad, null);
        // Digits and A–F share one handler that appends the button's own label, so the text shown
        // on each layout button is what gets typed.
        prepareNumButton((Button) layout.findViewById(R.id.num_0));
        prepareNumButton((Button) layout.findViewById(R.id.num_1));
        prepareNumButton((Button) layout.findViewById(R.id.num_2));
        prepareNumButton((Button) layout.findViewById(R.id.num_3));
        prepareNumButton((Button) layout.findViewById(R.id.num_4));
        prepareNumButton((Button) layout.findViewById(R.id.num_5));
        prepareNumButton((Button) layout.findViewById(R.id.num_6));
        prepareNumButton((Button) layout.findViewById(R.id.num_7));
        prepareNumButton((Button) layout.findViewById(R.id.num_8));
        prepareNumButton((Button) layout.findViewById(R.id.num_9));
        prepareNumButton((Button) layout.findViewById(R.id.num_A));
        prepareNumButton((Button) layout.findViewById(R.id.num_B));
        prepareNumButton((Button) layout.findViewById(R.id.num_C));
        prepareNumButton((Button) layout.findViewById(R.id.num_D));
        prepareNumButton((Button) layout.findViewById(R.id.num_E));
        prepareNumButton((Button) layout.findViewById(R.id.num_F));
        layout.findViewById(R.id.num_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        layout.findViewById(R.id.num_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curET.setText("");
            }
        });
        layout.findViewById(R.id.num_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If text is selected, the whole field is wiped first. Otherwise the last
                // character is removed, not the one at the cursor, so "123" becomes "12", and the
                // cursor moves to the end.
                num_delSelected();
                Editable text = curET.getText();
                if (text.length() > 0) {
                    curET.setText(text.subSequence(0, text.length() - 1));
                    curET.setSelection(curET.getText().length());
                }
            }
        });
        layout.findViewById(R.id.num_dot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num_delSelected();
                // Dot and minus always append at the end. Whether they are enabled is decided in
                // setTarget.
                curET.append(".");
            }
        });
        layout.findViewById(R.id.num_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num_delSelected();
                curET.append("-");
            }
        });
        // Without hex keys, the num_line_A and num_line_D rows are set to GONE, which shrinks the
        // pad.
        if (!hexKeys) {
            layout.findViewById(R.id.num_line_A).setVisibility(View.GONE);
            layout.findViewById(R.id.num_line_D).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.num_main).setBackgroundResource(R.drawable.abc_popup_background_mtrl_mult);

        D.w("v=" + layout);

        setContentView(layout);
    }

    private void close() {
        D.i("");
        dismiss();
        // The listener runs after dismiss, once the target holds its final text. This depends on
        // setTarget having run.
        targetParams.onEditTextChangedListener.onTextChanged();
    }

    void prepareNumButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num_delSelected();
                Button clicked = (Button) view;
                curET.append(clicked.getText());
                curET.setSelection(curET.getText().length());
            }
        });
    }

    /**
     * Any non-empty selection clears the entire field, not just the selected range. For example,
     * selecting "23" in "123" and pressing 4 gives "4".
     */
    void num_delSelected() {
        if (curET.getSelectionEnd() > curET.getSelectionStart()) {
            curET.setText("");
        }
    }

    public void setTarget(EditTextParams target) {
        // A null target is ignored and the previous binding stays.
        if(target == null)
            return;
        this.targetParams = target;
        curET = targetParams.et;
        // The class bits are masked to test for a number field, then the sign and decimal flags
        // are checked. Non-number fields keep both keys enabled. Example:
        // TYPE_CLASS_NUMBER|TYPE_NUMBER_FLAG_DECIMAL enables the dot and disables the minus.
        boolean isNumber = (curET.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
        boolean allowsSign = (curET.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED) != 0;
        boolean allowsDecimal = (curET.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0;
        layout.findViewById(R.id.num_minus).setEnabled(!isNumber || allowsSign);
        layout.findViewById(R.id.num_dot).setEnabled(!isNumber || allowsDecimal);
    }

    public void show(EditTextParams target) {
        if(target == null)
            return;
        setTarget(target);
        if (curET == null)
            throw new Error("invalid curET=" + curET);

        View targetView = target.et;
        int location[] = new int[2];
        curET.getLocationOnScreen(location);
        int cx, cy;
        // cx aligns the popup relative to the field's right edge, and cy lifts it above the
        // field's top. Example: a field at screen x=500 with width 300, where
        // AH.pxFromDp(context,224) is 448, gives cx=352. With hex rows, cy is lowered by a further
        // AH.pxFromDp(context, 112).
        cx = location[0] + targetView.getWidth() - AH.pxFromDp(context,224);
        cy = location[1] - AH.pxFromDp(context, 230);
        if (hexKeys)
            cy -= AH.pxFromDp(context, 112);
        // context must be an Activity here. Coordinates are absolute from the top-left of its
        // decor view.
        showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.TOP | Gravity.LEFT, cx, cy);
    }

}
