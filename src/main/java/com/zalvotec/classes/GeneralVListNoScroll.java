package com.zalvotec.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
GENERAL VERTICAL LINEAR LAYOUT
 */

public abstract class GeneralVListNoScroll
        <T,U,L>
        extends LinearLayout
        implements GeneralList<T,U,L>{

    /*
    ABSTRACT FUNCTIONS
     */
    public abstract int onCreateItemResourceId();
    public abstract U onCreateItemView(View item);
    public abstract void onUpdateView(U holder, T entry, int index);

    /*
    CLASS INSTANCE VARIABLES
     */

    protected Context context;

    // general event listener for user
    protected GeneralListener<L> itemEventListener;

    // items
    public List<T> items = null;
    // resource ID
    int listItemResource = 0;

    // empty text view and empty string
    TextView emptyLabel = null;
    /**
     * Overwritten in init by onCreateEmptyNotification, so this default never shows.
     */
    String emptyNotification = "Nothing here";

    /*
    INITIALIZERS
     */

    public GeneralVListNoScroll(Context context) { super(context);  init(context, null, 0); }
    public GeneralVListNoScroll(Context context, AttributeSet attrs) { super(context, attrs); init(context, attrs, 0); }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // null checks
        if (context == null)
            throw new IllegalArgumentException("Context can not be null!");

        this.context = context;
        items = new ArrayList();

        // views become vertical in the linear layout
        setOrientation(LinearLayout.VERTICAL);
        // Read once at construction; a later change to the override has no effect.
        listItemResource = onCreateItemResourceId();

        emptyNotification = onCreateEmptyNotification();
        if (emptyNotification != null) {
            emptyLabel = new TextView(context);
            emptyLabel.setText(emptyNotification);
            this.addView(emptyLabel);
        }
    }

    /*
    SELECTION LISTENER
     */
    public void setOnItemClickListener(final GeneralListener<L> listener) {
        this.itemEventListener = listener;

        // make sure a new listener is always created for each item view; items added since the
        // last refresh get theirs when refresh creates their views
        for (int i = 0; i < _getChildCount(); i++) {
            // get linked view
            View child = _getChildAt(i);
            if (child == emptyLabel)
                continue;
            U holder = (U) child.getTag();
            onCreateSelectionListenerTriggers(holder, i);
        }
    }

    public void onCreateSelectionListenerTriggers(U holder, int index) { }

    /*
    ADAPTER FUNCTIONS
     */

    public String onCreateEmptyNotification() { return null; }

    /* Removes all items from the list */
    public void clear() {
        items.clear();
    }

    /* Adds an item to the end of the list
       (NOTE: the set-items function is more optimized than modifying the individual objects) */
    public void add(T input) {
        // The mutators change only the list; views update on the next refresh or setItems.
        items.add(input);
    }

    /* Adds an item to the list at the specified position */
    public void add(int index, T input) { items.add(index, input); }

    /* Sets the internal items list */
    public void setItems(List<T> items) {
        // Stores the caller's list itself rather than copying it.
        this.items = items;
        refresh();
    }

    /* Removes an item from the list */
    public void remove(T input) {
        items.remove(input);
    }

    /* Removes an object from the array list at the given position */
    public void remove(int pos) {
        items.remove(pos);
    }

    /* finds the index of the item passed */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /* finds the index of the item that .equals the one passed (not neccessarily the same instance) */
    public int indexOfEqual(T item) {
        // Matches by equals, not identity; returns -1 when nothing matches.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).equals(item))
                return i;
        return -1;
    }

    /*  Obtains the size of the items list  */
    public int size() {
        return items.size();
    }

    /* Obtains an item from the internal list */
    public T get(int pos) {
        if (pos < 0 || pos >= size())
            return null;
        return items.get(pos);
    }

    /*
    VIEW FUNCTIONS
    */

    /* refreshes the data */
    public void refresh() {
        // remove original notification if applicable
        if (emptyLabel!=null && items.size() > 0) {
            // Removing the label first keeps child index i equal to item index i in the loop
            // below.
            if (emptyLabel.getParent() != null)
                removeView(emptyLabel);
        }

        // create or update item views
        for (int i=0; i<items.size(); i++) {
            // Existing children are reused; a view is inflated only past the current child count.
            View item = getOrCreateView(i);

            U holder = (U) item.getTag();
            onUpdateView(holder, get(i), i);
        }

        int count = _getChildCount();
        // Extra children left from a longer list are removed from the end, so lower indexes stay
        // valid.
        if (items.size() < count) {
            for (int i = count - 1; i >= items.size(); i--) {
                // removes the child from the view
                _removeViewAt(i);
            }
        }

        if(emptyLabel != null) {
            // no items - add item back in
            if (items.size() == 0) {
                // The label comes back only once the list is empty.
                if (emptyLabel.getParent() == null)
                    addView(emptyLabel);
            }
        }
    }

    /* Obtains or generates a new view for the given index */
    private View getOrCreateView(int i) {
        // The loop counts up from 0, so a new view is always appended at the current child count.
        if (i >= _getChildCount()) {
            View view = LayoutInflater.from(context).inflate(listItemResource, this, false);

            U holder = onCreateItemView(view);
            view.setTag(holder);

            if (itemEventListener != null)
                onCreateSelectionListenerTriggers(holder, i);
            _addView(view, i);
        }
        return _getChildAt(i);
    }

    /*
    OVERRIDE FUNCTIONS
     */

    protected void _addView(View child, int index) { addView(child, index); }
    /**
     * refresh and getOrCreateView reach children only through these, so a subclass can redirect
     * them.
     */
    protected View _getChildAt(int index) { return getChildAt(index); }
    protected int _getChildCount() { return getChildCount(); }
    protected void _removeViewAt(int index) { removeViewAt(index); }
}
