/*
 * Drives MainActivity through Robolectric as a user would, checking both its list fields and the
 * rows stored in the arguments table. Each level of the argument tree is its own MainActivity:
 * tapping a row or adding an argument starts a new one, and next builds it from the recorded
 * intent so the test can keep working inside it. Rows are seeded into the table before an activity
 * starts, so its first query sees them. The static helpers act on the latest alert dialog and call
 * idle after clicking, so each assertion sees the state after posted work has run.
 */
package com.solvelin.arguments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;

import com.solvelin.appsupport.db.CV;
import com.solvelin.arguments.data.Argument;
import com.solvelin.arguments.data.DB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of MainActivity, through the app as it starts, its buttons, menus and dialogs.
 */
public class ArgumentTreeTest extends AppTest {
	/**
	 * Created lazily by the first seed call; every test that reads or updates it seeds first, so
	 * it is set by then.
	 */
	DB db;

	@Test
	public void topLevelListsRowsWithoutParent() {
		// A null parentId and a 0 parentId both count as top level, while the child of A must not
		// be listed.
		long a = seed("A", null);
		seed("B", 0L);
		seed("A's child", a);
		// With A agreed and B not, the test expects both the agreed and the disagreed headers to
		// show.
		db.update("arguments", a, new CV().p("checked", 1).g());
		MainActivity top = startAccepted();
		assertEquals("[A, B]", top.argumentsArrayList.toString());
		assertEquals(View.VISIBLE, top.disagreedTextView.getVisibility());
		assertEquals(View.VISIBLE, top.agreedTextView.getVisibility());
		// Delete and close stay hidden at the top level; the delete and losingInterest tests use
		// them only inside an opened argument.
		assertEquals(View.GONE, top.deleteButton.getVisibility());
		assertEquals(View.GONE, top.closeButton.getVisibility());
	}

