/*
 * Fits a MenuBuilder to the toolbar width: it counts how many entries fit, flattens submenus into
 * the top level while they still fit, moves overflowing visible entries into a trailing More
 * submenu, and then fills its Menu. The slot count comes from getWidth(), so showMenu needs a
 * laid-out view; showMenuAsync defers the work with post. A navigation click first collapses a
 * pending onActionExpandListener and only otherwise calls onBackClickListener.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.RH;
import com.zalvotec.debug.D;


public class MenuToolbar extends androidx.appcompat.widget.Toolbar {

	/**
	 * When set, the next navigation click collapses and clears it instead of calling
	 * onBackClickListener.
	 */
	public MenuItemCompat.OnActionExpandListener onActionExpandListener;

	public boolean isDarkToolbar = false;

	public int backIconRes = R.drawable.ic_close_black_24dp;
	protected OnClickListener onBackClickListener;

	/**
	 * Run after each showMenu that fills the Menu.
	 */
	Runnable onViewCreatedListener;

	BaseActivity<?, ?, ?> activity;

	public MenuToolbar(Context context) {
		super(context);
	}

	public MenuToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MenuToolbar(BaseActivity<?, ?, ?> activity, boolean isDarkToolbar) {
		// Dark toolbars build from the activity's action bar context and use a light popup theme.
		super(isDarkToolbar ? activity.getActionbarContext() : activity);
		this.activity = activity;
		this.isDarkToolbar = isDarkToolbar;
		if(isDarkToolbar) {
			setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
			setBackgroundColor(AH.getCurrentThemeAttrColor(activity, R.attr.shade300));
		}
	}

	/**
	 * Items that don't fit in the toolbar width go in the More overflow menu.
	 */
	public static void expandMenu(BaseActivity<?, ?, ?> activity, MenuToolbar toolbar, MenuBuilder mb) {

		// E.g. width 480 with px48 = 48 gives 10 slots, 9 when a navigation icon is shown.
		int px48 = AH.px(activity, 48.0F);
		mb.maxItems = toolbar.getWidth() / px48;
		if(toolbar.getNavigationIcon() != null)
			mb.maxItems--; // the back arrow

		// With no slots the builder is left as it is.
		if(mb.maxItems > 0) {
			expandMenu(mb);
		} else
			D.e("Error: menu not expanded because mb.maxItems=" + mb.maxItems);
	}

	public static void collapseMenu(MenuBuilder mb) {
		int subitemsSize = mb.size();
		// Runs at most once, and only when the entry count exceeds maxItems - 1; e.g. maxItems 5
		// with 7 entries gives min(1, 7-4) = 1 pass.
		for(int k = 0; k < Math.min(1, subitemsSize - (mb.maxItems - 1)); k++) {
			// add MoreMenu
			int lastItemIndex = subitemsSize - 1;
			ButtonMenu item = mb.subitems.get(lastItemIndex);
			SubMenu moreMenu;
			// A More submenu already at the end is reused; otherwise a new one is appended.
			if(item instanceof MoreSubMenu) {
				moreMenu = (MoreSubMenu) item;
			} else {
				moreMenu = new MoreSubMenu();
				mb.add(moreMenu);
			}

			// move the visible items that don't fit into the More menu
			int subIndex = 0;
			// From slot maxItems-1 up to the entry before More, visible entries move into More in
			// order and hidden ones stay; i only advances past hidden ones because removal shifts
			// the list. E.g. maxItems 5 and A..G all visible: E, F, G move, leaving A B C D More.
			for(int i = mb.maxItems - 1; i < mb.size() - 1; ) {
				item = mb.get(i);
				if(item == moreMenu)
					throw new Error("Invalid state: Can not move More menu into itself");
				if(!item.isVisible) {
					i++;
					continue;
				}
				mb.remove(i);
				moreMenu.add(subIndex++, item);
			}
		}
	}

	/**
	 * Flattens until a pass changes nothing, then overflows the rest and fixes separator
	 * visibility.
	 */
	protected static void expandMenu(MenuBuilder mb) {
		while(extractSubMenus(mb))
			;

		collapseMenu(mb);
		mb.updateAfterItemsToggledVisibility();
	}

	/**
	 * A submenu gets expanded in place only if its items fit within maxItems.
	 */
	protected static boolean extractSubMenus(MenuBuilder mb) {
		// Returns true if any submenu was flattened, so the caller repeats until the layout is
		// stable.
		int subitemsSize = mb.size();
		boolean extractedAtLeastOne = false;
		// Scans only while the whole list already fits within maxItems.
		for(int i = 0; i < mb.maxItems && i < subitemsSize && subitemsSize <= mb.maxItems; i++) {
			ButtonMenu item = mb.get(i);
			if(item instanceof SubMenu) {
				SubMenu subMenu = (SubMenu) item;
				int subItemsExpandingMinusParentSize = subMenu.size();
				// Cost is the current size plus the submenu's items, minus the submenu itself,
				// plus one for a closing separator and one more when a leading separator can go
				// in. E.g. maxItems 8, 4 entries, a 3-item submenu at index 2: 4+3-1+2 = 8, so it
				// is flattened.
				int minimumSizeCorrection = canAddSeparator(mb, i) && !mb.isSeparator(i + 1) ? 2 : 1; //exclude the SubMenu itself
				// Empty submenus are never flattened.
				if(subItemsExpandingMinusParentSize <= 0 ||
						subitemsSize + subItemsExpandingMinusParentSize - 1 + minimumSizeCorrection > mb.maxItems)
					continue;

				mb.remove(i);

				// Separators around the flattened items go in only where canAddSeparator allows,
				// and i steps past each one.
				if(addSeparator(mb, i))
					i++;
				for(int j = 0; j < subItemsExpandingMinusParentSize; j++) {
					ButtonMenu subItem = subMenu.get(j);
					// Spinner choices without an icon get numbered icons for the first six
					// positions and the spinner's own icon after that.
					if(subMenu instanceof AbstractSpinnerMenu && subItem instanceof CheckMenu && subItem.iconRes == 0) {
						CheckMenu checkMenu = (CheckMenu) subItem;
						if(j == 0) {
							checkMenu.setIcon(R.drawable.ic_no_1_black_24dp);
						} else if(j == 1) {
							checkMenu.setIcon(R.drawable.ic_no_2_black_24dp);
						} else if(j == 2) {
							checkMenu.setIcon(R.drawable.ic_no_3_black_24dp);
						} else if(j == 3) {
							checkMenu.setIcon(R.drawable.ic_no_4_black_24dp);
						} else if(j == 4) {
							checkMenu.setIcon(R.drawable.ic_no_5_black_24dp);
						} else if(j == 5) {
							checkMenu.setIcon(R.drawable.ic_no_6_black_24dp);
						} else {
							checkMenu.setIcon(subMenu.iconRes);
						}
					}
					mb.add(i++, subItem);
				}
				if(addSeparator(mb, i))
					i++;
				// Later checks use the grown size, so flattening stops once the list fills
				// maxItems.
				subitemsSize = mb.size();
				extractedAtLeastOne = true;
			}
		}
		return extractedAtLeastOne;
	}

	/**
	 * No separator at the start, at or past the end, or next to an existing separator.
	 */
	protected static boolean canAddSeparator(MenuBuilder mb, int i) {
		return i > 0 && i < mb.size() &&
				!mb.isSeparator(i) && !mb.isSeparator(i - 1);
	}

	protected static boolean addSeparator(MenuBuilder mb, int i) {
		if(canAddSeparator(mb, i)) {
			mb.add(i, new SeparatorMenu());
			return true;
		}
		return false;
	}


	public void showMenu(BaseActivity<?, ?, ?> activity, MenuBuilder menuBuilder, boolean wrapContent,
			OnClickListener onBackClickListener) {
		showMenu(activity, menuBuilder, wrapContent, true, onBackClickListener);
	}

	public void showMenu(BaseActivity<?, ?, ?> activity, MenuBuilder menuBuilder, boolean wrapContent, boolean expandMenu, OnClickListener onBackIconClick) {
		setBackIcon(onBackIconClick);
		int px48 = AH.px(activity, 48.0F);
		// Same slot count as the static expandMenu; with expandMenu false the builder keeps its
		// structure and only maxItems changes.
		menuBuilder.maxItems = getWidth() / px48;
		if(getNavigationIcon() != null)
			menuBuilder.maxItems--; // the back arrow

		if(expandMenu) {
			if(menuBuilder.maxItems > 0)
				expandMenu(menuBuilder);
			else
				D.e("Warning: menu not expanded because mb.maxItems=" + menuBuilder.maxItems);
		}

		if(wrapContent)
			AH.setWidth(this, ViewGroup.LayoutParams.WRAP_CONTENT);
		// assign menu
		showMenu(activity, getMenu(), menuBuilder);
	}

	public void showMenu(BaseActivity<?, ?, ?> activity, Menu menu, MenuBuilder mb) {
		// Cleared first so repeated calls do not stack entries.
		menu.clear();
		mb.addToMenu(activity, menu, this);
		if(onViewCreatedListener != null)
			onViewCreatedListener.run();
	}

	public void showMenuAsync(final MenuBuilderGetter menuBuilderGetter, @NonNull RelativeLayout holder,
			final boolean wrapContent, boolean removeOlderViews, final OnClickListener onBackIconClick) {
		if(holder == null) throw new Error("invalid holder=" + holder);
		if(wrapContent)
			holder.setGravity(Gravity.CENTER_HORIZONTAL);
		if(removeOlderViews)
			holder.removeAllViews();
		// Inserted as the holder's first child, then set to full width before the menu is built.
		holder.addView(this, 0);
		AH.setWidth(this, RelativeLayout.LayoutParams.MATCH_PARENT);
		showMenuAsync(menuBuilderGetter, wrapContent, onBackIconClick);
	}

	public void showMenuAsync(final MenuBuilderGetter menuBuilderGetter, final boolean wrapContent,
			final OnClickListener onBackIconClick) {
		// Deferred with post so the width is read later, after the view has been added and laid
		// out.
		post(new Runnable() {
			@Override
			public void run() {
				// Uses the activity field, which must come from the constructor or setActivity.
				showMenu(activity, menuBuilderGetter.getMenuBuilder(), wrapContent, onBackIconClick);
			}
		});
	}

	public void setActionBackIconVisibility(boolean visible) {
		// Hidden with no back listener removes the icon; hidden with a listener shows backIconRes;
		// visible shows the back arrow.
		if(!visible && onBackClickListener == null) {
			setNavigationIcon(null);
		} else {
			if(!visible)
				setNavigationIcon(DH.getDrawableTintedMenuAction(getContext(), backIconRes));
			else
				setNavigationIcon(DH
						.getDrawableTintedMenuAction(getContext(), R.drawable.ic_arrow_back_black_24dp));
		}
	}

	public void setActivity(BaseActivity<?, ?, ?> activity) {
		this.activity = activity;
	}

	public void setIsDarkToolbar(boolean isDarkToolbar) {
		this.isDarkToolbar = isDarkToolbar;
	}


	public void setOnViewCreatedListener(Runnable onViewCreatedListener) {
		this.onViewCreatedListener = onViewCreatedListener;
	}

	public OnClickListener getOnBackClickListener() {
		return onBackClickListener;
	}

	public void setOnBackClickListener(OnClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	/**
	 * Always ends with visibility false, so any listener given here shows backIconRes.
	 */
	public void setBackIcon(final OnClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
		setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onActionExpandListener != null) {
					onActionExpandListener.onMenuItemActionCollapse(null);
					onActionExpandListener = null;
				} else {
					// Reads the field at click time, so a later setOnBackClickListener takes
					// effect.
					MenuToolbar.this.onBackClickListener.onClick(v);
				}
			}
		});
		setActionBackIconVisibility(false);
	}

	public void setMultilineSubtitle(CharSequence subtitle) {
		super.setSubtitle(subtitle);
		try {
			// The superclass's subtitle view is fetched by field name; any failure is printed and
			// leaves the subtitle single-line.
			TextView tv = (TextView) RH.getField(Toolbar.class, this, "mSubtitleTextView");
			tv.setSingleLine(false);
			AH.setHeight(this, ViewGroup.LayoutParams.WRAP_CONTENT);
			int px16 = AH.px(16.0F);
			tv.setPadding(0, px16, 0, px16);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}

	public interface MenuBuilderGetter {
		MenuBuilder getMenuBuilder();
	}

}
