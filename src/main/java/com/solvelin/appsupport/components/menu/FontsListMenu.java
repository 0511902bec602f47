/*
 * Offers a popup list of fonts, device font families first and then the files found under the
 * assets "fonts" folder, and reports the picked FontInfo through OnChangedListener.
 * getFontInfosList loads that list once and caches it in fontInfoList. getFontNamesList refills
 * the parallel name list that backs the adapter, so position i means the same font in both lists.
 * Each time the popup opens, getAdapter chooses the first selection from defaultValue, sizes the
 * popup and builds rows that show either previewText drawn in each font or the font names; a long
 * tap switches between the two.
 */
package com.solvelin.appsupport.components.menu;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.components.helper.FontInfo;
import com.solvelin.appsupport.dialogs.ListPopupWindow;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.util.ArrayList;
import java.util.List;

public class FontsListMenu extends ListMenu {

	private static int TAG_FONT_NAME_INDEX = 1;

	/**
	 * Passed to FontInfo as device families; they head the list in this order, before any asset
	 * fonts.
	 */
	public static String[] DEVICE_FONT_FAMILIES = new String[] {"cursive", "serif", "serif-monospace",
			"monospace", "sans-serif-smallcaps", "sans-serif-condensed-light", "sans-serif-condensed",
			"sans-serif-thin", "sans-serif-light", "sans-serif-medium", "sans-serif",
			"sans-serif-black"};

	/**
	 * Flipped by a long tap; even when true, previews show only if isPreviewTextOn also finds
	 * previewText non-blank.
	 */
	private boolean previewTextOn = true;
	private String previewText;

	/**
	 * Looked up in fontNamesList for the first selection; a name not in the list falls back to
	 * index 0.
	 */
	String defaultValue;

	@Nullable
	List<FontInfo> fontInfoList;
	/**
	 * Backing list of the adapter and aligned with fontInfoList by position, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private transient List<String> fontNamesList = new ArrayList<>();
	@Nullable
	private transient ArrayAdapter<?> fontListAdapter;
	/**
	 * Compared by reference in each row, which matches because fontInfoList is built once and
	 * reused.
	 */
	FontInfo selectedFontInfo;

	public FontsListMenu(final String title, int iconRes, String defaultValue,
			String previewText,
			OnMenuItemCreatedListener onMenuItemCreatedListener,
			final OnChangedListener onChangedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.previewText = previewText;
		this.defaultValue = defaultValue;

		// Called on every tap of the menu item, so a fresh adapter is built each time the popup
		// opens.
		onListCreateListener = new OnCreateListListener() {
			@Override
			public ArrayAdapter<?> getAdapter(final ListPopupWindow lpw) {

				final AdapterView.OnItemSelectedListener onItemSelectedListener =
						new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> parent, View view, int position, long id) {

						// position indexes fontInfoList directly because the names were copied
						// from it in the same order.
						selectedFontInfo = fontInfoList.get(position);
						onChangedListener.OnChanged(selectedFontInfo);
						lpw.dismiss();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				};

				// init selectedFontInfo
				getFontNamesList();
				// Only the first opening chooses from defaultValue; later openings keep the last
				// pick. E.g. "serif" gives index 1, while an unknown name gives -1, replaced by 0
				// ("cursive").
				if(selectedFontInfo == null) {
					int selectedIndex = getFontNamesList().indexOf(defaultValue);
					if(selectedIndex == -1)
						selectedIndex = 0;
					D.w("selectedIndex=" + selectedIndex);
					selectedFontInfo = fontInfoList.get(selectedIndex);
				}
				// Sized before the adapter exists, from the preview state and the names just
				// refilled.
				updatePopupWidth(lpw);

				fontListAdapter = new ArrayAdapter<String>(context, android.R
						.layout.simple_list_item_multiple_choice, fontNamesList) {

					@NonNull
					@Override
					public View getView(final int position, View convertView,
							@NonNull final ViewGroup parent) {
						final CheckedTextView textView = (CheckedTextView) super.getView(
								position, convertView, parent);

						FontInfo fontInfo = getFontInfosList().get(position);
						final String fontName = fontInfo.getName();
						// Click handling is set on the row view itself; the popup is closed inside
						// onItemSelected.
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onItemSelectedListener.onItemSelected(null, textView, position, 0);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// toggle preview
								previewTextOn = !previewTextOn;
								// Redraws every row so all of them switch together; the popup
								// width is not recomputed here.
								notifyDataSetChanged();
								return true;
							}
						});

						// The tag holds the font last applied to this recycled view, so a typeface
						// is loaded only when the row now shows a different font.
						if(!fontName.equals(textView.getTag())) {
							Typeface typeface = fontInfo.tryGetTypeface();
							textView.setTypeface(typeface);
						}
						textView.setTag(fontName);

						if(isPreviewTextOn()) {
							textView.setText(previewText);
							textView.setMaxLines(3);
						} else {
							textView.setText(fontName);
							textView.setMaxLines(1);
						}
						textView.setChecked(fontInfo == selectedFontInfo);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						return textView;
					}
				};
				AH.msg(context, "Long-tap to see the fonts names");
				return fontListAdapter;
			}
		};
	}

	/**
	 * Width is 15 per character of the longest shown text plus 80, capped at 260 before AH.px.
	 * E.g. names mode with "sans-serif-condensed-light" (26 chars) gives 26*15+80 = 470, capped to
	 * 260; a 10-char preview gives 230.
	 */
	private void updatePopupWidth(ListPopupWindow lpw) {
		int maxLength;
		if(isPreviewTextOn()) {
			maxLength = previewText.length();
		} else {
			maxLength = 0;
			for(String fontName : fontNamesList) {
				int fontNameLength = fontName.length();
				if(fontNameLength > maxLength)
					maxLength = fontNameLength;
			}
		}
		int pixels = maxLength * 15 + 80;
		lpw.setWidth(AH.px(context, Math.min(pixels, 260)));
	}

	protected boolean isPreviewTextOn() {
		return previewTextOn && !Str.isWhitespace(previewText);
	}

	public void setPreviewText(String previewText_) {
		previewText = previewText_;
	}

	/**
	 * Also forces getFontInfosList to load, so callers can rely on fontInfoList afterwards.
	 */
	private List<String> getFontNamesList() {
		fontNamesList.clear();
		for(FontInfo fontInfo : getFontInfosList())
			fontNamesList.add(fontInfo.getName());
		return fontNamesList;
	}

	/**
	 * Needs context set. Each asset file is named by cutting at its last dot, e.g. "MyFont.ttf"
	 * becomes "MyFont"; a name without a dot, or any failure while listing, ends the asset scan
	 * but keeps the fonts already added.
	 */
	public List<FontInfo> getFontInfosList() {
		if(fontInfoList == null) {
			AssetManager assets = context.getAssets();

			fontInfoList = new ArrayList<>();
			for(String deviceFontFamily : DEVICE_FONT_FAMILIES)
				fontInfoList.add(new FontInfo(assets, deviceFontFamily, null, true));

			try {
				String[] files = assets.list("fonts");
				for(String file : files) {
					String fontName = file.substring(0, file.lastIndexOf("."));
					D.w("file=" + file);
					fontInfoList.add(new FontInfo(assets, fontName, file));
				}
			} catch(Throwable ignore) {
			}
		}
		return fontInfoList;
	}

	public interface OnChangedListener {
		void OnChanged(FontInfo fontInfo);
	}
}
