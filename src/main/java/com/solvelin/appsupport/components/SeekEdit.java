/*
 * Combines a seek bar and a numeric text field into one editor for a value between minValue and
 * maxValue, optionally shown in percent or on a logarithmic (geometric) scale. Callers set the
 * range, the percent mode and the listener, then call setData, which looks up the child views,
 * sizes the seek bar and installs the listeners; setValue does nothing before that. Dragging the
 * seek bar converts progress to a value, rewrites the text and notifies the listener. Editing the
 * text parses and clamps the input, then moves the seek bar. The ignoreChangeEvents flag keeps
 * programmatic updates from re-entering either listener.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.components.helper.EditTextParams;
import com.solvelin.appsupport.components.menu.listener.OnProgressChangedListener;
import com.solvelin.appsupport.dialogs.NumpadPopupWindow;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.MH;
import com.zalvotec.debug.D;

public class SeekEdit extends LinearLayout {

	protected static CharSequence getTextValue(double val, int decimalsCount, boolean showAsPercent) {
		// Percent mode shows a whole percent, truncated toward zero, so 0.259 shows as "25". The
		// value is first rounded to its four stored decimals, so 0.29 * 100 = 28.999... shows as "29".
		return String.valueOf(showAsPercent ? (int) (Math.round(val * 10000) / 100) : MH.toString(val));
	}

	public static interface OnChangedListener {
		public void onChanged(double val);
	}

	/**
	 * Percent values are stored as fractions with four decimals, which gives the seek bar 10^4 =
	 * 10000 steps over 0 to 1.
	 */
	static final int percentProgressAccuracy = 4;
	int decimalsCount, maxProgress;
	/**
	 * System.nanoTime of the last numpad popup, used to debounce touches in prepareEditText.
	 */
	long lastTimeShownNumpad = 0L;
	double currentValue, minValue, maxValue;
	Activity activity;
	OnChangedListener onChangedListener;
	boolean showAsPercent;
	/**
	 * Set while setValue writes the seek bar and the text, so both listeners skip the change and
	 * the value is neither parsed back nor reported.
	 */
	boolean ignoreChangeEvents = false;
	boolean geometricSeekbar = false;

	SeekBar sb;
	EditText et;
	TextView unit;

	public SeekEdit(Context context) {
		super(context);
		init(context);
	}

	public SeekEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SeekEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Only an Activity is accepted because the numpad popup, the keyboard helpers and the messages
	 * are given one. The inflated layout supplies the child views that setData later looks up.
	 */
	protected void init(Context context) {
		if (!(context instanceof Activity)) {
			throw new Error("Context must be an activity: context=" + context);
		}
		activity = (Activity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.seek_edit, null));
	}

	public double getValue() {
		return currentValue;
	}

	/**
	 * Updates both views without notifying the listener. Before setData the views are not yet
	 * found, so the call is ignored.
	 */
	public void setValue(double val) {
		if (sb == null) {
			return;
		}
		currentValue = val;
		ignoreChangeEvents = true;
		sb.setProgress(getProgressFromValue(val));
		et.setText(getTextValue(val, decimalsCount, showAsPercent));
		ignoreChangeEvents = false;
	}

	/**
	 * minValue, maxValue and showAsPercent must be set before this call, because the step count
	 * and the rounding are derived from them. An inputType of 0 falls back to plain numbers.
	 */
	public void setData(String label, int icon, final double defaultValue, int inputType, String unitText) {
		sb = (SeekBar) findViewById(R.id.menu_action_seek);
		et = (EditText) findViewById(R.id.menu_action_edit);
		unit = (TextView) findViewById(R.id.menu_action_unit);

		if (inputType == 0) {
			inputType = InputType.TYPE_CLASS_NUMBER;
		}
		et.setInputType(inputType);

		((TextView) findViewById(R.id.menu_action_text)).setText(label);
		((ImageView) findViewById(R.id.icon)).setImageResource(icon);

		// seekbar
		double maxSeekBarValue = showAsPercent ? 1 : maxValue - minValue;
		// Example: percent mode gives decimalsCount 4, a multiplier of 10000 and maxProgress
		// 10000, so each step is 0.0001, one hundredth of a percent.
		decimalsCount = showAsPercent ? percentProgressAccuracy : MH.getDecimalsCount(maxSeekBarValue);
		double progressMultiplier = (int) Math.pow(10, decimalsCount);
		maxProgress = (int) (progressMultiplier * maxSeekBarValue);
		sb.setMax(maxProgress);

		currentValue = MH.round(defaultValue, decimalsCount);

		sb.setProgress(getProgressFromValue(currentValue));
		et.setText(getTextValue(currentValue, decimalsCount, showAsPercent));
		unit.setText(unitText != null ? unitText : (showAsPercent ? "%" : "p"));

		// listeners

		sb.setOnSeekBarChangeListener(new OnProgressChangedListener() {
			@Override public void onChanged(int progress) {
				if (ignoreChangeEvents) {
					return;
				}
				onValueChanged(progress);
			}
		});
		// The text listener only moves the seek bar and does not call onChangedListener itself. On
		// input that fails to parse it shows a message and falls back to defaultValue.
		prepareEditText(activity, et, new EditTextParams.OnEditTextChangedListener() {
			@Override public void onTextChanged() {
				if (ignoreChangeEvents) {
					return;
				}
				try {
					if (!showAsPercent) {
						currentValue = MH.round(AH.parseEditFloat(et, (float) minValue, (float) maxValue), decimalsCount);
					} else {
						// In percent mode the user types percent units, so the bounds are scaled
						// by 100 and the result is divided back; entering 25 with a range of 0 to
						// 1 stores 0.25.
						float percentValueF = AH.parseEditFloat(et, (float) minValue * 100f, (float) maxValue * 100f);
						double percentValueD = percentValueF;
						double value = percentValueD / 100;
						currentValue = MH.round(value, decimalsCount);
					}
				} catch (Throwable ex) {
					AH.msg(activity, "Invalid line spacing value, please enter a value between " + getTextValue(minValue, decimalsCount, showAsPercent) + " and " + getTextValue(maxValue, decimalsCount, showAsPercent));
					currentValue = defaultValue;
				}
				int progress = getProgressFromValue(currentValue);
				sb.setProgress(progress);
			}
		});

	}

	/**
	 * Touches open a numpad popup instead of the system keyboard, and returning true consumes the
	 * touch so the field's default touch handling does not run. Losing focus commits the typed
	 * text through the given listener.
	 */
	public void prepareEditText(final Activity activity, final EditText editText, final EditTextParams.OnEditTextChangedListener onEditTextChangedListener) {
		AH.hideKeyboard(activity, editText);
		final EditTextParams targetParams = new EditTextParams(editText, onEditTextChangedListener);
		editText.setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				long nanoTime = System.nanoTime();
				// Touches within the interval from MH.nanoSec(1.0) of the last popup are ignored,
				// so the several events of one tap open only one numpad.
				if (nanoTime - lastTimeShownNumpad > MH.nanoSec(1.0)) {
					final EditText editText = (EditText) v;
					lastTimeShownNumpad = System.nanoTime();
					AH.requestFocusWithoutKeyboard(activity, v);
					editText.selectAll();
					int theme = ((BaseApplication) activity.getApplication()).settThemeResid;
					new NumpadPopupWindow(activity, null, theme, false).show(targetParams);
				}
				return true;
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				final EditText et = (EditText) v;
				// select all displayed text
				if (v.isFocused()) {
					et.selectAll();
					AH.hideKeyboard(activity, v);
				} else {
					onEditTextChangedListener.onTextChanged();
				}
			}
		});
	}

	/**
	 * Called from the seek bar listener; onChangedListener must be non-null by then.
	 */
	public void onValueChanged(int progress) {
		currentValue = getValueFromProgress(progress);
		CharSequence textValue = getTextValue(currentValue, decimalsCount, showAsPercent);
		et.setText(textValue);

		onChangedListener.onChanged(currentValue);
	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	public void setShowAsPercent(boolean showAsPercent) {
		this.showAsPercent = showAsPercent;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * sb exists only after setData, so this must be called after it. It re-places the thumb for
	 * the current value on the new scale.
	 */
	public void setGeometricSeekbar(boolean geometricSeekbar) {
		this.geometricSeekbar = geometricSeekbar;
		sb.setProgress(getProgressFromValue(currentValue));
	}

	private double getValueFromProgress(int progress) {
		double percent = progress / (double) maxProgress;
		if (geometricSeekbar) {
			double d = geometricMix(minValue, maxValue, percent);
			return MH.round(d, decimalsCount);
		} else {
			double d = MH.getPercentValue(percent, minValue, maxValue);
			return MH.round(d, decimalsCount);
		}
	}

	/**
	 * Geometric example: a range of 1 to 100 and a value of 10 give ln 10 / ln 100 = 0.5, so
	 * progress is half of maxProgress. A non-positive bound is only logged, and the logarithms are
	 * still computed.
	 */
	private int getProgressFromValue(double val) {
		double percent;
		if (geometricSeekbar) {
			if (minValue <= 0 || maxValue <= 0) {
				D.e("Invalid geometric range: " + minValue + " - " + maxValue);
			}
			percent = geometricUnmix(minValue, maxValue, val);
		} else {
			percent = MH.getValuePercent(val, minValue, maxValue);
		}
		return (int) Math.round(percent * maxProgress);
	}

	// x - start
	// y - end
	// a - location:0-1
	private double geometricMix(double x, double y, double a) {
		double lnX = Math.log(x);
		// Equals x * (y / x)^a; for x = 1, y = 100 and a = 0.5 it returns 10, the inverse of
		// geometricUnmix.
		return Math.pow(Math.E, lnX + a * (Math.log(y) - lnX));
	}

	// x - start
	// y - end
	// value - value in range; returns its location:0-1
	private double geometricUnmix(double x, double y, double value) {
		double lnX = Math.log(x);
		return (Math.log(value) - lnX) / (Math.log(y) - lnX);
	}

}
