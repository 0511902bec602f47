/*
 * Drives the settings screen the way a user reaches it: MainActivity is built as a returning user,
 * its navigation icon starts MainPreferenceActivity, and that intent builds the settings
 * controller. Both controllers stay in fields so a test can bring the main screen back after a
 * change and check that the theme or language carried over. Preferences are found by key in the
 * settings fragment and clicked; list preferences are changed through the Spinner in their row, so
 * the same code runs as for a tap. Results are read from dialogs, toasts and the intents the
 * screen starts.
 */
package com.solvelin.arguments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BasePreferenceFragment;
import com.solvelin.appsupport.components.ExtListPreference;
import com.solvelin.appsupport.helper.AH;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened as a user does: from the main screen's navigation icon.
 */
public class SettingsTest extends AppTest {
	/**
	 * Paused and stopped while settings show; tests restart it to see changes applied.
	 */
	ActivityController<MainActivity> main;
	ActivityController<MainPreferenceActivity> settings;

	@Test
	public void settingsOpenAndUpClosesThem() {
		openSettings();
		assertEquals("Settings", settings.get().getSupportActionBar().getTitle());
		// The version entry is among the preferences the fragment shows.
		assertNotNull(fragment().findPreference("version"));
		// Up finishes settings instead of starting another screen.
		clickNavigationIcon(settings.get());
		assertTrue(settings.get().isFinishing());
	}

