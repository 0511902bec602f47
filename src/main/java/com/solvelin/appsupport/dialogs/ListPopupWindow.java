/*
 * A focusable PopupWindow styled by listPopupWindowStyle whose content is a single ListView. Width
 * is wrap-content and height is AH.px(context, 230). Callers fill the list through getListView.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

public class ListPopupWindow extends PopupWindow {
	ListView listView;

	public ListPopupWindow(Context context) {
		super(context, null, R.attr.listPopupWindowStyle);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = AH.px(context, 230);
		setHeight(height);
		setFocusable(true);
		listView = new ListView(context);
		setContentView(listView);
	}

	public ListView getListView() {
		return listView;
	}
}
