/*
 * Lets the user pick one of the application's available locale languages and, optionally, one
 * region of it, then passes the chosen LanguageItem to a callback. Two spinners share state
 * through their backing lists: selecting a language rebuilds the region list, and picking a
 * specific region asks for confirmation through DialogConfirm. OK validates the choice and may
 * keep the dialog open, while cancelling passes null to the callback.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.adapter.LocalesAdapter;
import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.LG;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Runnable1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class DialogChooseLocale {

	/**
	 * @param onConfirmFunc receives the selected language, or null when cancelled
	 */
	public static void show(final BaseActivity activity, CharSequence title,
	                        final Function1<Boolean, LanguageItem> onConfirmFunc) {

		// Same dialog without an extra message.
		show(activity, title, null, onConfirmFunc);
	}

	/**
	 * @param onConfirmFunc receives the selected language, or null when cancelled
	 */
	public static void show(final BaseActivity activity, CharSequence title, String message,
	                        final Function1<Boolean, LanguageItem> onConfirmFunc) {
		// A missing callback fails fast with an Error.
		if (onConfirmFunc == null)
			throw new Error("onConfirmFunc=" + onConfirmFunc);

		AlertDialog.Builder builder = new ExtAlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		ViewGroup layout = (ViewGroup) factory.inflate(R.layout.dialog_locale, null);
		builder.setTitle(title);

		// An optional message is appended as a padded TextView after the layout's existing
		// children.
		if (message != null) {
			TextView tv = new TextView(activity);
			tv.setText(message);
			int padding = AH.px(12f);
			tv.setPadding(padding, padding, padding, padding);
			layout.addView(tv);
		}

		final Spinner languagesSpinner = (Spinner) layout.findViewById(R.id.languagesSpinner);
		final Spinner countriesSpinner = (Spinner) layout.findViewById(R.id.countriesSpinner);
		final ArrayList<LanguageItem> languageItems = new ArrayList<>();
		final ArrayList<LanguageItem> countriesItems = new ArrayList<>();
		LocalesAdapter languagesAdapter = new LocalesAdapter(activity, languageItems);
		final LocalesAdapter countriesAdapter = new LocalesAdapter(activity, countriesItems);
		final HashMap<String, BaseApplication.LocaleLanguage> localeLanguages = activity.app.availableLocaleLanguages;
		// Placeholder with a null code and sortPriority -100, so sorting puts it ahead of entries
		// with a larger priority and it becomes the initial selection.
		languageItems.add(new LanguageItem(null, "Select language", "Tap here to select", false, -100));
		for (BaseApplication.LocaleLanguage localeLanguage : localeLanguages.values())
			languageItems.add(new LanguageItem(localeLanguage.generalLocale));
		sort(languageItems);
		languagesSpinner.setAdapter(languagesAdapter);
		languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LanguageItem language = languageItems.get(position);
				// A null code marks the placeholder, so no region choice is offered.
				if (language.code == null) {
					countriesSpinner.setVisibility(View.GONE); // default item
				} else {
					countriesItems.clear();
					// The region list always restarts with an 'All regions' entry of priority
					// -100, which the position-0 checks below treat as the no-region choice.
					LanguageItem allRegionsItem = new LanguageItem(null, "All regions", "(optional)", false, -100);
					countriesItems.add(allRegionsItem);
					ArrayList<Locale> countriesLocales = localeLanguages.get(language.code).countriesLocales;
					// Regions are offered only when the language has more than one country locale;
					// with one or none the spinner is hidden and only 'All regions' remains, so OK
					// falls back to the language item.
					if (countriesLocales.size() > 1) {
						countriesSpinner.setVisibility(View.VISIBLE);
						for (Locale locale : countriesLocales)
							countriesItems.add(new LanguageItem(locale));
					} else {
						countriesSpinner.setVisibility(View.GONE);
					}
					sort(countriesItems);
					countriesAdapter.notifyDataSetChanged();
					countriesSpinner.setSelection(0); // reset when the language changes
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		countriesSpinner.setAdapter(countriesAdapter);
		countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is 'All regions'; any other pick asks for confirmation and reverts to
				// 0 if the user declines.
				if (position > 0) {
					DialogConfirm.show(activity, "Warning", "Translating a regional language before 'All regions' is completely translated, is not allowed. Are you sure you want to translate only for this region?", new Runnable1<Boolean>() {
						@Override
						public void run(Boolean status) {
							if (!status) countriesSpinner.setSelection(0);
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		builder.setView(layout);
		builder.setPositiveButton("Ok", null); // set by code
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		// Passes null to the callback when the dialog is cancelled, e.g. by back press; the Cancel
		// button's own listener does nothing.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onConfirmFunc.run(null);
			}
		});

		final AlertDialog dlg = builder.create();
		dlg.show();

		dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LanguageItem languageItem = (LanguageItem) languagesSpinner.getSelectedItem();
				if (languageItem.code != null) {
					// A region is used only when the selected region item has sortPriority 0; 'All
					// regions' has -100, so that case takes the language item.
					LanguageItem selectedLocale = ((LanguageItem) countriesSpinner.getSelectedItem()).sortPriority == 0
							? (LanguageItem) countriesSpinner.getSelectedItem() // use region
							: (LanguageItem) languagesSpinner.getSelectedItem(); // no region
					String code = selectedLocale.code;
					// A region item without a code is reported by toast and the dialog stays open.
					if (code == null) {
						activity.toast("Error processing regional language " + selectedLocale);
						return;
					} else if (code.equals(LG.DEFAULT_LANGUAGE)) {
						activity.toast("You can not choose English (All regions)");
						return;
					}
					// As in DialogChoose, a null or true result closes the dialog and false keeps
					// it open.
					Boolean result = onConfirmFunc.run(selectedLocale);
					if (result == null || result)
						dlg.dismiss();
				} else {
					activity.toast("Please select a language");
				}
			}
		});
	}

	/**
	 * Orders ascending by sortPriority, e.g. -100 before 0, then by title through case-sensitive
	 * String.compareTo.
	 */
	private static void sort(ArrayList<LanguageItem> languageItems) {
		Collections.sort(languageItems, new Comparator<LanguageItem>() {
			public int compare(LanguageItem first, LanguageItem second) {
				if (first.sortPriority != second.sortPriority)
					return first.sortPriority - second.sortPriority;
				return first.title.compareTo(second.title);
			}
		});
	}
}
