/*
 * Exercises the library's UI components inside a running main activity. Each test builds menus,
 * controls, dialogs or an adapter the way calling code would, then drives them through clicks,
 * touch events and main-looper idling. It then checks what reached the callbacks and the
 * components' own state. The static helpers let tests assert on menus and windows: titles flattens
 * a menu into one string, item finds an item by title, tap clicks the matching toolbar view,
 * topWindow returns the latest added window such as a popup, and find walks a view tree. Every
 * test starts from startAccepted, so no start-screen dialog is in the way.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.worker.WorkerArrayAdapter;
import com.solvelin.appsupport.adapter.worker.WorkerThread;
import com.solvelin.appsupport.adapter.worker.thumbnail.ThumbnailRecycledItem;
import com.solvelin.appsupport.adapter.worker.thumbnail.ThumbnailTask;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.components.actionbar.ActionModeListener;
import com.solvelin.appsupport.components.helper.FontInfo;
import com.solvelin.appsupport.components.helper.OnRecyclerItemTouchListener;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.components.menu.CheckMenu;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.appsupport.components.menu.FontsListMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.MenuToolbar;
import com.solvelin.appsupport.components.menu.SeekbarMenu;
import com.solvelin.appsupport.components.menu.SeparatorMenu;
import com.solvelin.appsupport.components.menu.SpinnerMenu;
import com.solvelin.appsupport.components.menu.SubMenu;
import com.solvelin.appsupport.components.menu.TextMenu;
import com.solvelin.appsupport.dialogs.DialogChoose;
import com.solvelin.appsupport.dialogs.DialogConfirmBuilder;
import com.solvelin.appsupport.dialogs.DialogConfirmWithCheckbox;
import com.solvelin.appsupport.dialogs.DialogInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Runnable2;
import com.solvelin.arguments.AppTest;
import com.solvelin.arguments.MainActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's toolbar menus, controls, dialogs and worker adapter, run as a caller would inside
 * the started MainActivity (whose toolbar is a MenuToolbar, 320 px wide on Robolectric's screen).
 */
public class ComponentsTest extends AppTest {

