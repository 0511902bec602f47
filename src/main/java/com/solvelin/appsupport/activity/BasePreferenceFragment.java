/*
 * Builds the settings screen and connects each entry to its action. The settings XML is inflated
 * twice: once under English to record, for every preference in depth-first order, the string
 * resource ids matching its English title and summary, and once under the user's language. The two
 * lists are paired by position so the English ids point at the live preferences, and the titles
 * and summaries are then set again from those ids. After the host activity is told the preferences
 * are loaded, listeners are attached for ads, the no-ads purchase, theme and language lists, store
 * links, dialogs and clearing app data. While the fragment is resumed, the host activity receives
 * shared-preference changes.
 */
package com.solvelin.appsupport.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.solvelin.ads.AdType;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.Languages;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.adapter.item.TranslationItem;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.components.ExtListPreference;
import com.solvelin.appsupport.dialogs.DialogBugReportFragment;
import com.solvelin.appsupport.dialogs.DialogConfirm;
import com.solvelin.appsupport.dialogs.DialogPrivacyPolicy;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.LG;
import com.solvelin.appsupport.payment.AdManager;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.zalvotec.ads.AdHelper;
import com.zalvotec.ads.FullscreenAd;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;
import com.zalvotec.analytics.EM;

import java.util.ArrayList;

/**
 * Must be attached to a PreferenceBaseActivity, because onAttach casts the host to that type; any
 * other activity fails with a ClassCastException.
 */
