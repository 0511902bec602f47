/*
 * Presents a list of items as rows for spinners and drop-downs, each row built from the
 * item_actionbar_tab layout and showing the item's name. The list is kept by reference, so changes
 * made by the owner show up after notifyDataSetChanged. getView and getDropDownView inflate a row
 * only when no recycled view with a holder tag is given, then cache the text and optional image
 * views in a holder stored as the view's tag. When icons are on, every row gets the same platform
 * edit icon as its background, whatever the item.
 */
package com.solvelin.appsupport.adapter.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.item.Item;

import java.util.List;

public class ItemSpinnerAdapter<T extends Item> extends BaseAdapter {

  protected List<T> items = null;
  protected boolean hasIcons = true;

  public ItemSpinnerAdapter(Context _context, List<T> _items, boolean _hasIcons) {
    // A null list fails at construction rather than later in getCount.
    if (_items == null) throw new Error("items=" + _items);
    items = _items;
    hasIcons = _hasIcons;

    inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int _i) { return 0; }

  @Override
  public int getViewTypeCount() { return 1; }

  @Override
  public T getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every row reports id 0, which is why hasStableIds returns false.
    return 0;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  private LayoutInflater inflater;
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RecyclableItem recyclable;
    if (convertView == null || convertView.getTag() == null) {
      // Inflated without a parent, so layout parameters from the row's root element are not
      // applied, unlike in getDropDownView.
      convertView = inflater.inflate(R.layout.item_actionbar_tab, null);
      recyclable = new RecyclableItem(convertView);
      convertView.setTag(recyclable);
    }
    else
      recyclable = (RecyclableItem) convertView.getTag();

    final T item = getItem(position);

    recyclable.textView.setText(item.name);
    // The image view is optional in the layout; rows whose layout lacks it skip the icon.
    if (hasIcons && recyclable.imageView != null) {
      recyclable.imageView.setBackgroundResource(android.R.drawable.ic_menu_edit);
      recyclable.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    return convertView;
  }

  @Override
  public boolean isEmpty() {
    return items.size() == 0;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    RecyclableDropDownItem recyclable;
    if (convertView == null || convertView.getTag() == null) {
        // Inflated against the parent without attaching, so the root's layout parameters take
        // effect.
        convertView = inflater.inflate(R.layout.item_actionbar_tab, parent, false);
        recyclable = new RecyclableDropDownItem(convertView);
        convertView.setTag(recyclable);
    }
    else
        recyclable = (RecyclableDropDownItem) convertView.getTag();

    final T item = getItem(position);

    recyclable.textView.setText(item.name);
    if (hasIcons && recyclable.imageView != null)
        recyclable.imageView.setBackgroundResource(android.R.drawable.ic_menu_edit);

    return convertView;
  }
  /**
   * Holder for the row views: the image view stays null when the layout has none, and when present
   * it is hidden unless icons are on.
   */
  private class RecyclableItem {
    ImageView imageView;
    TextView textView;
    public RecyclableItem(View v) {
      final View imgView = v.findViewById(R.id.imageView);
      if (imgView != null) {
        imageView = (ImageView) imgView;
        imageView.setVisibility(hasIcons ? View.VISIBLE : View.GONE);
      }
      textView = (TextView) v.findViewById(R.id.textView);
    }
  }
  /**
   * Holder for drop-down rows with the same lookup and visibility rule as RecyclableItem, kept as
   * a separate type for getDropDownView's cast.
   */
  private class RecyclableDropDownItem {
      ImageView imageView;
      TextView textView;
      public RecyclableDropDownItem(View v) {
          final View imgView = v.findViewById(R.id.imageView);
          if (imgView != null) {
              imageView = (ImageView) imgView;
              imageView.setVisibility(hasIcons ? View.VISIBLE : View.GONE);
          }
          textView = (TextView) v.findViewById(R.id.textView);
      }
  }
}
