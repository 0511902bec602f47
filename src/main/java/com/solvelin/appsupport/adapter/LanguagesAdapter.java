/*
 * Builds the drawer's language spinner from one Languages list: the spinner shows the titles,
 * while the codes are kept in a parallel array, so a selected position maps straight to its code.
 * It preselects the current language, then installs a listener that skips the first callback and,
 * once the activity is initialised, applies a newly picked code and reloads the settings.
 */
package com.solvelin.appsupport.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;

/**
 * The language spinner of the drawer: the app's languages, the current one selected; picking
 * another switches the app's language.
 */
public class LanguagesAdapter {

	public static void initLanguageSpinner(final BaseActivity activity, Spinner languageSpinner) {
		Languages languages = new Languages(activity.app);
		// Codes and titles come from the same sorted item list, so index i of one belongs to index
		// i of the other.
		final CharSequence[] codes = languages.getLanguagesCodes();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity,
				android.R.layout.simple_spinner_item, languages.getLanguagesTitles());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(adapter);

		String currentCode = BaseApplication.getCurrentLanguage(activity);
		// When no code equals the current language, setSelection is never called and the spinner
		// keeps its default position.
		for (int i = 0; i < codes.length; i++)
			if (codes[i].toString().equals(currentCode)) {
				languageSpinner.setSelection(i);
				break;
			}

		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// the first call comes from the initial selection, not from the user
			boolean firstCall = true;

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (firstCall)
					firstCall = false;
				else if (activity.isInitialised()) {
					String code = codes[position].toString();
					// Re-picking the language that is already set causes no context update and no
					// settings reload.
					if (!code.equals(activity.app.settLanguage)) {
						activity.app.setLanguageAndUpdateContext(code);
						activity.loadAndApplySettings();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