	/**
	 * Appends each item's title followed by a bar, writing "(hidden)|" instead of the bar for
	 * invisible items; a visible Add and a hidden More give "Add|More(hidden)|". Items with an
	 * empty title, as the expected separators are, show as an empty segment, as in "Add||Cut".
	 */
	static String titles(Menu menu) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			sb.append(menu.getItem(i).getTitle()).append(menu.getItem(i).isVisible() ? "|" : "(hidden)|");
		return sb.toString();
	}

	/**
	 * Titles are compared through String.valueOf, so a null title matches only the text "null".
	 * The first match wins, and a miss fails the test with the whole menu listed by titles.
	 */
	static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		throw new AssertionError("no item " + title + " in " + titles(menu));
	}

	/** taps the toolbar button of the item */
	static void tap(MenuToolbar toolbar, String title) {
		// Relies on the toolbar's button for an item carrying the item id as its view id, so this
		// clicks what a user would see. The idle then lets work posted by the click, such as
		// showing a popup, run before the test looks.
		toolbar.findViewById(item(toolbar.getMenu(), title).getItemId()).performClick();
		idle();
	}

	/** the content of the window (popup) shown last */
	static View topWindow(Activity activity) {
		// The shadow's view list keeps windows in the order they were added, so the last entry is
		// the newest. It throws if no window has been added.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * Depth-first and pre-order: the view itself is tested before its children, the first match in
	 * child order is returned, and null means nothing in the tree matched.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A single event at the current uptime at point (1,1), which lies inside any view at least 2
	 * px wide, with no meta state.
	 */
	static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void toolbarMenuExpandsSubMenuAndOverflows() {
		MainActivity activity = startAccepted();
		MenuToolbar toolbar = (MenuToolbar) activity.menuToolbar;
		// A one-element array, so the anonymous listener can write a result the test reads
		// afterwards.
		final boolean[] checked = new boolean[1];
		MenuBuilder mb = new MenuBuilder()
				.add(new ButtonMenu("Add", R.drawable.ic_add_circle_white_24dp, null, null))
				.add(new SubMenu("Edit", R.drawable.ic_edit_white_24dp)
						.add(new ButtonMenu("Cut", R.drawable.ic_close_black_24dp, null, null))
						.add(new ButtonMenu("Copy", R.drawable.ic_settings_black_24dp, null, null)))
				.add(new CheckMenu("Bold", R.drawable.ic_baseline_check_box_24, R.drawable.ic_baseline_check_box_outline_blank_24,
						false, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Reads the state after the check menu has toggled it, so true means a
						// click flipped it from its initial false.
						checked[0] = item.isChecked();
						return true;
					}
				}));

		// 320 px without a back icon: 6 places; the submenu fits in place between separators, and
		// its 6 items reach the limit, so the last one goes into More
		toolbar.showMenu(activity, mb, false, null);
		Menu menu = toolbar.getMenu();
		assertEquals("Add||Cut|Copy||More|", titles(menu));
		// Index 1 is the separator that opens the expanded submenu, and it must not be clickable.
		assertFalse(menu.getItem(1).isEnabled());

		Menu more = item(menu, "More").getSubMenu();
		assertEquals("Bold|", titles(more));
		// performIdentifierAction runs the item's click handling as a tap in the dropdown would;
		// afterwards both the listener's copy and the item itself must read checked.
		more.performIdentifierAction(more.getItem(0).getItemId(), 0);
		assertTrue(checked[0]);
		assertTrue(more.getItem(0).isChecked());

		// with a back icon there are 5 places: the submenu stays whole
		toolbar.showMenu(activity, new MenuBuilder()
				.add(new ButtonMenu("Add", R.drawable.ic_add_circle_white_24dp, null, null))
				.add(new SubMenu("Edit", R.drawable.ic_edit_white_24dp)
						.add(new ButtonMenu("Cut", R.drawable.ic_close_black_24dp, null, null))
						.add(new SeparatorMenu())
						.add(new ButtonMenu("Copy", R.drawable.ic_settings_black_24dp, null, null))), false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Edit stays one toolbar item, and its contents, including its own separator, remain in
		// its submenu.
		assertEquals("Add|Edit|", titles(toolbar.getMenu()));
		assertEquals("Cut||Copy|", titles(item(toolbar.getMenu(), "Edit").getSubMenu()));

		// an item added without a toolbar gets its icon in the dropdown tint
		Menu popup = new PopupMenu(activity, toolbar).getMenu();
		ButtonMenu paste = new ButtonMenu("Paste", R.drawable.ic_edit_white_24dp, null, null);
		// The two calls are made in this order, with null for the toolbar arguments and 0 as the
		// index; the assertion only shows that an icon was set.
		paste.onBeforeAddToSubMenu(activity, null, 0, popup);
		paste.addToSubMenu(activity, null, popup, null, 0, popup);
		assertNotNull(item(popup, "Paste").getIcon());
	}

	@Test
	public void nestedActionModesReopenInTurn() {
		MainActivity activity = startAccepted();
		ActionModeCompat modes = new ActionModeCompat(activity);
		ActionModeListener[] states = new ActionModeListener[3];
		for (int i = 0; i < states.length; i++) {
			states[i] = new ActionModeListener(modes) {
				@Override
				public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
					return true;
				}
			};
			// Three modes are started one after another without closing any, so each opens on top
			// of the one before.
			modes.startActionMode(states[i], false, true);
		}
		// Closing pops them in reverse: the current listener is states[2], then states[1], then
		// states[0]; after the third close no mode is open.
		for (int i = states.length - 1; i >= 0; i--) {
			assertSame(states[i], modes.getActionModeListener());
			modes.closeActionMode();
		}
		assertFalse(modes.isActionModeOpened());
	}

	@Test
	public void recyclerRowTappedTwiceQuicklyIsReportedTwiceAndUnpressed() {
		MainActivity activity = startAccepted();
		final RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// LinearLayoutCompat here is this package's own class, as it is not imported from
				// androidx, and it is checkable, as the last assertion uses.
				View row = new LinearLayoutCompat(parent.getContext(), null);
				row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				return new RecyclerView.ViewHolder(row) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return 1;
			}
		});
		// Measured and laid out at 100 by 100, so the single 50 px row covers y 0 to 50 and the
		// touch point (10,10) lands on it.
		list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 100, 100);
		final List<Integer> taps = new ArrayList<>();
		OnRecyclerItemTouchListener listener = new OnRecyclerItemTouchListener(activity, new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				taps.add(position);
			}
		});
		// Two down/up pairs 100 ms apart, each up 50 ms after its down. Both taps must be reported
		// at position 0, so the second tap is not swallowed, and the row must not be left checked
		// after the last up.
		long t = SystemClock.uptimeMillis();
		for (long down : new long[]{t, t + 100}) {
			listener.onInterceptTouchEvent(list, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
			listener.onInterceptTouchEvent(list, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		assertEquals(Arrays.asList(0, 0), taps);
		assertFalse(((LinearLayoutCompat) list.getChildAt(0)).isChecked());
	}

	@Test
	public void valueMenusSetTheirValues() {
		final MainActivity activity = startAccepted();
		MenuToolbar toolbar = (MenuToolbar) activity.menuToolbar;
		// One slot per control: 0 seek bar value, 1 text, 2 colour, 3 font name, 4 the spinner's
		// position joined to its value.
		final Object[] got = new Object[5];
		// Starts at 5 within the range 1 to 10 with the unit pt; the later arguments are passed as
		// false and 0.
		SeekbarMenu seekbarMenu = new SeekbarMenu("Size", R.drawable.ic_settings_black_24dp, activity, 5, 1, 10, false, 0, "pt",
				new SeekbarMenu.OnChangedListener() {
					@Override
					public void onChanged(double newValue) {
						got[0] = newValue;
					}
				});
		TextMenu textMenu = new TextMenu("Name", R.drawable.ic_edit_white_24dp, activity, "Ann", 20, new TextMenu.OnChangedListener() {
			@Override
			public void onChanged(String value) {
				got[1] = value;
			}
		});
		ColorMenu colorMenu = new ColorMenu("Colour", R.drawable.ic_selected_black_30dp, Color.BLUE, activity, new ColorMenu.OnColorChangedListener() {
			@Override
			public void onChanged(int color, boolean isActionUp) {
				got[2] = color;
			}
		}, new ColorMenu.OnShowColorPopupWindowListener() {
			@Override
			public Bitmap getPickerBitmap() {
				// The picker image is one red pixel, so a pick anywhere on the palette yields red.
				Bitmap picker = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				picker.eraseColor(Color.RED);
				return picker;
			}
		});
		FontsListMenu fontsMenu = new FontsListMenu("Font", R.drawable.ic_more_vert_black_24dp, "serif", "Abc", null,
				new FontsListMenu.OnChangedListener() {
					@Override
					public void OnChanged(FontInfo fontInfo) {
						got[3] = fontInfo.getName();
					}
				});
		// b is the initial choice; a, b and c sit at positions 0, 1 and 2, so picking c later
		// reports "2c".
		SpinnerMenu spinnerMenu = new SpinnerMenu("Mode", "b")
				.add("a", R.drawable.ic_no_1_black_24dp).add("b", R.drawable.ic_no_2_black_24dp).add("c", R.drawable.ic_no_3_black_24dp);
		spinnerMenu.setOnItemSelectedListener(new AbstractSpinnerMenu.OnItemSelectedListener<String>() {
			@Override
			public void onItemSelected(int position, String value) {
				got[4] = position + value;
			}
		});
		toolbar.showMenu(activity, new MenuBuilder().add(seekbarMenu).add(textMenu).add(colorMenu).add(fontsMenu).add(spinnerMenu),
				false, false, null);

		// seek bar: the numpad opens on touching the value and types 8
		tap(toolbar, "Size");
		// The seek bar's popup is the newest window and holds the editable value, shown as 5.
		EditText value = topWindow(activity).findViewById(R.id.menu_action_edit);
		assertEquals("5", value.getText().toString());
		// A touch down on the value field opens the numpad as another window, which then becomes
		// topWindow.
		touch(value, MotionEvent.ACTION_DOWN);
		idle();
		View numpad = topWindow(activity);
		assertEquals(AH.pxFromDp(activity, 224), numpad.findViewById(R.id.num_main).getWidth()); // as show() places it
		// Typing 8 and then OK replaces the value, so onChanged receives 8.0 and getValue returns
		// it.
		numpad.findViewById(R.id.num_8).performClick();
		numpad.findViewById(R.id.num_ok).performClick();
		idle();
		assertEquals(8.0, got[0]);
		assertEquals(8.0, seekbarMenu.getValue(), 0);
		// on a geometric scale 5 of 1..10 sits at log(5)/log(10) of the 90 steps (linear: 40)
		seekbarMenu.setGeometricSeekbar(true).setValue(5);
		// log(5)/log(10) is about 0.699, and 0.699 times 90 is about 62.9, read back as progress
		// 63; linearly (5 - 1) at 0.1 per step would give 40.
		assertEquals(63, ((android.widget.SeekBar) seekbarMenu.getView().findViewById(R.id.menu_action_seek)).getProgress());
		// a percent whose product with 100 falls just below a whole number (28.999...)
		assertEquals("29", SeekEdit.getTextValue(0.29, 4, true).toString());

		// The text popup reports edits immediately: setting the field's text fires onChanged and
		// updates getValue without any confirm step.
		tap(toolbar, "Name");
		((EditText) topWindow(activity).findViewById(R.id.menu_action_edit)).setText("Bob");
		assertEquals("Bob", got[1]);
		assertEquals("Bob", textMenu.getValue());

		tap(toolbar, "Colour");
		// The colour selector's second child is the palette the test touches.
		View palette = ((ViewGroup) find(topWindow(activity), de.devmil.common.ui.color.ColorSelectorView.class)).getChildAt(1);
		// Only an up event is sent, and it alone must set the colour, red here from the one-pixel
		// picker.
		touch(palette, MotionEvent.ACTION_UP);
		idle();
		assertEquals(Color.RED, got[2]);
		assertEquals(Color.RED, colorMenu.getColor());

		tap(toolbar, "Font");
		ListView fonts = find(topWindow(activity), ListView.class);
		// Builds row 3 straight from the list's adapter and clicks it; that row must report
		// "monospace" as the chosen font's name.
		fonts.getAdapter().getView(3, null, fonts).performClick();
		assertEquals("monospace", got[3]);

		// The spinner shows as a toolbar item whose submenu lists the choices; choosing c must
		// move the check from b to c, leaving one checked item.
		android.view.SubMenu modes = item(toolbar.getMenu(), "Mode").getSubMenu();
		modes.performIdentifierAction(item(modes, "c").getItemId(), 0);
		assertEquals("2c", got[4]);
		assertTrue(item(modes, "c").isChecked());
		assertFalse(item(modes, "b").isChecked());
	}

	@Test
	public void controlsFromLayoutAttributes() {
		MainActivity activity = startAccepted();
		// Only the file-name part of this path is expected back as the typeface's family name.
		String font = new File(activity.getFilesDir(), "Test.ttf").getAbsolutePath();
		AttributeSet buttonAttrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fontName, font)
				.addAttribute(R.attr.tint, "#FFFF0000")
				.addAttribute(android.R.attr.drawableLeft, "@drawable/ic_close_black_24dp")
				.addAttribute(android.R.attr.text, "@string/t_Ok").build();
		ButtonExt button = new ButtonExt(activity, buttonAttrs);
		assertEquals("OK", button.getText().toString());
		// legacy graphics: a typeface from a file is known by the file name
		assertEquals("Test.ttf", shadowOf(button.getTypeface()).getFontDescription().getFamilyName());
		// The tint attribute must end up as an SRC_IN colour filter on the left compound drawable;
		// assertEquals relies on the filter comparing by colour and mode.
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), button.getCompoundDrawables()[0].getColorFilter());

		EditTextExt editText = new EditTextExt(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.text, "@string/t_Yes").build());
		assertEquals("Yes", editText.getText().toString());

		TabButton tab = new TabButton(activity, Robolectric.buildAttributeSet().build());
		tab.setText("Notes");
		tab.setIcon(activity.getResources().getDrawable(R.drawable.ic_edit_white_24dp));
		assertTrue(tab.getChildAt(0) instanceof ImageView);
		// The tab shows its label in upper case.
		assertEquals("NOTES", ((TextView) tab.getChildAt(1)).getText().toString());
		int textColor = ((TextView) tab.getChildAt(1)).getCurrentTextColor();
		// Disabling greys the label to light grey. Setting the text while disabled and then
		// re-enabling must restore the original colour and leave the icon without a colour filter.
		tab.setEnabled(false);
		assertEquals(Color.LTGRAY, ((TextView) tab.getChildAt(1)).getCurrentTextColor());
		tab.setText("Notes");
		tab.setEnabled(true);
		assertEquals(textColor, ((TextView) tab.getChildAt(1)).getCurrentTextColor());
		assertNull(tab.getIcon().getColorFilter());

		CheckableListItem row = new CheckableListItem(activity, Robolectric.buildAttributeSet().build());
		row.setText("Row");
		// Checking must make the row checked and activated and show a ticked box; unchecking hides
		// the box with GONE, and the label stays the first child.
		row.setChecked(true);
		CheckBox box = find(row, CheckBox.class);
		assertTrue(row.isChecked() && row.isActivated() && box.isChecked() && box.getVisibility() == View.VISIBLE);
		row.setChecked(false);
		assertTrue(!row.isChecked() && !row.isActivated() && box.getVisibility() == View.GONE);
		assertEquals("Row", ((TextView) row.getChildAt(0)).getText().toString());
	}

	@Test
	public void dialogsReturnTheAnswer() {
		MainActivity activity = startAccepted();
		final Object[] got = new Object[4];

		// The options are copied into a mutable ArrayList, and b is preselected. The callback
		// returns true, and the dialog is afterwards expected closed.
		DialogChoose.show(activity, "Pick", new ArrayList<>(Arrays.asList("a", "b", "c")), "b", new Function1<Boolean, String>() {
			@Override
			public Boolean run(String item) {
				got[0] = item;
				return true;
			}
		});
		idle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = choose.findViewById(R.id.listView);
		// Selecting row 2, which is c, before OK makes OK hand c to the callback.
		list.performItemClick(list.getChildAt(2), 2, 2);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("c", got[0]);
		assertFalse(choose.isShowing());

		// The callback's onSuccess must run once the positive button is pressed and the looper
		// idles.
		DialogInfo.display(activity, "Info", "Saved", null, new CompletionListener() {
			@Override
			protected void onSuccess() {
				got[1] = true;
			}
		});
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(true, got[1]);

		DialogConfirmWithCheckbox.show(activity, "Delete", "Sure?", "Don't ask again", "Yes", "No", new Runnable2<Boolean, Boolean>() {
			@Override
			public void run(Boolean confirmed, Boolean dontAskAgain) {
				got[2] = confirmed + "," + dontAskAgain;
			}
		});
		idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticking the box and then pressing the negative button must report confirmed false and
		// don't-ask-again true.
		find(confirm.getWindow().getDecorView(), CheckBox.class).performClick();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("false,true", got[2]);

		// The loop does not assume which side Save is on. It clicks whichever of positive and
		// negative reads Save, and even with onButtonClick returning false the dialog must end
		// closed.
		AlertDialog builder = new DialogConfirmBuilder(activity, "Save", "Save changes?") {
			@Override
			public boolean onButtonClick(CharSequence buttonText) {
				got[3] = String.valueOf(buttonText);
				return false;
			}
		}.buttons("Discard", "Save").show();
		idle();
		for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
			if ("Save".contentEquals(builder.getButton(which).getText()))
				builder.getButton(which).performClick();
		assertEquals("Save", got[3]);
		assertFalse(builder.isShowing());
	}

	@Test
	public void workerAdapterLoadsThumbnailsInTheBackground() throws Exception {
		final MainActivity activity = startAccepted();
		final List<String> paths = new ArrayList<>();
		// Two PNGs: 64 by 64 and 128 by 64, so one is square and one has a 2:1 ratio.
		for (int i = 0; i < 2; i++) {
			File png = new File(activity.getCacheDir(), "thumb" + i + ".png");
			ImageIO.write(new BufferedImage(64 + 64 * i, 64, BufferedImage.TYPE_INT_RGB), "png", png);
			paths.add(png.getAbsolutePath());
		}
		final List<Thread> loaders = new ArrayList<>();
		// The worker thread runs the adapter's tasks and is interrupted once the rows are checked.
		final WorkerThread worker = new WorkerThread("thumbnails");
		worker.start();
		WorkerArrayAdapter<String, ThumbnailRecycledItem<String>> adapter =
				new WorkerArrayAdapter<String, ThumbnailRecycledItem<String>>(activity, 0, worker, paths) {
			@Override
			public ThumbnailRecycledItem<String> getNewRecycledItem() {
				return new ThumbnailRecycledItem<>();
			}

			@Override
			public View getNewView(ThumbnailRecycledItem<String> recycledItem) {
				return new ImageView(activity);
			}

			@Override
			protected void runTask(final ThumbnailRecycledItem<String> row) {
				// Each task scales its image to fit 32 by 32; its completion runnable puts the
				// row's bitmap into the row's ImageView.
				runTask(row, new ThumbnailTask<String>(activity, row, 32, 32, new Runnable() {
					@Override
					public void run() {
						((ImageView) row.itemRootLayout).setImageBitmap(row.thumbnailBitmap);
					}
				}) {
					@Override
					public String getThumbnailPath() {
						// Records the thread that asks for the path, which must not be the test's
						// thread.
						loaders.add(Thread.currentThread());
						return row.item;
					}
				});
			}
		};
		ListView parent = new ListView(activity);
		ImageView row0 = (ImageView) adapter.getView(0, null, parent);
		ImageView row1 = (ImageView) adapter.getView(1, null, parent);
		// Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so work
		// posted there can run, until both rows show an image.
		for (int i = 0; i < 500 && (row0.getDrawable() == null || row1.getDrawable() == null); i++) {
			Thread.sleep(10);
			idle();
		}
		worker.interrupt();
		assertEquals(2, loaders.size());
		assertNotSame(Thread.currentThread(), loaders.get(0));
		Bitmap thumb0 = ((android.graphics.drawable.BitmapDrawable) row0.getDrawable()).getBitmap();
		Bitmap thumb1 = ((android.graphics.drawable.BitmapDrawable) row1.getDrawable()).getBitmap();
		assertEquals(32, thumb0.getWidth());
		// The 128 by 64 image fitted into 32 by 32 keeps its 2:1 ratio and becomes 32 by 16; the
		// square one becomes 32 wide.
		assertEquals("32x16", thumb1.getWidth() + "x" + thumb1.getHeight());
	}
}
