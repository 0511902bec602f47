/*
 * PopupWindow that stacks the views of ButtonMenu items in a vertical LinearLayout, each item
 * AH.px(context, 44) tall. The window height is sized from the item count so every item fits.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.helper.AH;

import java.util.ArrayList;

public class SeekbarsPopupWindow extends PopupWindow {
    LinearLayout content;

    public SeekbarsPopupWindow(Context context, ArrayList<? extends ButtonMenu> items) {
        super(context, null, R.attr.listPopupWindowStyle);
        // Before Lollipop, 16 is added to both width and height. Example: 3 items on Lollipop give
        // height AH.px(context, 132) and width AH.px(context, 304).
        int hAdd = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 16 : 0;
        int wAdd = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 16 : 0;
        setWidth(AH.px(context, 284 + 20 + wAdd));
        setHeight(AH.px(context, hAdd + items.size() * 44));
        setFocusable(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, 0, 0, 0);
        for(ButtonMenu item : items) {
            View v = item.getView();
            // Each item view is detached from its current parent first, because a View can have
            // only one parent and addView would throw otherwise.
            ViewGroup vg = (ViewGroup) v.getParent();
            if(vg != null)
                vg.removeView(v);
            v.setPadding(AH.px(context, 20), 0, 0, 0);
            content.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AH.px(context, 44)));
        }
        setContentView(content);
    }

    public View getListView() {
        return content;
    }


}
