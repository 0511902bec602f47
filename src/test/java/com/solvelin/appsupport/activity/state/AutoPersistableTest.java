/*
 * Checks that an AutoPersistable written into a Parcel and read back after the original has been
 * finalized still returns its value.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;

import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.arguments.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class AutoPersistableTest extends AppTest {
	@Test
	public void copyInSavedStateKeepsItsValueAfterTheOriginalIsFinalized() throws Throwable {
		AutoPersistable<String> original = new AutoPersistable<>((BaseApplication<?>) RuntimeEnvironment.getApplication(), true, "draft");
		Parcel saved = Parcel.obtain();
		// Serialized while the original is still live, so finalize runs only after its state is in
		// the parcel.
		saved.writeSerializable(original);
		original.finalize(); // as the garbage collector does once the original is dropped
		saved.setDataPosition(0);
		AutoPersistable<String> copy = (AutoPersistable<String>) saved.readSerializable();
		saved.recycle();
		assertEquals("draft", copy.get());
	}
}
