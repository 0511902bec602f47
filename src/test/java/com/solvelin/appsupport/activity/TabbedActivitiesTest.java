/*
 * Each nested class is the smallest subclass that makes one of the library's generic activities,
 * fragments, tabs or applications concrete, and each test builds one with Robolectric and drives
 * it through clicks, menu actions and tab selection, calling idle between steps. The checks read
 * back tab lists, view visibility and parents, started intents, stored settings and the state
 * file, and use recreate to see what a new activity instance restores.
 */
package com.solvelin.appsupport.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.activity.state.BaseApplicationState;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityState;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityTab;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseApplicationState;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.arguments.AppTest;
import com.solvelin.arguments.MainApplication;
import com.solvelin.arguments.MainPreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's tabbed, content and drawer activities, run through minimal subclasses as a caller writes them.
 */
public class TabbedActivitiesTest extends AppTest {
	/**
	 * Only the drawer tabs test runs under this application, through its Config annotation, so its
	 * saved state holds TestTab tabs.
	 */
	public static class TestApp extends TabbedBaseApplication<TabbedBaseApplicationState<TestTab>> {
	}

	public static class TestTab extends TabbedBaseActivityTab {
		public TestTab() {
		}

		public TestTab(String name) {
			super(name);
		}

		@Override
		public View createContentView(ViewGroup root) {
			// The recreation check compares this text with getName, so for these tabs the usable
			// name must equal the name.
			TextView view = new TextView(root.getContext());
			view.setText(getUsableName());
			return view;
		}
	}

	/**
	 * This layout has a drawer, which gives fragDrawer and the actionNewTab button that the drawer
	 * tabs test clicks.
	 */
	public static class TestTabbedActivity extends TabbedBaseActivity<TestApp, BaseDrawerFragment<TestTabbedActivity>, TestTab, TabbedBaseActivityState> {
		@Override
		protected int getLayoutId() {
			return R.layout.activity_basic_content_with_drawer;
		}
	}

	public static class TestFragment extends BaseContentFragment<MainApplication, TestContentActivity> {
	}

	/**
	 * Both the toolbar's settings item and the drawer's settings button are expected to start this
	 * class.
	 */
	public static class TestContentActivity extends ContentBaseActivity<MainApplication, TestFragment, BaseDrawerFragment<TestContentActivity>, BaseActivityState> {
		@Override
		public Class<?> getPreferenceClass() {
			return MainPreferenceActivity.class;
		}
	}

	public static class TestItem extends BaseTabItem<TestTabbedFragment> {
		public TestItem(TestTabbedFragment frag, String name) {
			super(frag, name);
		}
	}

	/**
	 * addNewDocument gets its items here; the fragment argument is not used, and the item is tied
	 * to this.
	 */
	public static class TestTabbedFragment extends TabbedBaseContentFragment<TestItem, MainApplication, TestTabbedContentActivity> {
		@Override
		protected TestItem getNewTab(TabbedBaseContentFragment<TestItem, MainApplication, TestTabbedContentActivity> fragment, String name) {
			return new TestItem(this, name);
		}
	}

	/**
	 * Without a drawer, fragDrawer is expected to stay null, as the first test checks.
	 */
	public static class TestTabbedContentActivity extends TabbedContentBaseActivity<MainApplication, TestItem, TestTabbedFragment, BaseDrawerFragment<TestTabbedContentActivity>, BaseActivityState> {
		@Override
		protected boolean hasDrawer() {
			return false;
		}
	}