	@Test
	public void addDisagreementOpensItAndAsksForItsFirstProArgument() {
		MainActivity top = startAccepted();
		// With no rows yet the list headers are hidden.
		assertEquals(View.GONE, top.listHeadersLinearLayout.getVisibility());
		top.addButton.performClick();
		// The add button first shows a question; only its positive answer leads to the name
		// prompt.
		answer(BUTTON_POSITIVE);
		// A blank name is rejected with a toast and the prompt stays open for another try.
		prompt(" ");
		assertEquals("Fill in the argument", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		prompt("Dinner at 8");
		assertEquals("[Dinner at 8]", top.argumentsArrayList.toString());
		// With one row that is not agreed, the agreed header is hidden.
		assertEquals(View.GONE, top.agreedTextView.getVisibility());
		// Adding a disagreement starts a level for it, which at once prompts for its first
		// pro-argument.
		MainActivity opened = next(top);
		assertEquals("Dinner at 8", opened.parentArgument.name);
		assertEquals("Why do you agree?", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void openArgumentShowsItsTextAndSubArguments() {
		long a = seed("A", 0L);
		long b = seed("B", a);
		// C is a grandchild of A, so inside A only B is listed.
		seed("C", b);
		MainActivity top = startAccepted();
		MainActivity level = enter(top, 0);
		assertEquals("A", level.menuToolbar.getSubtitle().toString());
		assertEquals("[B]", level.argumentsArrayList.toString());
		// Back finishes only the inner level; the top level stays.
		level.onBackPressed();
		assertTrue(level.isFinishing());
		assertFalse(top.isFinishing());
	}

	@Test
	public void addProArgumentThreeWays() {
		long a = seed("A", 0L);
		db.update("arguments", a, new CV().p("checked", 1).g());
		MainActivity level = enter(startAccepted(), 0);
		// First way: the More sub-menu's Add argument item.
		menu(level, "More", "Add argument");
		prompt("P1");
		// Second way: answering no here also clears A's agreed flag before the prompt for P2
		// appears.
		level.addButton.performClick(); // Does he agree?
		answer(BUTTON_NEGATIVE); // no longer agreed
		assertEquals(0, new Argument(db, a).checked);
		prompt("P2");
		// Third way: answering yes here leads to the name prompt for P3.
		level.deleteButton.performClick(); // Do you agree?
		answer(BUTTON_POSITIVE);
		prompt("P3");
		// Both the stored sub-arguments and the list keep insertion order.
		assertEquals("[P1, P2, P3]", new Argument(db, a).getSubarguments(db).toString());
		assertEquals("[P1, P2, P3]", level.argumentsArrayList.toString());
	}

	@Test
	public void agreement() {
		long a = seed("A", 0L);
		long b = seed("B", 0L);
		db.update("arguments", a, new CV().p("checked", 1).g());
		MainActivity top = startAccepted();
		select(top, 0, 1);
		// Agreed toggles each selected row: A goes from 1 to 0 and B from 0 to 1.
		action(top, "Agreed");
		assertEquals(0, new Argument(db, a).checked);
		assertEquals(1, new Argument(db, b).checked);

		MainActivity level = enter(top, 0);
		// Inside A, now not agreed, the Agreed menu icon is the empty box.
		assertEquals(R.drawable.ic_baseline_check_box_outline_blank_24, agreedIcon(level));
		level.addButton.performClick(); // Does he agree?
		answer(BUTTON_POSITIVE);
		// Answering yes marks A agreed, switches the icon to the checked box and finishes the
		// level.
		assertEquals(1, new Argument(db, a).checked);
		assertEquals(R.drawable.ic_baseline_check_box_24, agreedIcon(level));
		assertTrue(level.isFinishing());
	}

	@Test
	public void edit() {
		long a = seed("A", 0L);
		seed("B", a);
		long c = seed("C", a);
		MainActivity level = enter(startAccepted(), 0);
		// Edit in the More sub-menu renames the opened argument, in the table and in the toolbar
		// subtitle.
		menu(level, "More", "Edit");
		prompt("A2");
		assertEquals("A2", new Argument(db, a).name);
		assertEquals("A2", level.menuToolbar.getSubtitle().toString());
		// With B and C both selected, Edit prompts with B's text and leaves C unchanged.
		select(level, 0, 1);
		action(level, "Edit");
		assertEquals("B", ((EditText) dialog().findViewById(R.id.input_value)).getText().toString());
		prompt("B2");
		assertEquals("[B2, C]", level.argumentsArrayList.toString());
		assertEquals("C", new Argument(db, c).name);
	}

	@Test
	public void move() {
		long g = seed("G", 0L);
		long p = seed("P", g);
		long s1 = seed("S1", p);
		long s2 = seed("S2", p);
		long s3 = seed("S3", p);
		long s4 = seed("S4", p);
		// Two taps deep: inside P, whose rows are S1 to S4.
		MainActivity level = enter(enter(startAccepted(), 0), 0);
		// Rows start as [S1, S2, S3, S4]: S1 goes to the top level (parentId 0), then S2 to G,
		// then S3 to P where it already was, and finally row 1, now S4, goes under S3, leaving
		// [S3].
		move(level, 0, "Outside"); // the top level
		move(level, 0, "G"); // the grandparent
		move(level, 0, "P"); // the current place
		move(level, 1, "S3"); // a sibling
		assertEquals(0, new Argument(db, s1).parentId);
		assertEquals(g, new Argument(db, s2).parentId);
		assertEquals(p, new Argument(db, s3).parentId);
		assertEquals(s3, new Argument(db, s4).parentId);
		assertEquals("[S3]", level.argumentsArrayList.toString());
	}

	@Test
	public void delete() {
		long a = seed("A", 0L);
		seed("A1", a);
		seed("A2", a);
		seed("B", 0L);
		seed("C", 0L);
		seed("D", 0L);
		seed("E", 0L);
		MainActivity top = startAccepted();
		// A single selected row is deleted after one confirmation.
		select(top, 1);
		action(top, "Delete");
		answer(BUTTON_POSITIVE);
		assertEquals("[A, C, D, E]", top.argumentsArrayList.toString());
		select(top, 0, 1);
		action(top, "Delete");
		answer(BUTTON_POSITIVE);
		// Deleting A and C asks a second time, counting their sub-arguments too: A, A1, A2 and C
		// make 4.
		assertEquals("Delete all 4 arguments?", shadowOf(dialog()).getTitle().toString());
		answer(BUTTON_POSITIVE);
		assertEquals("[D, E]", top.argumentsArrayList.toString());
		// Only D and E remain, so A1 and A2 went with A.
		assertEquals(2, db.query("SELECT id FROM arguments").getCount());

		MainActivity level = enter(top, 0);
		// Deleting the opened argument from the More sub-menu finishes its level.
		menu(level, "More", "Delete");
		answer(BUTTON_POSITIVE);
		assertTrue(level.isFinishing());
		// Row 1 of the top level is E.
		level = enter(top, 1);
		level.deleteButton.performClick(); // Do you agree?
		// Answering no to the agreement question leads to a delete confirmation, whose yes deletes
		// E and finishes the level.
		answer(BUTTON_NEGATIVE);
		answer(BUTTON_POSITIVE);
		assertTrue(level.isFinishing());
		assertEquals(0, db.query("SELECT id FROM arguments").getCount());
	}

	@Test
	public void losingInterest() {
		seed("A", 0L);
		MainActivity level = enter(startAccepted(), 0);
		level.closeButton.performClick();
		// The negative answer keeps the level open.
		assertEquals("Keep discussing", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
		answer(BUTTON_NEGATIVE);
		assertFalse(level.isFinishing());
		level.closeButton.performClick();
		assertEquals("Discuss later", dialog().getButton(BUTTON_POSITIVE).getText().toString());
		answer(BUTTON_POSITIVE);
		assertTrue(level.isFinishing());
	}

	// --- helpers ---

	/** Seeds a row through the app's DB. */
	long seed(String name, Long parentId) {
		// The first seed creates the DB, so tests that never seed never open it.
		if (db == null)
			db = new DB(RuntimeEnvironment.getApplication());
		// parentId is stored as given, null included, which the top-level test relies on.
		return db.insert("arguments", new CV().p("name", name).p("parentId", parentId).g());
	}

	/** Taps a row and returns the level it opens. */
	MainActivity enter(MainActivity from, int row) {
		// The row number serves as both position and id of the click.
		from.listView.performItemClick(null, row, row);
		return next(from);
	}

	/** The level that an activity started last. */
	MainActivity next(MainActivity from) {
		// Takes the intent off the shadow's queue of started activities, so each start can be used
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// setup runs create, start and resume on the new level.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets posted work, such as a level's first prompt, run before the test goes on.
		idle();
		return activity;
	}

	static AlertDialog dialog() {
		// The latest alert dialog in the whole app, so nested confirmations are found as they
		// open.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(int button) {
		dialog().getButton(button).performClick();
		// Runs what the click posted, such as the next dialog or a list refresh.
		idle();
	}

	/** Types into the latest prompt and presses its positive button. */
	static void prompt(String text) {
		((EditText) dialog().findViewById(R.id.input_value)).setText(text);
		// The prompt's positive button applies or rejects the typed text.
		answer(BUTTON_POSITIVE);
	}

	/** Long-presses the first row and taps the others, as a user selects several. */
	static void select(MainActivity activity, int first, int... others) {
		ListView list = activity.listView;
		// Calls the long-click listener directly to start multi-select; each later tap adds its
		// row, as the delete test's count shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
		for (int row : others)
			list.performItemClick(null, row, row);
		idle();
	}

	/** Clicks the action mode's button of that title. */
	static void action(MainActivity activity, String title) {
		// The action-mode bar is not inside the list's layout, so the search starts at the
		// window's decor view.
		ActionMenuItemView button = find(activity.getWindow().getDecorView(), title);
		button.performClick();
		idle();
	}

	static ActionMenuItemView find(View view, String title) {
		// Only shown items count, so a hidden item of the same title elsewhere in the window is
		// skipped.
		if (view instanceof ActionMenuItemView && view.isShown() && title.equals(((ActionMenuItemView) view).getItemData().getTitle().toString()))
			return (ActionMenuItemView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ActionMenuItemView found = find(((ViewGroup) view).getChildAt(i), title);
				if (found != null)
					return found;
			}
		// Null when nothing matches, so action then fails with a NullPointerException at its
		// click.
		return null;
	}

	/** Picks an options menu item, going down through sub-menus by title. */
	static void menu(MainActivity activity, String... titles) {
		// The options menu as the activity keeps it.
		Menu menu = activity.menu;
		MenuItem item = null;
		for (String title : titles) {
			item = item(menu, title);
			// For "More", "Add argument": More has a sub-menu, so Add argument is looked up and
			// performed in that sub-menu.
			if (item.hasSubMenu())
				menu = item.getSubMenu();
		}
		((MenuBuilder) menu).performItemAction(item, 0);
		// Lets the menu action's dialogs and refreshes run.
		idle();
	}

	static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString()))
				return menu.getItem(i);
		// Fails the test with the missing title rather than returning null.
		throw new AssertionError("no menu item " + title);
	}

	static int agreedIcon(MainActivity activity) {
		// The resource the icon drawable was created from, for comparison with R.drawable ids.
		return shadowOf(item(activity.menu, "Agreed").getIcon()).getCreatedFromResId();
	}

	/** Moves one row through multi-select Move, choosing the target by its text. */
	static void move(MainActivity activity, int row, String target) {
		select(activity, row);
		action(activity, "Move");
		ListView choices = dialog().findViewById(R.id.listView);
		// Every entry whose text matches is clicked; if none does, the positive button is pressed
		// with no target chosen.
		for (int i = 0; i < choices.getCount(); i++)
			if (target.equals(choices.getItemAtPosition(i).toString()))
				choices.performItemClick(null, i, i);
		answer(BUTTON_POSITIVE);
	}
}
