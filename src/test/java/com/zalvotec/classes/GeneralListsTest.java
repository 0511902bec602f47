/*
 * Tests the three General* list views with rows from android.R.layout.simple_list_item_1. It
 * checks where the empty label goes, and that a row's click reports the item at the position the
 * row was last bound to. Each subclass sets a click listener on every bind in
 * onCreateSelectionListenerTriggers, and all of them report to LISTENER, which records into
 * clicked.
 */
package com.zalvotec.classes;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvelin.arguments.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The General* list views, with text rows whose triggers report a click on the row's item */
public class GeneralListsTest extends AppTest {

	/**
	 * Static, so the tests share it; the test that checks it clears it first, and its order is the
	 * order of the clicks.
	 */
	static final List<String> clicked = new ArrayList<String>();

	static final GeneralListener<String> LISTENER = new GeneralListener<String>() {
		@Override
		public void onEvent(String item) {
			clicked.add(item);
		}
	};

	static class Grid extends GeneralVGridScrollable<String, TextView> {
		Grid(Context context) { super(context); }
		public int onCreateItemResourceId() { return android.R.layout.simple_list_item_1; }
		public TextView onCreateItemView(View item) { return (TextView) item; }
		public void onUpdateView(TextView holder, String entry, int index) { holder.setText(entry); }
		public String onCreateEmptyNotification() { return "empty"; }
		public void onCreateSelectionListenerTriggers(TextView holder, final int index) {
			// The lambda captures this bind's index and reads the item with get(index) only when
			// the click happens.
			holder.setOnClickListener(v -> itemEventListener.onEvent(get(index)));
		}
	}

	static class ListScrollable extends GeneralVListScrollable<String, TextView> {
		ListScrollable(Context context) { super(context); }
		public int onCreateItemResourceId() { return android.R.layout.simple_list_item_1; }
		public TextView onCreateItemView(View item) { return (TextView) item; }
		public void onUpdateView(TextView holder, String entry, int index) { holder.setText(entry); }
		public String onCreateEmptyNotification() { return "empty"; }
		public void onCreateSelectionListenerTriggers(TextView holder, final int index) {
			holder.setOnClickListener(v -> itemEventListener.onEvent(get(index)));
		}
	}

	/**
	 * Unlike the two scrollable views, it takes a third type argument and gives no empty
	 * notification.
	 */
	static class ListNoScroll extends GeneralVListNoScroll<String, TextView, String> {
		ListNoScroll(Context context) { super(context); }
		public int onCreateItemResourceId() { return android.R.layout.simple_list_item_1; }
		public TextView onCreateItemView(View item) { return (TextView) item; }
		public void onUpdateView(TextView holder, String entry, int index) { holder.setText(entry); }
		public void onCreateSelectionListenerTriggers(TextView holder, final int index) {
			holder.setOnClickListener(v -> itemEventListener.onEvent(get(index)));
		}
	}

	/**
	 * The FrameLayout is the activity's content view, so the lists added to it have a parent.
	 */
	static FrameLayout host() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout host = new FrameLayout(activity);
		activity.setContentView(host);
		return host;
	}

	@Test
	public void emptyLabelWaitsForParentAndAdapter() {
		FrameLayout host = host();
		// a grid attached before any adapter shows its empty label
		Grid grid = new Grid(host.getContext());
		host.addView(grid);
		assertEquals(View.GONE, grid.getVisibility());
		// The label goes into the host as the grid's sibling, child 1, while the grid itself is
		// GONE.
		assertEquals("empty", ((TextView) host.getChildAt(1)).getText().toString());

		// an empty list set before the view has a parent
		ListScrollable list = new ListScrollable(host.getContext());
		list.setItems(new ArrayList<String>());
		host.addView(list);
		assertEquals(View.GONE, list.getVisibility());
		// Four children: the grid, its label, the list and its label. The list's label appeared
		// even though its items were set before the list had a parent.
		assertEquals(4, host.getChildCount());
	}

	@Test
	public void clickListenerBeforeLayoutThenRowsRecycled() {
		FrameLayout host = host();
		clicked.clear();
		// items not laid out yet when the listener is set
		ListNoScroll noScroll = new ListNoScroll(host.getContext());
		noScroll.add("a");
		noScroll.setOnItemClickListener(LISTENER);
		// refresh lays out the one item as child 0, so it can be clicked; the click records "a".
		noScroll.refresh();
		noScroll.getChildAt(0).performClick();

		ListScrollable list = new ListScrollable(host.getContext());
		list.setItems(new ArrayList<String>(Arrays.asList("a", "b", "c")));
		list.setOnItemClickListener(LISTENER);
		// a row recycled for another position reports that position's item
		View row = list.adapter.getView(0, null, list);
		// getView returns the row it is given, rebound to position 2, so the click records "c",
		// not "a".
		assertSame(row, list.adapter.getView(2, row, list));
		row.performClick();

		Grid grid = new Grid(host.getContext());
		// createAdapter is called here before setItems, unlike for the list above.
		grid.createAdapter();
		grid.setItems(new ArrayList<String>(Arrays.asList("a", "b", "c")));
		grid.setOnItemClickListener(LISTENER);
		View cell = grid.adapter.getView(0, null, grid);
		grid.adapter.getView(1, cell, grid);
		cell.performClick();
		// "a" comes from the no-scroll row, "c" from the recycled list row, and "b" from the grid
		// cell rebound to position 1.
		assertEquals(Arrays.asList("a", "c", "b"), clicked);
	}
}
