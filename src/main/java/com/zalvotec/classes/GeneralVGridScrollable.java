package com.zalvotec.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
General Implementation of the Array Adapter
 */
public abstract class GeneralVGridScrollable
        <T,U>
        extends GridView
        implements GeneralList<T,U, T>{

    /*
    ABSTRACT FUNCTIONS
     */
    public abstract int onCreateItemResourceId();
    /**
     * The returned holder is stored as the item view's tag and handed back to onUpdateView on
     * reuse.
     */
    public abstract U onCreateItemView(View item);
    public abstract void onUpdateView(U holder, T entry, int index);

    /*
    CLASS INSTANCE VARIABLES
     */

    // general adapter for the user
    protected GeneralAdapter adapter = null;
    protected Context context;

    // general event listener for user
    protected GeneralListener<T> itemEventListener = null;

    // empty text view
    TextView emptyLabel = null;

    /*
    INITIALIZERS
     */

    public GeneralVGridScrollable(Context context) { super(context);  init(context, null, 0); }
    public GeneralVGridScrollable(Context context, AttributeSet attrs) { super(context, attrs); init(context, attrs, 0); }
    public GeneralVGridScrollable(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context, attrs, defStyle); }

    /**
     * Runs from every constructor, so an override of onCreateEmptyNotification runs before
     * subclass field initializers.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // null checks
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null");
        this.context = context;

        // empty notification
        String emptyNotification = onCreateEmptyNotification();
        // A null notification means no label; updateEmptyLabelVisibility then does nothing.
        if (emptyNotification != null) {
            emptyLabel = new TextView(context);
            emptyLabel.setText(emptyNotification);
        }
    }

    /*
    ADAPTER FUNCTIONS
     */

    /* Sets a custom adapter for the list.  Alternatively, a GeneralAdapter instance
       can be created and utilized by calling the createAdapter() function */
    public void setAdapter(GeneralAdapter adapter) {
        // The field is kept equal to the GridView's adapter because every list method reads items
        // through it.
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public GeneralAdapter createAdapter() {
        // Replaces any adapter set before, along with its items.
        super.setAdapter(adapter = new GeneralAdapter());
        return adapter;
    }

    /* Called right after the view is attached to the window */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The empty label is added to the parent, so its visibility is first updated once the view
        // is attached.
        refresh();
    }

    /* Triggers refresh of the list's views */
    protected void refresh() {
        // update list if adapter has been set
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // update visibility of the empty notification
        updateEmptyLabelVisibility();
    }

    /*
    Updates the empty label visibility based on the number of objects within the items array

    NOTE: the empty label is removed from and added to the parent layout, whereas the main view
    is hidden or made visible.
     */
    private void updateEmptyLabelVisibility() {
        // no label to show for empty list, or no parent to hold it before the view is attached
        if (emptyLabel == null || getParent() == null)
            return;

        // items currently exist (none before an adapter is set)
        if (size() > 0) {
            // remove view if it is contained within the layout
            if (emptyLabel.getParent() != null) {
                ((ViewGroup) getParent()).removeView(emptyLabel);
                // The grid and the label swap places: the grid shows only while items exist.
                setVisibility(VISIBLE);
            }
        }
        // no items currently exist
        else {
            // add label if not currently held within the layout
            if (emptyLabel.getParent() == null) {
                ((ViewGroup) getParent()).addView(emptyLabel);
                setVisibility(GONE);
            }
        }
    }

    /*
    EVENT ITEMEVENTLISTENER
     */

    /* Overwrites some underlying GridView logic to also create triggers for clickable items */
    public void setOnItemClickListener(final GeneralListener<T> listener) {
        this.itemEventListener = listener;

        // make sure a new listener is always created for each item
        if (adapter != null && adapter.items != null) {
            // Views bound before the listener was set get their triggers here; getView adds them
            // whenever it binds a view. Child i shows the item at the first visible position + i.
            for (int i = 0; i < getChildCount(); i++) {
                // get linked view
                View child = getChildAt(i);
                U holder = (U) child.getTag();
                onCreateSelectionListenerTriggers(holder, getFirstVisiblePosition() + i);
            }
        }

        // forward item clicks to the general listener
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes adapter.items directly.
                itemEventListener.onEvent(adapter.items.get(position));
            }
        });
    }

    /*
    MISC FUNCTIONS
     */

    /* Obtains an item from the internal list */
    public T get(int pos) {
        // Returns null for an out-of-range position instead of throwing.
        if (pos < 0 || pos >= size())
            return null;
        return adapter.items.get(pos);
    }

    /* Obtains the items from the internal list */
    public List<T> getItems() {
        return adapter.items;
    }

    /* adds an item to the end of the list
    (NOTE: the set-items function is more optimized than modifying the individual objects) */
    public void add(T input) {
        // These mutators read adapter.items, so an adapter must be set first; each one refreshes
        // the views.
        adapter.items.add(input);
        refresh();
    }

    public void add(int pos, T input) {
        adapter.items.add(pos, input);
        refresh();
    }

    /* Sets the internal items list */
    public void setItems(List<T> items) {
        // Stores the caller's list itself, so later changes to it show after the next refresh.
        adapter.items = items;
        refresh();
    }

    /* removes an object from the item list */
    public void remove(T input) {
        adapter.items.remove(input);
        refresh();
    }

    /* Removes an object from the array list at the given position */
    public void remove(int pos) {
        adapter.items.remove(pos);
        refresh();
    }

    public void clear() {
        adapter.items.clear();
        refresh();
    }

    /*  Obtains the size of the items list  */
    public int size() {
        // Reports 0 before any adapter is set.
        if(adapter==null)
            return 0;
        return adapter.items.size();
    }

    /*
    CUSTOM ADAPTER
     */

    public class GeneralAdapter extends BaseAdapter {
        // items shown by the adapter
        public List<T> items = new ArrayList();

        /* Obtains the total number of items held in the list */
        public int getCount() {
            // A null items list counts as empty.
            return items != null ? items.size() : 0;
        }

        public T getItem(int position) {
            if (position < 0 || position >= getCount())
                return null;

            return items.get(position);
        }

        public long getItemId(int position) {
            // The ID is the position, so it changes when items are inserted or removed before it.
            return position;
        }

        public View getView(final int index, View convertView, ViewGroup parent) {
            // item holder
            U holder = null;

            // create layout if necessary
            if (convertView == null) {
                // create view
                convertView = LayoutInflater.from(context).inflate(onCreateItemResourceId(), parent, false);

                // obtains the views for the item
                holder = onCreateItemView(convertView);
                // Recycled views read the holder back from this tag in the else branch below.
                convertView.setTag(holder);
            }
            // holder is stored within the tag
            else
                holder = (U) convertView.getTag();

            // create click listener for this position, also on a recycled view
            if (itemEventListener != null)
                onCreateSelectionListenerTriggers(holder, index);

            // update viewholder
            onUpdateView(holder, getItem(index), index);

            // return view to the user
            return convertView;
        }
    }

    // optional function to set the Empty Notification
    public String onCreateEmptyNotification() {
        // Returning null means no empty label is created.
        return null;
    }
    // optional function for creating provided selection triggers
    public void onCreateSelectionListenerTriggers(U holder, int index) { }
}
