/*
 * Wraps one Android MenuItem with its label, icon, visibility and click listener, and serves as
 * the base for the other entry types. Setup runs in three steps. onBeforeAddToSubMenu stores the
 * context, toolbar, top item id and parent menu. addToSubMenu creates the MenuItem under
 * instanceId and sets its icon. onAddedToSubMenu applies visibility, installs the click listener
 * and fires the created callback. The last step dereferences menuItem, so it must follow
 * addToSubMenu, and the tint choice reads parent and toolbar, so the first step must come before
 * the icon is built. setMenuActionView adds a click path that swaps the toolbar's items for an
 * inflated view.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.view.MenuItemCompat;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.DH;
import com.zalvotec.debug.D;

@SuppressWarnings("deprecation")
public class ButtonMenu {

	/**
	 * Shared counter: each new instance takes the current value as its id and advances it, so ids
	 * start at 1 and differ between entries.
	 */
	protected static int UNIQUE_ID = 1;

	/**
	 * A tint of zero tells getMenuItemIcon to take the tint from a theme attribute instead of a
	 * fixed color.
	 */
	public static final int AUTO_TINT = 0;

	protected int tint;

	protected boolean isVisible = true;
	protected MenuItem menuItem;
	protected Context context;
	protected MenuToolbar toolbar;
	protected int topMenuItemId;
	protected Menu parent;
	protected int instanceId = UNIQUE_ID++;
	protected final int id_ = instanceId;

	public int labelRes;
	public String label;
	protected int iconRes;
	protected View actionView;
	protected MenuItem.OnMenuItemClickListener onMenuItemClickListener;
	protected OnMenuItemCreatedListener onMenuItemCreatedListener;
	MenuItemCompat.OnActionExpandListener onActionExpandListener;

	boolean expanded = false;

	public interface OnMenuItemCreatedListener {
		void onMenuItemCreated(MenuItem menuItem, View actionView);
	}

	private ButtonMenu(@StringRes int labelRes, String label, @DrawableRes int iconRes, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		this.labelRes = labelRes;
		this.label = label;
		this.iconRes = iconRes;
		this.onMenuItemClickListener = onMenuItemClickListener;
		this.onMenuItemCreatedListener = onMenuItemCreatedListener;
	}

	public ButtonMenu(String label, @DrawableRes int iconRes, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		this(0, label, iconRes, onMenuItemClickListener, onMenuItemCreatedListener);
	}

	public ButtonMenu(@StringRes int labelRes, @DrawableRes int iconRes, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		this(labelRes, null, iconRes, onMenuItemClickListener, onMenuItemCreatedListener);
	}

	/**
	 * Returns null when iconRes is 0 or negative. Otherwise a nonzero tint is used as the fixed
	 * color and zero selects the attribute, so a fully transparent color cannot be passed as an
	 * explicit tint.
	 */
	public static Drawable getMenuItemIcon(Context context, @DrawableRes int iconRes, int tint, @AttrRes int tintAttr) {
		if(iconRes > 0) {
			final Drawable icon;
			if(tint != 0)
				icon = DH.getTintedDrawable(context, iconRes, tint);
			else
				icon = DH.getAttrTintedDrawable(context, iconRes, tintAttr);
			return icon;
		}
		return null;
	}

	@AttrRes
	protected int getTintAttr() {
		// The action tint applies only on a dark toolbar and only to an item placed directly in
		// the toolbar's top menu. Entries in submenus, or entries whose parent or toolbar is
		// unset, get the dropdown tint.
		boolean isActionMenuItem = parent != null && toolbar != null && toolbar.isDarkToolbar && parent == toolbar.getMenu();
		return isActionMenuItem ? R.attr.drawableTintMenuAction :
				R.attr.drawableTintMenuDropdown;
	}

	/**
	 * Only subMenu is used; the icon comes from the iconRes field.
	 */
	public void addToSubMenu(Context context, MenuBuilder menuLayout, Menu rootMenu, MenuToolbar menuToolbar, @IdRes int topMenuItemId, Menu subMenu) {
		addMenuItem(context, subMenu, iconRes);
	}

	public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void onBeforeAddToSubMenu(Context context, MenuToolbar menuToolbar, @IdRes int topMenuItemId, Menu parent) {
		this.context = context;
		this.toolbar = menuToolbar;
		this.topMenuItemId = topMenuItemId;
		this.parent = parent;
	}

	/**
	 * Needs menuItem from addToSubMenu. Here the isVisible value stored earlier through setVisible
	 * takes effect.
	 */
	public void onAddedToSubMenu(Context context, MenuToolbar toolbar, @IdRes int topMenuItemId, Menu rootMenu) {
		menuItem.setVisible(isVisible);
		setOnMenuItemClickListener(context, topMenuItemId);
		if (onMenuItemCreatedListener != null)
			onMenuItemCreatedListener.onMenuItemCreated(menuItem, actionView);
	}

	protected void setOnMenuItemClickListener(final Context context, @IdRes final int topMenuItemId) {
		if(onMenuItemClickListener != null)
			menuItem.setOnMenuItemClickListener(onMenuItemClickListener);
	}

	protected void addMenuItem(Context context, Menu subMenu, @DrawableRes int iconRes) {
		menuItem = buildMenuItem(subMenu);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		setMenuItemIcon(context);
	}

	protected Drawable getMenuItemIcon(Context context) {
		return ButtonMenu.getMenuItemIcon(context, iconRes, tint, getTintAttr());
	}

	protected void setMenuItemIcon(Context context) {
		Drawable drawable = getMenuItemIcon(context);
		setMenuItemIcon(drawable);
	}

	/**
	 * A null drawable leaves whatever icon the item already has.
	 */
	protected void setMenuItemIcon(Drawable drawable) {
		if(drawable != null) {
			menuItem.setIcon(drawable);
		}
	}

	protected MenuItem buildMenuItem(Menu subMenu) {
		// A non-null label string wins over labelRes. The item id is instanceId, which getTintAttr
		// and CheckMenu compare against topMenuItemId.
		return label != null ? subMenu.add(Menu.NONE, instanceId, Menu.NONE, label) : subMenu.add(Menu.NONE, instanceId, Menu.NONE, labelRes);
	}

	public String getLabel(Context context) {
		return label != null ? label : context.getString(labelRes);
	}

	protected void setMenuActionView(Context context, final MenuBuilder builder, final Menu menu, MenuItem item, @LayoutRes int layoutRes) {
		// Inflated without a parent, so layout params declared on the root of layoutRes are not
		// applied.
		setMenuActionView(builder, item, LayoutInflater.from(context).inflate(layoutRes, null));
	}

	protected void setMenuActionView(final MenuBuilder builder, final MenuItem item, View layoutView) {
		// On expand, every builder subitem is hidden and the action view is added to the toolbar
		// along with the back icon. On collapse, each subitem gets back its stored isVisible
		// rather than simply being shown.
		onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				D.w();

				for(ButtonMenu subitemmenu : builder.subitems)
					subitemmenu.menuItem.setVisible(false);

				builder.toolbar.addView(actionView);
				builder.toolbar.setActionBackIconVisibility(true);

				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {

				D.w();

				for(ButtonMenu subitemmenu : builder.subitems)
					subitemmenu.menuItem.setVisible(subitemmenu.isVisible);

				builder.toolbar.removeView(actionView);
				builder.toolbar.setActionBackIconVisibility(false);

				return true;
			}
		};

		// Replaces any listener set earlier. A click marks the entry expanded, runs the expand
		// step at once, and stores the listener in the toolbar's onActionExpandListener field.
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem clickedItem) {
				expanded = true;
				onActionExpandListener.onMenuItemActionExpand(menuItem);
				builder.toolbar.onActionExpandListener = onActionExpandListener;
				return true;
			}
		});

		// The layout must contain a TextView with id menu_action_text, which receives the item's
		// title.
		TextView title = (TextView) layoutView.findViewById(R.id.menu_action_text);
		title.setText(item.getTitle());
		// Stored last, but the expand listener reads actionView only when it runs, so it sees this
		// view.
		this.actionView = layoutView;
	}

	/**
	 * The flag is kept even before the item exists, so onAddedToSubMenu and the collapse step use
	 * it later.
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
		if(menuItem != null)
			menuItem.setVisible(isVisible);
	}

	public View getView() {
		return null;
	}
}
