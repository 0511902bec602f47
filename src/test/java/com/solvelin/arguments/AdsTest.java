/*
 * Runs the ad, no-ads purchase and analytics flows. Here ad loads get no fill and billing is
 * unavailable. The tests check the resulting dialogs, toasts, stored settings and log entries.
 * settingsFragment, clickPreference and logged reach the settings list and the recorded logs.
 */
package com.solvelin.arguments;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BasePreferenceFragment;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.payment.AdManager;
import com.solvelin.appsupport.payment.InAppBillingHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Ads, the "No ads" purchase and analytics on the stand-ins (stubs/): admob never fills, billing is
 * unpaid, analytics and crash reports go to the log.
 */
public class AdsTest extends AppTest {

	@Test
	public void interstitialAfterStartScreenFallsBackToSelfAd() throws Exception {
		// Built without acceptedBefore, so the start screen appears as for a new user.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		Dialog startScreen = ShadowDialog.getLatestDialog();
		startScreen.findViewById(R.id.acceptButton).performClick();
		idle();
		// AdManager shows the install-time interstitial with progress
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(com.zalvotec.ads.R.id.loading_progress));

		// admob answers no fill; after the progress' minimum time the self ad shows
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != loading;
			}
		});
		Dialog selfAd = ShadowDialog.getLatestDialog();
		assertTrue(selfAd.isShowing());
		assertTrue(((ViewGroup) selfAd.findViewById(R.id.dlgView)).getChildCount() > 0);
		// The start screen is still showing under the self ad.
		assertTrue(startScreen.isShowing());

		// OK on the self ad must close it, the loading dialog and the start screen. It must also
		// count one interstitial shown and leave the main screen with its add button visible.
		selfAd.findViewById(R.id.acceptButton).performClick();
		idle();
		assertFalse(selfAd.isShowing());
		assertFalse(loading.isShowing());
		assertFalse(startScreen.isShowing());
		assertEquals(1, AH.getSettings(main).getInt("interstitial_ads_shown", 0));
		assertTrue(main.findViewById(R.id.addButton).isShown());
		assertTrue(logged("FirebaseAnalytics", "event beh name=privacy_policy_accepted"));
	}

	@Test
	public void rewardedNoAdsFailsToLoad() throws Exception {
		MainPreferenceActivity settings = openSettings(startAccepted());
		// The rewarded flow shows the loading dialog first; the failure toast comes later, and by
		// then the loading dialog must be gone.
		clickPreference(settings, "reward_no_ads");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(com.zalvotec.ads.R.id.loading_progress));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Error loading ad".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(loading.isShowing());
	}

	@Test
	public void noAdsPurchaseFailsAndAdsStayOn() {
		MainPreferenceActivity settings = openSettings(startAccepted());
		clickPreference(settings, "ad_removal");
		idle();
		// The purchase fails with this toast, no purchase becomes known, ads may still be shown,
		// and the ad_removal row stays in the settings.
		assertEquals("Error purchasing: Billing unavailable", ShadowToast.getTextOfLatestToast());
		assertFalse(InAppBillingHelper.knownPurchasedNoAds());
		assertTrue(AdManager.canShowAds(settings, false));
		assertNotNull(settingsFragment(settings).findPreference("ad_removal"));
	}

	@Test
	public void analyticsReachTheProvider() {
		// a reward end date that can't be read is reported as a custom exception
		AH.getSettings(RuntimeEnvironment.getApplication()).edit().putString("rewarded_ad_no_ads_end_time", "unreadable").commit();
		MainPreferenceActivity settings = openSettings(startAccepted());
		clickPreference(settings, "ad_removal");
		idle();

		assertTrue(logged("FirebaseAnalytics", "event beh name=settings_click_No_Ads_Extension"));
		boolean recorded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics"))
			recorded |= item.throwable != null && item.throwable.getMessage().equals("getDateSafe error parsing unreadable");
		assertTrue(recorded);
	}


	/**
	 * Returns the first fragment that is a BasePreferenceFragment, cast to
	 * PreferenceFragmentCompat; having none fails the test.
	 */
	static PreferenceFragmentCompat settingsFragment(MainPreferenceActivity settings) {
		for (Fragment f : settings.getSupportFragmentManager().getFragments())
			if (f instanceof BasePreferenceFragment)
				return (PreferenceFragmentCompat) f;
		throw new AssertionError("no settings fragment");
	}

	/** Taps the row of the preference in the settings list */
	static void clickPreference(MainPreferenceActivity settings, String key) {
		RecyclerView list = settingsFragment(settings).getListView();
		// The preference adapter maps the key to its row position. Scrolling there and idling
		// makes a bound view holder exist for that position before its row is clicked.
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
		list.scrollToPosition(position);
		idle();
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/**
	 * Exact match on the whole message: true on the first logged entry for the tag whose text
	 * equals it, false if none does.
	 */
	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message))
				return true;
		return false;
	}
}
