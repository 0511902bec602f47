/*
 * Starts MainActivity from scratch under Robolectric and checks what a user meets first. On the
 * first run a start-screen dialog shows, and once it is accepted the empty top level appears
 * behind it; a second start opens no new dialog. Inside an argument the navigation icon finishes
 * the level without starting another, and a new argument's first prompt is not shown again when
 * its activity is recreated.
 */
package com.solvelin.arguments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.solvelin.appsupport.db.CV;
import com.solvelin.arguments.data.DB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainApplication boots MainActivity's top level, after the start screen on the first run.
 */
public class StartTest extends AppTest {
	@Test
	public void firstStartShowsStartScreenThenTopLevel() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		Dialog startScreen = ShadowDialog.getLatestDialog();
		// A first run shows the start screen before anything else.
		assertTrue(startScreen.isShowing());
		acceptStartScreen();
		assertFalse(startScreen.isShowing());

		assertTrue(activity.getApplication() instanceof MainApplication);
		Toolbar toolbar = activity.findViewById(R.id.compatToolbar);
		assertTrue(toolbar.isShown());
		assertEquals("Arguments", toolbar.getTitle().toString());
		Button addButton = activity.findViewById(R.id.addButton);
		assertTrue(addButton.isShown());
		assertEquals("Add main argument", addButton.getText().toString());
		ListView listView = activity.findViewById(R.id.listView);
		assertTrue(listView.isShown());
		// No rows exist yet, so the list is empty.
		assertEquals(0, listView.getAdapter().getCount());

		// a second start goes straight to the top level
		Dialog last = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// The same latest dialog means the second start opened none.
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void navigationIconGoesUpInsideArgument() {
		DB db = new DB(RuntimeEnvironment.getApplication());
		db.insert("arguments", new CV().p("name", "Tea").p("parentId", 0L).g());
		// Closed before the activity opens the database itself.
		db.close();
		MainActivity top = startAccepted();
		ListView listView = top.findViewById(R.id.listView);
		listView.performItemClick(null, 0, 0);
		MainActivity inside = Robolectric.buildActivity(MainActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
		clickNavigationIcon(inside);
		assertTrue(inside.isFinishing());
		// Going up finishes the level and starts no other screen.
		assertNull(shadowOf(inside).getNextStartedActivity());
	}

	/** A new disagreement asks for its first pro-argument in onFirstStart; a recreated screen does not ask again. */
	@Test
	public void firstStartPromptNotRepeatedOnRecreation() {
		MainActivity top = startAccepted();
		top.findViewById(R.id.addButton).performClick();
		// Accepts the question the add button shows, which leads to the name prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.input_value)).setText("Tea is better");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Naming the argument starts a level for it.
		Intent intent = shadowOf(top).getNextStartedActivity();

		ActivityController<MainActivity> inside = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		AlertDialog firstPrompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(firstPrompt);
		// The new level shows its own prompt, not the one just answered.
		assertTrue(firstPrompt != prompt && firstPrompt.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		inside.recreate();
		idle();
		// An unchanged count of shown dialogs means recreation asked nothing again.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
