package com.solvelin.arguments;

import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.solvelin.appsupport.activity.BaseActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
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

	/** Starts the app and accepts the first-run start screen, as a new user does. */
	protected static MainActivity startAccepted() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
		idle();
		return activity;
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
