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
import com.solvelin.appsupport.helper.ActivityFullscreenAdListener;
import com.solvelin.appsupport.payment.AdManager;
import com.solvelin.appsupport.payment.InAppBillingHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads, the "No ads" purchase and analytics on the stand-ins (stubs/): admob never fills, billing is
 * unpaid, analytics and crash reports go to the log.
 */
public class AdsTest extends AppTest {

	@Test
	public void interstitialFallsBackToSelfAdAndReturnsToScreen() throws Exception {
		MainActivity main = startAccepted();
		main.initAdManager(true); // AdManager shows an interstitial with progress
		// Registered after the show starts: it replaces the screen's pending preload, whose finish (-3) would count
		final boolean[] finished = { false };
		main.interstitialAdEventsListener.runOnceOnBeforeInterstitialAdFinishedListener(new ActivityFullscreenAdListener.OnBeforeInterstitialAdFinishedListener() {
			@Override
			public void onBeforeInterstitialAdFinished() {
				finished[0] = true;
			}
		});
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
		assertFalse(finished[0]);

		selfAd.findViewById(R.id.acceptButton).performClick();
		idle();
		assertFalse(selfAd.isShowing());
		assertFalse(loading.isShowing());
		assertTrue(finished[0]);
		assertEquals(1, AH.getSettings(main).getInt("interstitial_ads_shown", 0));
		assertTrue(main.findViewById(R.id.addButton).isShown());
	}

	@Test
	public void rewardedNoAdsFailsToLoad() throws Exception {
		MainPreferenceActivity settings = openSettings(startAccepted());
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

		assertTrue(logged("FirebaseAnalytics", "event beh name=privacy_policy_accepted"));
		assertTrue(logged("FirebaseAnalytics", "event beh name=settings_click_No_Ads_Extension"));
		boolean recorded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics"))
			recorded |= item.throwable != null && item.throwable.getMessage().equals("getDateSafe error parsing unreadable");
		assertTrue(recorded);
	}


	static PreferenceFragmentCompat settingsFragment(MainPreferenceActivity settings) {
		for (Fragment f : settings.getSupportFragmentManager().getFragments())
			if (f instanceof BasePreferenceFragment)
				return (PreferenceFragmentCompat) f;
		throw new AssertionError("no settings fragment");
	}

	/** Taps the row of the preference in the settings list */
	static void clickPreference(MainPreferenceActivity settings, String key) {
		RecyclerView list = settingsFragment(settings).getListView();
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
		list.scrollToPosition(position);
		idle();
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/**
	 * The ad code keeps its progress visible for a minimum time on a thread of its own; the main
	 * looper's clock is advanced while that thread runs.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message))
				return true;
		return false;
	}
}