	@Test
	public void themeChosenIsSavedAndScreensComeBackInIt() {
		openSettings();
		choose("sett_theme", "Dark");
		assertEquals("Dark", AH.getSettings(settings.get()).getString("sett_theme", null));
		int dark = 0xFF37474F; // the Dark theme's colorPrimary, the toolbar's background
		assertEquals(dark, toolbarColor(settings.get()));
		// Restarting runs the main screen's start path again, where the saved theme must apply.
		main.restart().start().resume();
		idle();
		assertEquals(dark, toolbarColor(main.get()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as a device does
	public void languageChosenAppliesToTheApp() {
		openSettings();
		// the closed drop-down's row is as tall as another row with title and summary
		assertEquals(row("translation").getHeight(), row("sett_language").getHeight());
		choose("sett_language", "de");
		// Choosing a language changes the JVM default locale, the app's settLanguage and the
		// configuration of both screens.
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", main.get().app.settLanguage);
		assertEquals(Locale.GERMAN, main.get().app.getResources().getConfiguration().getLocales().get(0));
		assertEquals(Locale.GERMAN, settings.get().getResources().getConfiguration().getLocales().get(0));
		// The language still holds after the main screen restarts.
		main.restart().start().resume();
		idle();
		assertEquals(Locale.GERMAN, main.get().getResources().getConfiguration().getLocales().get(0));
	}

	@Test
	public void aboutShowsVersionAndDeviceInfoAndCreditsShowTheirs() {
		openSettings();
		// The click returns the preference and opens the about dialog read below.
		assertEquals("Version 1.0", click("version").getSummary().toString());
		String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.appMessage)).getText().toString();
		// The about text starts with name, version and package, and carries Build fields such as
		// board and API level.
		assertTrue(about, about.startsWith("Arguments version 1.0 / 1\nPackage: com.solvelin.arguments\n"));
		assertTrue(about, about.contains("\nBoard: " + Build.BOARD + "\n"));
		assertTrue(about, about.contains(" / API " + Build.VERSION.SDK_INT + "\n"));
		click("credits");
		Dialog credits = ShadowDialog.getLatestDialog();
		assertEquals("Made by Solvelin, with the libraries below.", ((TextView) credits.findViewById(R.id.devMessage)).getText().toString());
		ViewGroup licenses = credits.findViewById(R.id.licenses);
		// One row per library license.
		assertEquals(2, licenses.getChildCount());
		assertTrue(((TextView) licenses.getChildAt(0)).getText().toString().startsWith("AndroidX"));
	}

	@Test
	public void privacyPolicyOpensOnItsAddress() {
		openSettings();
		click("privacy_policy");
		ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		// The WebView's address carries package, dialog mode, language and app name as query
		// parameters.
		assertEquals("http://privacy-policy.example/android/privacypolicy/privacy_policy.php?app_package=com.solvelin.arguments"
				+ "&browser=dialog&lang=en&app_name=Arguments", shadowOf((WebView) custom.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void bugReportSendsTheReportByEmail() {
		openSettings();
		click("report");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText description = dialog.findViewById(R.id.description);
		// A description this short is rejected with a toast and the dialog stays open.
		description.setText("Too short");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please describe your issue in more detail", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		description.setText("The list stays empty after adding.");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The report goes out through a chooser that wraps a SEND intent.
		Intent chooser = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "support@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug report: Arguments", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.startsWith("App version: Arguments 1.0\nAndroid version: "));
		// The report ends with the theme, a separator line and the user's description.
		assertTrue(report, report.endsWith("\nTheme: Light\n\n_______________________\n\nThe list stays empty after adding."));
	}

	@Test
	public void storeLinksSendMarketIntents() {
		openSettings();
		click("app_store_page");
		// Each store link is a VIEW intent whose referrer is URL-encoded.
		assertEquals("market://details?id=com.solvelin.arguments&referrer=utm_source%3Darguments%26utm_campaign%3DPreferences%2BAppStorePage", nextUrl());
		click("more_apps");
		assertEquals("market://developer?id=Solvelin&referrer=utm_source%3Darguments%26utm_campaign%3DPreferences%2BMoreApps", nextUrl());
	}

	@Test
	public void clearDataAfterConfirmation() {
		openSettings();
		ActivityManager am = settings.get().getSystemService(ActivityManager.class);
		click("sett_clear_data");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// No is pressed first, so data must still be there.
		idle();
		assertFalse(shadowOf(am).isApplicationUserDataCleared());
		click("sett_clear_data");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Only yes clears the application's user data, seen through the ActivityManager shadow.
		assertTrue(shadowOf(am).isApplicationUserDataCleared());
	}

	/** Starts the app as a returning user and opens settings with the main screen's navigation icon */
	void openSettings() {
		acceptedBefore();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		clickNavigationIcon(main.get());
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing and stopping main lets later tests restart it, as a user returning from settings
		// would.
		main.pause().stop();
		settings = Robolectric.buildActivity(MainPreferenceActivity.class, intent).setup();
		idle();
	}

	BasePreferenceFragment fragment() {
		// The fragment is looked up by its container id in the settings activity.
		return (BasePreferenceFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
	}

	Preference click(String key) {
		Preference preference = fragment().findPreference(key);
		preference.performClick();
		// Lets dialogs or activities started by the click appear.
		idle();
		return preference;
	}

	/** Opens the list's drop-down and picks the entry of value, as its popup does */
	void choose(String key, String value) {
		// Clicking opens the drop-down, whose Spinner sits in the preference's row.
		ExtListPreference list = (ExtListPreference) click(key);
		Spinner spinner = row(key).findViewById(R.id.spinner);
		// The value's index in the entry values is used as the Spinner position.
		spinner.setSelection(list.findIndexOfValue(value));
		idle();
	}

	View row(String key) {
		RecyclerView rows = fragment().getListView();
		// The adapter maps a preference key to its row position; the row must be laid out, or its
		// view holder is null.
		int position = ((PreferenceGroup.PreferencePositionCallback) rows.getAdapter()).getPreferenceAdapterPosition(key);
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}

	String nextUrl() {
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// Every store link must be a VIEW intent.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static int toolbarColor(BaseActivity<?, ?, ?> activity) {
		// The toolbar background is a plain color drawable, so its color can be read directly.
		return ((ColorDrawable) activity.menuToolbar.getBackground()).getColor();
	}
}
