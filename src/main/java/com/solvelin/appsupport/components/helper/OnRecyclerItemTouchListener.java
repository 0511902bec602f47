/*
 * Turns touches on a RecyclerView into AdapterView-style click and long-click callbacks through a
 * GestureDetector. It also shows a pressed state on rows that are LinearLayoutCompat by checking
 * them. The RecyclerView is captured in onInterceptTouchEvent before each event goes to the
 * detector, because the gesture callbacks look up child views through it. A down press marks a
 * row; a tap, long press, scroll or cancel unmarks it. Callbacks get a null AdapterView and an id
 * of 0.
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvelin.appsupport.components.LinearLayoutCompat;

public class OnRecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	/**
	 * The one row currently shown as pressed, or null.
	 */
	protected LinearLayoutCompat pressedView;
	GestureDetector mGestureDetector;
	private RecyclerView recView;

	public OnRecyclerItemTouchListener(final Context context, final AdapterView.OnItemClickListener mOnItemClickListener) {
		this(context, mOnItemClickListener, null);
	}

	public OnRecyclerItemTouchListener(final Context context, final AdapterView.OnItemClickListener mOnItemClickListener, final AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
		this.mOnItemLongClickListener = mOnItemLongClickListener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				View childView = recView.findChildViewUnder(e.getX(), e.getY());
				if (childView != null)
					pressView(childView);
				return super.onDown(e);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mOnItemClickListener != null) {
					View childView = recView.findChildViewUnder(e.getX(), e.getY());
					if (childView != null) {
						// The position is the child's adapter position, which RecyclerView reports
						// as NO_POSITION, -1, when the view has no current adapter position.
						mOnItemClickListener.onItemClick(null, childView, recView.getChildAdapterPosition(childView), 0);
					}
				}
				unpressView();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
				if (mOnItemLongClickListener != null) {
					View childView = recView.findChildViewUnder(e.getX(), e.getY());
					if (childView != null) {
						mOnItemLongClickListener.onItemLongClick(null, childView, recView.getChildAdapterPosition(childView), 0);
					}
				}
				unpressView();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				unpressView();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		});
		// Every tap goes to onSingleTapUp; the double-tap callbacks would take a quick second tap.
		mGestureDetector.setOnDoubleTapListener(null);
	}

	protected void pressView(View childView) {
		if (childView instanceof LinearLayoutCompat) {
			pressedView = (LinearLayoutCompat) childView;
			pressedView.setChecked(true);
		}
	}

	protected void unpressView() {
		if (pressedView != null) {
			pressedView.setChecked(false);
			pressedView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		// Stored on every event so the detector callbacks below always use the view that sent it.
		recView = rv;
		switch (e.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				unpressView();
				break;
		}
		// A true result from the detector, as after a tap, makes RecyclerView treat the event as
		// intercepted.
		return mGestureDetector.onTouchEvent(e);
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}
}
