package com.solvelin.arguments;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.helper.AH;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric leaves ANDROID_ID unset, which a device never does, and
 * MainApplication reads it (D.activate), so it is set before the application is created.
 * Also holds the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
	@Before
	public void setAndroidId() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	protected static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Starts the app as a returning user, whose start screen was accepted before. */
	protected static MainActivity startAccepted() {
		acceptedBefore();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Stores the consent and the accepted version as the start screen's Accept does (DialogWhatsNew) */
	protected static void acceptedBefore() {
		BaseApplication<?> app = (BaseApplication<?>) RuntimeEnvironment.getApplication();
		app.updatePPConsent(true);
		AH.setSetting(app, app.getWhatsNewPrefKey(), 1); // the manifest's versionCode
	}

	/**
	 * Taps the start screen's Accept as a new user does: the install-time interstitial follows, the ads
	 * stand-in has no fill, and the self ad shows after the progress; its OK leaves for the top level.
	 */
	protected static void acceptStartScreen() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
		idle();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != loading;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
		idle();
	}

	/**
	 * The ad code keeps its progress visible for a minimum time on a thread of its own; the main
	 * looper's clock is advanced while that thread runs.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	protected static void clickNavigationIcon(BaseActivity<?, ?, ?> activity) {
		Toolbar toolbar = activity.menuToolbar;
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
				child.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no navigation icon");
	}

	/** The navigation icon of the top level opens the settings */
	protected static MainPreferenceActivity openSettings(MainActivity main) {
		clickNavigationIcon(main);
		MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return settings;
	}
}
