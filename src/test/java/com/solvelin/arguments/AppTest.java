package com.solvelin.arguments;

import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Base of the app's tests: Robolectric leaves ANDROID_ID unset, which a device never does, and
 * MainApplication reads it (D.activate), so it is set before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
	@Before
	public void setAndroidId() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}
}
