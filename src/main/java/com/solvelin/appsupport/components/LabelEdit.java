/*
 * Inflates label_edit into this row and keeps its edit field. A TextWatcher passes the full text
 * after each change to the listener, but only for changes the user makes. setData fills the label
 * and icon, sets an optional length limit, and sets the initial value through setValue.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;

/**
 * Row with an icon, a label and an edit field for one text value; the text analog of SeekEdit.
 */
public class LabelEdit extends LinearLayout {

	public static interface OnChangedListener {
		public void onChanged(String value);
	}

	OnChangedListener onChangedListener;
	/**
	 * This is true only while setValue is writing the text, and it makes afterTextChanged return
	 * early.
	 */
	boolean ignoreChangeEvents = false;

	EditText et;

	public LabelEdit(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.label_edit, this);
		// The edit field exists only after the inflate above; getValue, setValue and setData all
		// rely on et.
		et = (EditText) findViewById(R.id.menu_action_edit);
		et.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void afterTextChanged(Editable s) {
				// Changes made before a listener is set are dropped, not queued.
				if (ignoreChangeEvents || onChangedListener == null) {
					return;
				}
				onChangedListener.onChanged(s.toString());
			}
		});
	}

	public void setData(String label, int icon, String value, int maxLength) {
		((TextView) findViewById(R.id.menu_action_text)).setText(label);
		((ImageView) findViewById(R.id.icon)).setImageResource(icon);
		// A positive maxLength replaces the field's filters with one LengthFilter, so 20 caps the
		// text at 20 characters. Zero or a negative value leaves the filters as they are.
		if (maxLength > 0) {
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
		setValue(value);
	}

	public String getValue() {
		return et.getText().toString();
	}

	public void setValue(String value) {
		// A value set from code is not reported back to the listener.
		ignoreChangeEvents = true;
		et.setText(value);
		ignoreChangeEvents = false;
	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}
}
