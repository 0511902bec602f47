/*
 * Tests FullscreenAd by firing its ad callbacks by hand. TestPlatform gives out one TestAd, which
 * only records its listener and whether show was called. Finish keeps the status code the ad
 * finishes with. Each test builds a fresh activity and platform, so no state carries over between
 * tests.
 */
package com.zalvotec.ads;

import android.app.Activity;
import android.content.Context;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.solvelin.arguments.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FullscreenAd driven through its ad callbacks, as an ads SDK that fills would call them */
public class FullscreenAdTest extends AppTest {

	/**
	 * isLoaded always answers false, so the tests move the ad along only through the stored
	 * listener.
	 */
	static class TestAd implements Ad {
		AdListener listener;
		boolean throwOnLoad, shown;
		public void setAdListener(AdListener adListener) { listener = adListener; }
		/**
		 * With throwOnLoad set, loadAd throws instead of returning, so a test sees how
		 * FullscreenAd handles a failing load.
		 */
		public void loadAd(Context context) { if (throwOnLoad) throw new IllegalStateException("no service"); }
		public boolean isLoaded() { return false; }
		public void show(Activity activity) { shown = true; }
		public String getAdUnitId() { return "test"; }
		public String getAnalyticsAdInfo() { return "T"; }
	}

	static class TestPlatform implements AdsPlatform {
		/**
		 * Both ad types get this one ad, so a test reaches the listener FullscreenAd set through
		 * platform.ad.
		 */
		final TestAd ad = new TestAd();
		public void initialize(Activity activity) { }
		public String getAppIdPlatformKey() { return null; }
		public String getAdCodePlatformKey(boolean isRewarded) { return null; }
		public void onStart(Activity activity) { }
		public void onStop(Activity activity) { }
		public Ad getNewInterstitialAd(Context context) { return ad; }
		public Ad getNewRewardedAd(Context context) { return ad; }
		public boolean hasAdType(AdType type) { return true; }
		public boolean onlyShowWhenForced() { return false; }
	}

	/** Allows the ad and keeps the status code it is finished with */
	static class Finish implements FullscreenAd.FullscreenAdListener {
		/**
		 * Stays null until onInterstitialAdFinished runs; the (int) casts in the asserts would
		 * then throw NullPointerException.
		 */
		Integer code;
		public boolean onInterstitialAdBeforeOpened() { return true; }
		public void onInterstitialAdOpened() { }
		public void onInterstitialAdLeftApplication(String unitId, int interstitialAdClicks) { }
		public void onInterstitialAdFinished(int statusCode) { code = statusCode; }
		public void onInterstitialAdRewarded() { }
	}

	@Test
	public void waitingShowSurvivesRetriedNetworkError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestPlatform platform = new TestPlatform();
		Finish finish = new Finish();
		FullscreenAd fullscreenAd = new FullscreenAd(activity, platform, AdType.Interstitial, finish);
		// The show is requested before any load result arrives. The test expects the network error
		// not to end the waiting request, the ad to be shown once loaded, and its close to report
		// SHOWN_AND_CLOSED.
		fullscreenAd.tryToShow(20000);
		platform.ad.listener.onAdFailedToLoad(AdsPlatform.ERROR_CODE_NETWORK_ERROR);
		platform.ad.listener.onAdLoaded();
		assertTrue(platform.ad.shown);
		platform.ad.listener.onAdClosed();
		assertEquals(FullscreenAd.STATUS_CODE_SHOWN_AND_CLOSED, (int) finish.code);
	}

	@Test
	public void loadThatThrowsFinishesTheCaller() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestPlatform platform = new TestPlatform();
		platform.ad.throwOnLoad = true;
		Finish finish = new Finish();
		FullscreenAd fullscreenAd = new FullscreenAd(activity, platform, AdType.Interstitial, finish);
		// No call follows the constructor, so the throwing load runs during construction; the
		// caller is already finished with ERROR_UNKNOWN, in the ERROR state, with its listener
		// cleared.
		assertEquals(FullscreenAd.STATUS_CODE_ERROR_UNKNOWN, (int) finish.code);
		assertEquals(FullscreenAd.State.ERROR, fullscreenAd.getState());
		assertNull(fullscreenAd.fullscreenAdListener);
	}
}
