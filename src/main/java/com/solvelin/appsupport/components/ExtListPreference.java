/*
 * Extends the drop-down preference with custom rows that can show a color strip, a subtitle and a
 * radio indicator for the current value. Subtitles and colors are supplied from code as arrays
 * indexed like the entries. The row layout comes from the itemResource attribute, defaulting to
 * item_language. The adapter from createAdapter() renders collapsed and drop-down rows through one
 * shared method.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.DropDownPreference;

import com.solvelin.appsupport.R;

public class ExtListPreference extends DropDownPreference {

	private CharSequence[] mEntriesSubtitles;
	private int[] mEntriesColors;
	/**
	 * Layout inflated for every row; it must contain the title, subtitle and indicator ids, while
	 * the color layout is optional.
	 */
	private int itemResourceId;

	public ExtListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtListPreference);
		itemResourceId = a.getResourceId(R.styleable.ExtListPreference_itemResource, R.layout.item_language);
		a.recycle();
	}

	/**
	 * findIndexOfValue gives -1 when the value matches no entry, so then no row is shown as
	 * selected.
	 */
	public int getValueIndex() {
		return this.findIndexOfValue(this.getValue());
	}

	/**
	 * Read by position when rows are drawn, so the array must be at least as long as the entries;
	 * null entries hide that row's subtitle.
	 */
	public void setEntriesSubtitles(CharSequence[] subtitles) {
		this.mEntriesSubtitles = subtitles;
	}

	/**
	 * Same indexing rule as the subtitles; null hides the color strip on every row.
	 */
	public void setEntriesColors(int[] colors) {
		this.mEntriesColors = colors;
	}

	@Override protected ArrayAdapter createAdapter() {
		return new ArrayAdapter<String>(getContext(), R.layout.item_language) {

			class ViewHolder {
				LinearLayout colorLinearLayout;
				TextView title;
				TextView subTitle;
				RadioButton selectedIndicator;
			}

			ViewHolder holder;

			@Override public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				return _getView(position, convertView, parent);
			}

			@NonNull
			@Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				return _getView(position, convertView, parent);
			}

			// Recycled views carry their ViewHolder as a tag, so the findViewById lookups run only
			// when a view is inflated.
			private View _getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (convertView == null) {
					convertView = inflater.inflate(itemResourceId, parent, false);

					holder = new ViewHolder();
					holder.colorLinearLayout = (LinearLayout) convertView.findViewById(R.id.colorLinearLayout);
					holder.title = (TextView) convertView.findViewById(R.id.custom_list_view_row_text_view);
					holder.subTitle = (TextView) convertView.findViewById(R.id.custom_list_view_row_subtext_view);
					holder.selectedIndicator = (RadioButton) convertView.findViewById(R.id.custom_list_view_row_selected_indicator);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Layouts without the colorLinearLayout view are allowed; colors are then ignored.
				if (holder.colorLinearLayout != null) {
					if (mEntriesColors != null) {
						holder.colorLinearLayout.setVisibility(View.VISIBLE);
						holder.colorLinearLayout.setBackgroundColor(mEntriesColors[position]);
					} else {
						holder.colorLinearLayout.setVisibility(View.GONE);
					}
				}

				holder.title.setText(getEntries()[position]);
				if (mEntriesSubtitles != null) {
					holder.subTitle.setVisibility(mEntriesSubtitles[position] != null ? View.VISIBLE : View.GONE);
					holder.subTitle.setText(mEntriesSubtitles[position]);
				} else {
					holder.subTitle.setVisibility(View.GONE);
				}

				// Recomputed for each row, so the indicator follows value changes. The row at the
				// current index is both checked and enabled, and all others are unchecked and
				// disabled.
				int valueIndex = getValueIndex();
				holder.selectedIndicator.setEnabled(position == valueIndex);
				holder.selectedIndicator.setChecked(position == valueIndex);
				return convertView;
			}
		};
	}


}
