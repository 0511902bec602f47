package com.zalvotec.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.debug.D;

import java.util.ArrayList;
import java.util.List;

/*
GENERAL IMPLEMENTATION OF THE LIST VIEW
 */


public abstract class GeneralVListScrollable
        <T,U>
        extends ListView
        implements GeneralList<T,U,T>{

    /*
    ABSTRACT FUNCTIONS
     */
    public abstract int onCreateItemResourceId();
    public abstract U onCreateItemView(View item);
    public abstract void onUpdateView(U holder, T entry, int index);

    /*
    CLASS INSTANCE VARIABLES
     */

    // general adapter for the user
    protected GeneralAdapter adapter = null;
    protected Context context;

    // items and general event listener for user
    public List<T> items = null;
    protected GeneralListener<T> itemEventListener = null;

    // resource ID
    int listItemResource = 0;

    // empty text view and empty string
    TextView emptyLabel = null;
    String emptyNotification = "Nothing here";

    /*
    INITIALIZERS
     */

    public GeneralVListScrollable(Context context) { super(context);  init(context, null, 0); }
    public GeneralVListScrollable(Context context, AttributeSet attrs) { super(context, attrs); init(context, attrs, 0); }
    public GeneralVListScrollable(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context, attrs, defStyle); }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // null checks
        if (context == null)
            throw new IllegalArgumentException("Context can not be null!");

        this.context = context;
        items = new ArrayList();
        // The adapter is created here, so it is never null in the other methods.
        setAdapter(adapter = new GeneralAdapter());

        // Read once; getView inflates every new row from this ID.
        listItemResource = onCreateItemResourceId();

        emptyNotification = onCreateEmptyNotification();
        if (emptyNotification!= null) {
            emptyLabel = new TextView(context);
            emptyLabel.setText(emptyNotification);
        }
    }

    /* Called right after the view is attached to the window */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The label is added to the parent, so its first placement waits until the view is
        // attached.
        updateEmptyLabelVisibility();
    }

    /*
    EVENT ITEMEVENTLISTENER
     */

    /* Overwrites some underlying ListView logic to also create triggers for clickable items */
    public void setOnItemClickListener(final GeneralListener<T> listener) {
        this.itemEventListener = listener;

        // make sure a new listener is always created for each item shown; child i shows the item
        // at the first visible position + i
        for (int i = 0; i < getChildCount(); i++) {
            // get linked view
            View child = getChildAt(i);
            U holder = (U) child.getTag();
            onCreateSelectionListenerTriggers(holder, getFirstVisiblePosition() + i);
        }

        // forward item clicks to the general listener
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    D.i("original");
                    // The position indexes items directly.
                    itemEventListener.onEvent(items.get(position));
                }
        });
    }

    public void onCreateSelectionListenerTriggers(U holder, int index) { }

    /*
    ADAPTER FUNCTIONS
     */

    public String onCreateEmptyNotification() { return null; }

    /* removes all items from the list */
    public void clear() {
        // The mutators change only the list; call refresh or setItems to update rows and the empty
        // label.
        items.clear();
    }

    /* adds an item to the end of the list
       (NOTE: the set-items function is more optimized than modifying the individual objects) */
    public void add(T input) {
        items.add(input);
    }

    public void add(int pos, T input) {
        items.add(pos, input);
    }

    /* Sets the internal items list */
    public void setItems(List<T> items) {
        // Stores the caller's list itself, so later changes to it show after the next refresh.
        this.items = items;
        refresh();
    }


    /* removes an object from the item list */
    public void remove(T input) {
        items.remove(input);
    }

    /* Removes an object from the array list at the given position */
    public void remove(int pos) {
        items.remove(pos);
    }

    /*  Obtains the size of the items list  */
    public int size() {
        // A null list counts as empty.
        return items!=null ? items.size() : 0;
    }

    /* Obtains an item from the internal list */
    public T get(int pos) {
        if (pos < 0 || pos >= size())
            return null;
        return items.get(pos);
    }

    /*
    CUSTOM ADAPTER
     */

    public class GeneralAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return items!=null ? items.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            if (pos < 0 || pos >= getCount())
                return null;
            // The adapter reads the outer items field on every call, so setItems takes effect
            // without a new adapter.
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The ID is the position, so it changes when items are inserted or removed before it.
            return pos;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {

            // item holder
            U holder = null;

            // create layout if necessary
            if (convertView == null) {
                // create view
                convertView = LayoutInflater.from(context).inflate(listItemResource, parent, false);

                // obtains the views for the item
                holder = onCreateItemView(convertView);
                // Recycled rows read the holder back from this tag in the else branch below.
                convertView.setTag(holder);
            }
            // holder is stored within the tag
            else
                holder = (U) convertView.getTag();

            // create click listener for this position, also on a recycled row
            if (itemEventListener != null)
                onCreateSelectionListenerTriggers(holder, index);

            // update viewholder
            onUpdateView(holder, (T) getItem(index), index);

            // return view to the user
            return convertView;
        }

    }

    /* Triggers refresh of the list views */
    protected void refresh() {
        // Rows are rebuilt first, then the label is placed according to the new item count.
        adapter.notifyDataSetChanged();
        updateEmptyLabelVisibility();
    }

    /*
    Updates the empty label visibility based on the number of objects within the items array

    NOTE: the empty label is removed from and added to the parent layout, whereas the main view
    is hidden or made visible.
     */
    private void updateEmptyLabelVisibility() {
        // no parent to hold the label yet; onAttachedToWindow places it
        if (getParent() == null)
            return;

        // items currently exist
        if(emptyLabel!=null && items.size() > 0){
            // remove view if it is contained within the layout
            if(emptyLabel.getParent() != null) {
                ((ViewGroup)getParent()).removeView(emptyLabel);
                // The list and the label swap places: the list shows only while items exist.
                setVisibility(VISIBLE);
            }
        }

        // no items currently exist - add label if not currently held within the layout
        if(emptyLabel!=null && items.size() == 0 && emptyLabel.getParent() == null) {
            ((ViewGroup)getParent()).addView(emptyLabel);
            // Hidden with GONE, so the list takes no space while the label shows.
            setVisibility(GONE);
        }
    }
}