public class BasePreferenceFragment extends PreferenceFragmentCompat
{
	PreferenceBaseActivity activity;
	SharedPreferences sPrefs;
	/**
	 * English strings with their resource ids, searched by findStringId; they must be loaded
	 * before the English pass of populatePreferencesPointers runs.
	 */
	ArrayList<TranslationItem> translationItems;
	/**
	 * Filled in the English pass with title and summary resource ids; after linking in onCreate,
	 * each entry's pref points at the matching preference of the translated screen.
	 */
	ArrayList<PreferenceParameters> prefArrEN = new ArrayList<>();
	/**
	 * Filled in the translated pass with ids left at -1; it only supplies preference objects by
	 * position.
	 */
	ArrayList<PreferenceParameters> prefArrNewLang = new ArrayList<>();

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (PreferenceBaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		translationItems = LG.getEnglishTranslatableStrings(activity, false);

		// The current language is kept so it can be restored after the English pass below switches
		// the context.
		String lang_code = BaseApplication.getCurrentLanguage(activity);

		// load English preferances into prefArrEN
		BaseApplication.setContextLanguage(activity, "en");
		int resourceId = R.xml.settings;
		// / Load the display_settings from an xml file
		addPreferencesFromResource(resourceId);
		PreferenceGroup prefGroup = this.getPreferenceScreen();
		// Records the title and summary of every preference as resource ids; this only matches
		// because the context is English at this point, so the texts compare against
		// englishString.
		populatePreferencesPointers(prefGroup, prefArrEN, false);

		// load User Selected Language
		BaseApplication.setContextLanguage(activity, lang_code);
		// The screen is emptied and the same XML is inflated again so the preferences are rebuilt
		// with the user's language, in the same order as the English pass.
		prefGroup.removeAll();
		addPreferencesFromResource(resourceId);
		// isNewLang true skips the id lookup, so every entry here carries -1 ids.
		populatePreferencesPointers(prefGroup, prefArrNewLang, true);

		// link pref from NewLang to prefArrEN
		for (int i = 0; i < prefArrEN.size(); i++)
		{
			// Pairing by index needs both passes to have walked identical trees: entry 0 is the
			// screen itself in both lists, entry 1 its first child, and so on. If the translated
			// list were shorter, get(i) would throw IndexOutOfBoundsException.
			PreferenceParameters elemNew = prefArrNewLang.get(i);
			PreferenceParameters elemEn = prefArrEN.get(i);

			// From here on the English ids drive the live, translated preferences.
			elemEn.pref = elemNew.pref;
		}

		// apply the translated titles and summaries
		setUserTranslatedPreferances();

		// Also read by updateRemainingRewardedNoAdsTime to get the remaining reward time.
		sPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// / Now call this so that it's made aware that the
		// / display_settings have been loaded from the xml file
		activity.onCreatePreferences(this, sPrefs);
		AH.getTheme(getActivity(), sPrefs);

		// reward_no_ads is kept only when ads can be shown and the app has rewarded ads; otherwise
		// it is removed from its parent group.
		final Preference rewardNoAdsPreference = findPreference("reward_no_ads");
		if (rewardNoAdsPreference != null)
		{
			if (AdManager.canShowAds(activity, false) && activity.app.appHasRewardedAds())
			{
				updateRemainingRewardedNoAdsTime(rewardNoAdsPreference);
				rewardNoAdsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						// Clicking shows a rewarded fullscreen ad; the summary and enabled state
						// change only when the reward callback fires.
						activity.adManager.showInterstitialAdWithProgress(AdType.Rewarded, new FullscreenAd.FullscreenAdListener()
						{

							@Override
							public void onInterstitialAdFinished(int statusCode)
							{
								D.i("statusCode=" + statusCode);
								// Any status other than shown-and-closed is shown to the user as a load error.
								if (statusCode != FullscreenAd.STATUS_CODE_SHOWN_AND_CLOSED)
									activity.toast("Error loading ad");
							}

							@Override
							public void onInterstitialAdLeftApplication(String platformName, int statusCode)
							{ }

							@Override
							public void onInterstitialAdOpened()
							{ }

							@Override
							public boolean onInterstitialAdBeforeOpened()
							{
								return true;
							}

							@Override
							public void onInterstitialAdRewarded()
							{
								D.i();
								// Recomputes the remaining ad-free time so the summary shows the
								// new total and the entry may become disabled.
								updateRemainingRewardedNoAdsTime(rewardNoAdsPreference);
								activity.toast(getString(R.string.t_You_have_been_rewarded));
							}
						});
						return true;
					}
				});
			}
			else
			{
				removePreference(rewardNoAdsPreference);
			}
		}

		// Purchases are enabled only when the in_app_purchases string is exactly "true".
		final boolean inAppPurchases = getString(R.string.in_app_purchases).equals("true");
		final Preference adRemovalPreference = findPreference("ad_removal");
		if (adRemovalPreference != null)
		{
			if (inAppPurchases)
			{
				// A null result is treated like true, so the purchase entry stays when the ad-free
				// state is unknown.
				Boolean canShowAds = InAppBillingHelper.canShowAds(activity);
				if (canShowAds == null || canShowAds)
				{
					adRemovalPreference
							.setSummary(activity.getString(R.string.t_settings_no_ads_summary) + " - " + InAppBillingHelper.getNoAdsPrice());

					adRemovalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							// On a completed purchase both the purchase entry and the reward entry
							// are removed; removePreference tolerates a null reward entry.
							InAppBillingHelper.launchNoAdsPurchaseFlow(activity, new Runnable()
							{
								@Override
								public void run()
								{
									removePreference(adRemovalPreference);
									removePreference(rewardNoAdsPreference); // also remove reward no ads if present
								}
							});
							A.sendBehaviorEvent("settings", "click No Ads Extension");
							return true;
						}
					});
				}
				else
					removePreference(adRemovalPreference);
			}

			// Runs after the branch above, so the entry is also dropped when the app has no ads;
			// removePreference skips preferences that have no parent.
			if (!activity.app.appHasAds() || !inAppPurchases)
				removePreference(adRemovalPreference);
		}

		ExtListPreference prefList;
		// The entry with this key must be an ExtListPreference in the XML, otherwise the cast
		// throws.
		prefList = (ExtListPreference) findPreference("sett_theme");
		if (prefList != null)
		{
			// Names, resource ids and colors are set as parallel arrays, one position per theme.
			prefList.setEntries(ThemeInfo.themesNames);
			prefList.setEntryValues(ThemeInfo.themesResourceIds);

			// select the proper theme
			prefList.setValue(activity.app.settTheme);

			prefList.setEntriesColors(ThemeInfo.themesColors);

			prefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					String newSettValue = (String) newValue;
					D.i("THEME SELECTED: newSettValue=" + newSettValue);
					// Only a different value is stored and applied, so picking the current theme
					// again changes nothing; returning true lets the list accept the value.
					if (!newSettValue.equals(activity.app.settTheme))
					{
						D.i("THEME CHANGED: newSettValue=" + newSettValue);
						AH.setSetting(activity, "sett_theme", newSettValue);
						activity.loadAndApplySettings();
					}
					return true;
				}
			});
		}

		prefList = (ExtListPreference) findPreference("sett_language");
		if (prefList != null)
		{
			Languages languages = new Languages(activity.app);
			String currentLangCode = BaseApplication.getCurrentLanguage(activity);

			prefList.setSummary(languages.getCurrentLanguageSubtitle(activity));

			prefList.setEntries(languages.getLanguagesTitles());
			prefList.setEntriesSubtitles(languages.getLanguagesSubtitles());
			prefList.setEntryValues(languages.getLanguagesCodes());

			// Preselects the current code so the list marks it as chosen.
			prefList.setValue(currentLangCode);

			prefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					String newSettValue = (String) newValue;
					D.i("LANGUAGE SELECTED: newSettValue=" + newSettValue);
					// The change test uses app.settLanguage, while the list was preselected from
					// getCurrentLanguage.
					if (!newSettValue.equals(activity.app.settLanguage))
					{
						D.i("LANGUAGE CHANGED: newSettValue=" + newSettValue);
						activity.app.setLanguageAndUpdateContext(newSettValue);
						activity.loadAndApplySettings();
					}
					return true;
				}
			});
		}

		// LINK Translations CALLBACK
		final Preference translation = findPreference("translation");
		if (translation != null)
		{
			translation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					LG.showTranslationActivityWithTerms(activity);
					return true;
				}
			});
		}

		// LINK Add Language CALLBACK
		final Preference addLang = findPreference("add_language");
		if (addLang != null)
		{
			addLang.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					LG.addLanguage(activity);
					return true;
				}
			});
		}

		// LINK Thanks To CALLBACK
		Preference thanksto = findPreference("app_store_page");
		// app_store_page is used when present, else thanksto; one of the two must exist because
		// the listener below is set without a null check.
		if (thanksto == null)
			thanksto = findPreference("thanksto");
		thanksto.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				try
				{
					String thisPackageName = activity.getApplicationInfo().packageName;
					AH.launchMarketUrl(activity, thisPackageName, "Preferences AppStorePage");
				}
				catch (Throwable e)
				{
					// Any Throwable from opening the store page is shown as a long toast with the
					// exception message.
					Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		// LINK More Apps callback
		Preference moreApps = findPreference("more_apps");
		// more_apps, report and version are used without null checks, so the XML must contain
		// them.
		moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				try
				{
					String developerName = activity.t(R.string.market_developers_name_escaped);
					AH.launchDeveloperMarketUrl(activity, developerName, "Preferences MoreApps");
				}
				catch (Throwable e)
				{
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		// LINK Report callback
		Preference report = findPreference("report");
		report.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				DialogBugReportFragment.show(activity);
				return true;
			}
		});

		// Link Privacy policy callback
		Preference pp = findPreference("privacy_policy");
		if (pp != null)
			pp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					DialogPrivacyPolicy.show(activity, null);
					return true;
				}
			});

		// LINK Credits callback
		Preference credits = findPreference("credits");
		if (credits != null)
			credits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					// The credits view comes from the host activity; the single Close button
					// cancels the dialog.
					ExtAlertDialog.Builder builder = new ExtAlertDialog.Builder(activity);
					builder.setTitle(R.string.t_Credits);
					builder.setView(activity.getCreditsDialogView());
					builder.setPositiveButton(R.string.t_Close, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

					return true;
				}
			});

		// LINK Version callback
		Preference version = findPreference("version");
		version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				ExtAlertDialog.Builder builder = new ExtAlertDialog.Builder(activity);
				builder.setTitle(R.string.t_settings_about_app_title);
				builder.setView(activity.getAboutAppDialogView());
				builder.setPositiveButton(R.string.t_Close, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

				return true;
			}
		});

		try
		{
			// Reads this package's versionName; any failure prints the stack trace and leaves the
			// summary unchanged.
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getApplicationInfo().packageName, 0);
			version.setSummary(EM.capitalize(getResources().getString(R.string.t_version)) + " " + info.versionName);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		Preference clearData = findPreference("sett_clear_data");
		if (clearData != null)
			clearData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					// App data is cleared only after the user confirms the OK/Cancel dialog.
					DialogConfirm.showOkCancel(activity, activity.t(R.string.t_Clear_data),
							activity.t(R.string.t_Clear_data_info), new Runnable()
							{
								@Override
								public void run()
								{
									clearAppData(activity);
								}
							});
					return true;
				}
			});
	}

	/**
	 * Removes pref from its own parent group rather than from the screen root, so entries nested
	 * in categories can be removed; null or parentless preferences are ignored.
	 */
	void removePreference(Preference pref)
	{
		if (pref == null)
			return;
		PreferenceGroup parent = pref.getParent();
		if (parent != null)
			parent.removePreference(pref);
	}

	/**
	 * Sets the reward entry's summary and enabled state from the remaining ad-free time. It stays
	 * clickable while less than 90% of a week remains, that is under 544,320,000 ms (6.3 days).
	 * With 3 days left the summary joins t_Reward and t_X_left with "3 days" and the entry is
	 * enabled; with zero or negative time the default text offering a week is shown.
	 */
	void updateRemainingRewardedNoAdsTime(Preference rewardNoAdsPreference)
	{
		// 7*24*3600*1000 is 604,800,000, which fits in an int, so the int product does not
		// overflow before widening to long.
		final long oneWeekDuration = 7 * 24 * 3600 * 1000;
		String summary_str, default_str = activity.getString(R.string.t_View_ad_to_use_the_app_for_X_without_ads,
				getReadableDuration(activity, oneWeekDuration));
		long remainingRewardedNoAdsTime = AdHelper.getRemainingRewardedNoAdsTime(sPrefs);
		boolean clickable = remainingRewardedNoAdsTime < 0.9 * oneWeekDuration;
		if (remainingRewardedNoAdsTime > 0)
			summary_str = getString(R.string.t_Reward) + ": "
					+ getString(R.string.t_X_left, getReadableDuration(activity, remainingRewardedNoAdsTime));
		else
			summary_str = default_str;
		rewardNoAdsPreference.setSummary(summary_str);
		rewardNoAdsPreference.setEnabled(clickable);
	}

	/**
	 * Picks the largest unit whose value exceeds 0.9 and rounds to it: 604,800,000 ms gives 7
	 * days, 82,080,000 ms (0.95 days) rounds to 1 day, and 1,800,000 ms (0.5 hours) falls through
	 * to 30 minutes. Zero or negative input ends in the minutes branch.
	 */
	static String getReadableDuration(Context context, final long durationInMillis)
	{
		float durationInSeconds = durationInMillis / 1000.f;
		float durationInDays = durationInSeconds / (24 * 3600);
		if (durationInDays > 0.9)
			return Math.round(durationInDays) + " " + context.getString(R.string.t_days);
		float durationInHours = durationInSeconds / 3600;
		if (durationInHours > 0.9)
			return Math.round(durationInHours) + " " + context.getString(R.string.t_hours);
		float durationInMinutes = durationInSeconds / 60;
		return Math.round(durationInMinutes) + " " + context.getString(R.string.t_minutes);
	}

	/**
	 * The screen is built in onCreate with addPreferencesFromResource, so this callback does
	 * nothing beyond passing rootKey to D.i.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		D.i("rootKey=" + rootKey);
	}

	/**
	 * From API 19 uses ActivityManager.clearApplicationUserData and returns its result. On older
	 * versions starts a "pm clear" process for this package and returns true once exec returns,
	 * without waiting for the command's outcome; false is returned only if exec throws.
	 */
	private boolean clearAppData(BaseActivity activity)
	{
		A.sendBehaviorEvent("settings", "clear_data");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			return am.clearApplicationUserData();
		}

		String packageName = activity.getApplicationContext().getPackageName();
		Runtime runtime = Runtime.getRuntime();
		try
		{
			runtime.exec("pm clear " + packageName);
			return true;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public class RequestExtra
	{
		public static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
		public static final String THEME_CHANGED = "THEME_CHANGED";
	}

	// PREFERENCE MANIPULATION
	class PreferenceParameters
	{
		/**
		 * Ties a preference to the resource ids of its English title and summary; -1 marks an id
		 * that was not looked up or not found.
		 */
		PreferenceParameters(Preference pref, int titleResourceId, int summaryResourceId)
		{
			this.pref = pref;
			title_resource_id = titleResourceId;
			summary_resource_id = summaryResourceId;
		}

		Preference pref;
		int title_resource_id;
		int summary_resource_id;
	}

	/**
	 * Pre-order, depth-first walk: adds pref itself, then recurses only into categories and
	 * screens, so both passes list the same tree in the same order. In the English pass the title
	 * and summary texts are looked up; a null summary keeps -1. The casts assume titles and
	 * summaries are plain Strings.
	 */
	private void populatePreferencesPointers(Preference pref, ArrayList<PreferenceParameters> prefArrList, boolean isNewLang)
	{
		int title_resource_id = -1;
		if (!isNewLang)
			title_resource_id = findStringId((String) pref.getTitle());
		int summary_resource_id = -1;
		if (!isNewLang)
		{
			String summary = (String) pref.getSummary();
			if (summary != null)
				summary_resource_id = findStringId(summary);
		}

		prefArrList.add(new PreferenceParameters(pref, title_resource_id, summary_resource_id));

		// check if children from Categories
		if (pref instanceof PreferenceCategory || pref instanceof PreferenceScreen)
		{
			PreferenceGroup pGrp = (PreferenceGroup) pref;
			int i = 0, n = pGrp.getPreferenceCount();
			while (i < n)
			{
				populatePreferencesPointers(pGrp.getPreference(i), prefArrList, isNewLang);
				i++;
			}
		}

	}

	// translate preference
	public void setUserTranslatedPreferances()
	{
		// For each English entry whose live preference has a title, the title is set from its
		// resource id; a summary is set only when its id is positive. A title with no match keeps
		// id -1, so getString throws NotFoundException, caught per entry and passed to D.e, which
		// also skips that entry's summary.
		for (PreferenceParameters elem : prefArrEN)
		{
			try
			{
				if (elem.pref.getTitle() != null)
				{
					String title = activity.getResources().getString(elem.title_resource_id);
					elem.pref.setTitle(title);
				}

				if (elem.summary_resource_id > 0)
				{
					String summary = activity.getResources().getString(elem.summary_resource_id);
					elem.pref.setSummary(summary);
				}
			}
			catch (Resources.NotFoundException e)
			{
				D.e("Not found exception: e=" + e + ", elem.pref.getTitle()=" + elem.pref.getTitle() + ", elem.title_resource_id="
						+ elem.title_resource_id + ", elem.summary_resource_id=" + elem.summary_resource_id + ", elem.pref.getKey()="
						+ elem.pref.getKey());
			}
		}
	}

	/**
	 * Linear, case-insensitive search for the first item whose englishString equals str, returning
	 * its resourceId; "settings" would match "Settings". Returns -1 when str is null or nothing
	 * matches.
	 */
	public int findStringId(String str)
	{
		int stringID = -1;

		for (int i = 0; i < translationItems.size(); i++)
		{
			if (str == null || !str.equalsIgnoreCase(translationItems.get(i).englishString))
				continue;
			stringID = translationItems.get(i).resourceId;
			break;
		}
		return stringID;
	}

	// ********************************
	//
	// Attach Shared Preferances Listener
	//
	// ********************************
	/**
	 * Called when the fragment is visible to the user and actively running. This is generally tied to Activity.onResume of the containing
	 * Activity's lifecycle.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// The host activity is registered as the change listener, so it must implement
		// OnSharedPreferenceChangeListener; onPause unregisters it to keep the calls paired.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(activity);
	}

	/**
	 * Called when the Fragment is no longer resumed. This is generally tied to Activity.onPause of the containing Activity's lifecycle.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(activity);
	}

}
