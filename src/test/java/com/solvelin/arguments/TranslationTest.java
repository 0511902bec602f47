/*
 * Runs the app's translation features from MainActivity through settings: adding a language with
 * the locale chooser, entering translations in TranslationActivity and seeing them in the app, and
 * sending and importing translations through a local TranslationServer. The server's address
 * reaches the app as a system property that is cleared afterwards. Helpers act on the latest alert
 * dialog and call idle after each tap; server calls finish on a background thread, so waitForToast
 * polls for the toast they show.
 */
package com.solvelin.arguments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.BasePreferenceFragment;
import com.solvelin.appsupport.activity.TranslationActivity;
import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.adapter.item.TranslationItem;
import com.solvelin.appsupport.components.ExtListPreference;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.LG;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import translationserver.TranslationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a language, translating the app, and sending and importing translations through
 * the translation server stand-in. Every path starts from settings, opened by the main screen's
 * navigation icon.
 */
public class TranslationTest extends AppTest {

	@Test
	public void addLanguageFromTheLocaleChooser() {
		MainActivity main = startAccepted();
		BasePreferenceFragment settings = (BasePreferenceFragment) openSettings(main).getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
		settings.findPreference("add_language").performClick();
		idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		Spinner languages = chooser.findViewById(R.id.languagesSpinner);
		Spinner regions = chooser.findViewById(R.id.countriesSpinner);
		// The region Spinner stays hidden until a language is chosen.
		assertEquals(View.GONE, regions.getVisibility());
		select(languages, "pt");
		assertEquals(View.VISIBLE, regions.getVisibility());
		select(regions, "pt_BR");
		// choosing a region asks first; yes keeps it
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(!chooser.isShowing());
		assertEquals("pt_BR", BaseApplication.getCurrentLanguage(settings.getActivity()));
		assertEquals("pt_BR", ((BaseActivity<?, ?, ?>) settings.getActivity()).app.settLanguage);
		// the new language's translation follows, after its terms
		assertEquals(settings.getString(R.string.t_Translation_terms), ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		// the region is now among the settings' languages, named by its locale
		ExtListPreference language = ((BasePreferenceFragment) openSettings(main).getSupportFragmentManager().findFragmentById(R.id.settingsFragment)).findPreference("sett_language");
		assertTrue(Arrays.asList(language.getEntryValues()).contains("pt_BR"));
		assertTrue(Arrays.asList(language.getEntries()).contains("Portuguese (Brazil)"));
		// The summary names the chosen language in that language itself.
		assertEquals("português (Brasil)", language.getSummary().toString());
	}

	@Test
	public void translationIsStoredAndShown() {
		MainActivity main = startAccepted();
		// German is set first, so entered translations are stored for de.
		main.app.setLanguageAndUpdateContext("de");
		TranslationActivity translation = openTranslation(main);
		ListView list = translation.findViewById(R.id.translationsListView);
		ArrayList<TranslationItem> english = LG.getEnglishTranslatableStrings(translation, false);
		// One row per English translatable string.
		assertEquals(english.size(), list.getAdapter().getCount());
		int row = translate(translation, "Add main argument", "Hauptargument hinzufügen");

		assertEquals("Hauptargument hinzufügen", ((TranslationItem) list.getAdapter().getItem(row)).foreignString);
		// The translation is stored in settings under a key built from language and resource name.
		assertEquals("Hauptargument hinzufügen", AH.getSettings(translation).getString(LG.getTranslationPreferenceKeyFromResourceName("de", "t_AddMainArgument"), null));
		// A new main screen shows the stored translation on its add button.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Hauptargument hinzufügen", ((Button) again.findViewById(R.id.addButton)).getText().toString());
		// the toolbar's title, the activity's label, is translated too
		translate(translation, "Settings", "Einstellungen");
		assertEquals("Einstellungen", openSettings(again).getSupportActionBar().getTitle());
	}

	@Test
	public void translationsGoToTheServerAndComeBackOnAnotherInstall() throws Exception {
		// Port 0 lets the server take a free port, whose address getBaseUrl gives.
		TranslationServer server = TranslationServer.start(0);
		System.setProperty("translation_server_url", server.getBaseUrl());
		try {
			MainActivity main = startAccepted();
			main.app.setLanguageAndUpdateContext("de");
			TranslationActivity translation = openTranslation(main);
			translate(translation, "Add main argument", "Hauptargument hinzufügen");
			translation.findViewById(R.id.sendButton).performClick();
			waitForToast("Your translations have also been sent to developers");

			// another install: no data, the start screen again, the same language
			AH.getSettings(main).edit().clear().commit();
			main = startAccepted();
			main.app.setLanguageAndUpdateContext("de");
			translation = openTranslation(main);
			String key = LG.getTranslationPreferenceKeyFromResourceName("de", "t_AddMainArgument");
			assertEquals(null, AH.getSettings(translation).getString(key, null));
			translation.findViewById(R.id.importButton).performClick();
			// The toast reports one imported translation.
			waitForToast(translation.getString(R.string.t_X_translations_imported, 1));
			assertEquals("Hauptargument hinzufügen", AH.getSettings(translation).getString(key, null));
		} finally {
			// Cleared and stopped in finally, so a failure leaves no server or property for later
			// tests.
			System.clearProperty("translation_server_url");
			server.stop();
		}
	}

	/** Settings' translation entry, its terms accepted */
	static TranslationActivity openTranslation(MainActivity main) {
		MainPreferenceActivity settings = openSettings(main);
		((BasePreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsFragment)).findPreference("translation").performClick();
		idle();
		// Accepts the translation terms, which starts TranslationActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return Robolectric.buildActivity(TranslationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Taps the row of the English text and enters the translation; returns the row */
	static int translate(TranslationActivity activity, String englishText, String translation) {
		ListView list = activity.findViewById(R.id.translationsListView);
		int row = 0;
		// Stops at the first row whose English text matches; with no bound, a missing text runs
		// past the adapter's end.
		while (!englishText.equals(((TranslationItem) list.getAdapter().getItem(row)).englishString))
			row++;
		list.performItemClick(null, row, row);
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.input_value)).setText(translation);
		// The prompt's positive button stores the translation.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return row;
	}

	static void select(Spinner spinner, String code) {
		// Picks the entry of that code; if none matches, the selection is left as it was.
		for (int i = 0; i < spinner.getCount(); i++)
			if (code.equals(((LanguageItem) spinner.getItemAtPosition(i)).code))
				spinner.setSelection(i);
		idle();
	}

	/** The tasks talk to the server on a background thread and answer with a toast */
	static void waitForToast(String text) throws InterruptedException {
		// Up to 200 waits of 50 ms, about ten seconds, with idle each time so a toast posted from
		// the background reaches the main looper.
		for (int i = 0; i < 200 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(50);
			idle();
		}
		// Fails with the latest toast's text if the expected one never came.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