	@Test
	public void tabbedContentWithoutDrawerClosesAnyTabAndTakesResults() {
		TestTabbedContentActivity activity = Robolectric.buildActivity(TestTabbedContentActivity.class).setup().get();
		idle();
		assertNull(activity.fragDrawer);
		TestTabbedFragment frag = activity.frag;
		TestItem first = frag.addNewDocument();
		frag.addNewDocument();
		TestItem third = frag.addNewDocument();
		// closing a tab other than the selected one
		frag.closeDocumentSync(first);
		assertEquals(2, activity.tabLayout.getTabCount());
		assertSame(third, frag.getCurTab());
		assertEquals(1, frag.getCurTabIndex());

		// with no tabs open, a result from another activity comes back
		frag.closeDocumentSync(third);
		// Closes the last remaining tab, leaving the list empty.
		frag.closeDocumentSync(frag.getCurTab());
		assertEquals(0, frag.tabs.size());
		Intent request = new Intent(activity, MainPreferenceActivity.class);
		activity.startActivityForResult(request, 7);
		// The result is delivered while no tab is open; the activity must not finish because of
		// it.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(application = TestApp.class)
	public void tabsFromTheDrawerAreSelectedClosedAndComeBack() {
		acceptedBefore();
		ActivityController<TestTabbedActivity> controller = Robolectric.buildActivity(TestTabbedActivity.class).setup();
		idle();
		TestTabbedActivity activity = controller.get();
		// Three clicks open three tabs, and the newest becomes the selected one.
		View newTab = activity.fragDrawer.getView().findViewById(R.id.actionNewTab);
		newTab.performClick();
		newTab.performClick();
		newTab.performClick();
		idle();
		ArrayList<TestTab> tabs = activity.getTabs();
		assertEquals(3, tabs.size());
		assertSame(tabs.get(2), activity.getSelectedTab());
		assertEquals(3, activity.tabsLayout.getTabCount());

		// Selecting index 1 must show its content view and set the others to GONE.
		activity.tabsLayout.getTabAt(1).select();
		idle();
		TestTab second = tabs.get(1);
		assertSame(second, activity.getSelectedTab());
		assertEquals(View.VISIBLE, second.getContentView().getVisibility());
		assertEquals(View.GONE, tabs.get(0).getContentView().getVisibility());

		// Closing acts on the selected tab: the middle one goes, its view is detached, and two tab
		// headers remain.
		activity.menu.performIdentifierAction(R.id.actionClose, 0);
		idle();
		assertEquals(2, tabs.size());
		assertFalse(tabs.contains(second));
		assertEquals(2, activity.tabsLayout.getTabCount());
		assertNull(second.getContentView().getParent());

		// Written to the state file, and shown again by the recreated activity
		TabbedBaseApplicationState<TestTab> saved = BaseApplicationState.readStateFromFile(activity.app.getStateFile());
		assertEquals(2, saved.getTabs().size());
		assertEquals(tabs.get(1).getName(), saved.getSelectedTab().getName());
		// Names are copied before recreate so the later checks compare against what was saved.
		String[] names = { tabs.get(0).getName(), tabs.get(1).getName() };
		controller.recreate();
		idle();
		ViewGroup holder = controller.get().findViewById(R.id.tabsHolder);
		assertEquals(2, holder.getChildCount());
		assertEquals(names[0], ((TextView) holder.getChildAt(0)).getText().toString());
		assertEquals(names[1], ((TextView) holder.getChildAt(1)).getText().toString());
		// The selected second tab's view is the visible one after recreation.
		assertEquals(View.VISIBLE, holder.getChildAt(1).getVisibility());
	}

	@Test
	public void contentActivityShowsItsFragmentWhoseMenuOpensSettings() {
		TestContentActivity activity = Robolectric.buildActivity(TestContentActivity.class).setup().get();
		idle();
		assertNotNull(activity.frag);
		assertTrue(activity.frag.isInitialised());
		// The fragment's view must sit directly in R.id.container.
		assertSame(activity.findViewById(R.id.container), activity.frag.getView().getParent());
		activity.menuToolbar.getMenu().performIdentifierAction(R.id.actionSettings, 0);
		assertEquals(MainPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerOpensSettingsAndSwitchesTheTheme() {
		// Stored before the activity is built; with it set, the drawer is expected to start
		// closed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(BaseDrawerFragment.PREF_USER_LEARNED_DRAWER, true).commit();
		ActivityController<TestContentActivity> controller = Robolectric.buildActivity(TestContentActivity.class).setup();
		idle();
		TestContentActivity activity = controller.get();
		BaseDrawerFragment<?> drawer = activity.fragDrawer;
		assertFalse(drawer.isDrawerOpen());
		// Opening is animated, so settle runs before the drawer state is checked.
		clickNavigationIcon(activity);
		settle(activity);
		assertTrue(drawer.isDrawerOpen());

		drawer.getView().findViewById(R.id.actionSettings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), intent.getComponent().getClassName());

		Spinner themes = drawer.getView().findViewById(R.id.theme_spinner);
		// Finds the index of the theme whose resourceId is "Dark"; the loop has no end check, so
		// that theme must be in the list.
		int dark = 0;
		while (!ThemeInfo.themes.get(dark).resourceId.equals("Dark"))
			dark++;
		// Kept to check that declining the dialog leaves the setting untouched.
		String stored = AH.getSettings(activity).getString("sett_theme", null);
		themes.setSelection(dark);
		idle();
		// declined: the spinner and the stored setting stay as they were
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotEquals(dark, themes.getSelectedItemPosition());
		assertEquals(stored, AH.getSettings(activity).getString("sett_theme", null));

		// Selecting Dark again and accepting the restart dialog stores the theme and recreates the
		// activity, so controller.get returns a new instance.
		themes.setSelection(dark);
		idle();
		AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.t_Restart_to_apply_the_change), shadowOf(restart).getMessage().toString());
		restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Dark", AH.getSettings(activity).getString("sett_theme", null));
		TestContentActivity reloaded = controller.get();
		assertNotSame(activity, reloaded);
		assertEquals(0xFF37474F, ((ColorDrawable) reloaded.menuToolbar.getBackground()).getColor()); // Dark's colorPrimary
	}

	/** Lets the drawer's slide end: DrawerLayout moves it while it is drawn */
	static void settle(Activity activity) {
		// One second of looper time lets posted animation work run before the draw.
		shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		View decor = activity.getWindow().getDecorView();
		// Draws the whole decor into an off-screen bitmap of its own size.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}
}
