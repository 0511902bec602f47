/*
 * Shows a single-choice list, with each item rendered by ArrayAdapter through its toString, and on
 * OK passes the picked item, or null if none was picked, to onConfirmFunc. The picked position
 * lives in a static field, so every open instance of this dialog shares it, and each show() resets
 * it.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.runnables.Function1;

import java.util.ArrayList;

public class DialogChoose {
    /**
     * -1 means nothing is picked; it is written by the pre-selection below and by each item tap.
     */
    private static int selectedIndex = -1;

    public static <T> void show(Context context, String title, ArrayList<T> items, T selectedItem, final Function1<Boolean, T> onConfirmFunc) {
        // A missing callback fails fast with an Error.
        if (onConfirmFunc == null)
            throw new Error("onConfirmFunc=" + onConfirmFunc);

        selectedIndex = -1;
        AlertDialog.Builder builder = new ExtAlertDialog.Builder(context);
        builder.setTitle(title);
        View dlgview = LayoutInflater.from(context).inflate(R.layout.dialog_choose, null);
        final ListView list = (ListView) dlgview.findViewById(R.id.listView);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        list.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_single_choice, items));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }
        });

        // Pre-checks selectedItem, found through indexOf and so through equals; an item that is
        // not in the list leaves nothing checked and the index at -1.
        if (selectedItem != null) {
            int pos = items.indexOf(selectedItem);
            if (pos != -1) {
                list.setItemChecked(pos, true);
                selectedIndex = pos;
            }
        }

        builder.setView(dlgview);
        builder.setPositiveButton(R.string.t_Ok, null); // done by code
        builder.setNegativeButton(R.string.t_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dlg = builder.create();
        dlg.show();

        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback decides whether to close: null or true dismisses, while false keeps
                // the dialog open, e.g. to reject a null choice.
                Boolean result = onConfirmFunc.run(selectedIndex != -1 ? items.get(selectedIndex) : null);
                if (result == null || result)
                    dlg.dismiss();
            }
        });
    }
}
