/*
 * Shows one level of a nested argument tree kept in the arguments table. Without an argument id in
 * the intent it lists the top-level arguments; otherwise it shows that argument's name as the
 * subtitle and lists its direct sub-arguments. Each deeper level is a new MainActivity started by
 * openArgument with the child id, and finishing returns to the previous level. updateList rebuilds
 * argumentsArrayList, which the adapter shares, from a query on parentId, and it reruns after each
 * database change and on resume. Buttons, the options menu and a multi-select action mode lead
 * through confirm and prompt dialogs that insert, edit, move, mark agreed or delete rows, then
 * refresh the list or finish.
 */
package com.solvelin.arguments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;
import com.solvelin.appsupport.components.ListViewWrapper;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.components.actionbar.ListActionModeListener;
import com.solvelin.appsupport.components.menu.MenuToolbar;
import com.solvelin.appsupport.db.CV;
import com.solvelin.appsupport.dialogs.DialogChoose;
import com.solvelin.appsupport.dialogs.DialogConfirm;
import com.solvelin.appsupport.dialogs.DialogPrompt;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.arguments.components.ArgumentsAdapter;
import com.solvelin.arguments.data.Argument;
import com.solvelin.arguments.data.DB;

import java.util.ArrayList;

public class MainActivity extends BaseActivity<MainApplication, BaseDrawerFragment<?>, BaseActivityState> {
    /**
     * Intent extra holding the row id of the argument this screen shows; a missing id or 0 means
     * the top-level list.
     */
    private static final String INTENT_PARAM_ARGUMENT_ID = "ARGUMENT_ID";
    /**
     * Intent extra set true when a new main argument was just created at top level, so the new
     * screen opens its first pro-argument prompt at once.
     */
    private static final String INTENT_PARAM_DISAGREEMENT_CONFIRMED = "DISAGREEMENT_CONFIRMED";

    @Override
    public Class<?> getPreferenceClass() { return MainPreferenceActivity.class; }


    /**
     * Opened in onCreate before anything that loads an Argument, since Argument(db, id) and
     * updateList both read through it.
     */
    DB db;
    /**
     * Argument whose children are listed; null at top level. Most branches in the buttons, menus
     * and dialogs switch on this.
     */
    Argument parentArgument;

    LinearLayout listHeadersLinearLayout;
    TextView disagreedTextView, agreedTextView;
    AdapterWrapper adapterWrapper;
    ListView listView;
    Button addButton, deleteButton, closeButton;
    /**
     * The same list instance is handed to ArgumentsAdapter, so updateList clears and refills it in
     * place and then only needs notifyDataSetChanged.
     */
    ArrayList<Argument> argumentsArrayList = new ArrayList<>();
    /**
     * Assigned only in onCreateOptionsMenu when parentArgument is set;
     * updateParentArgumentCheckedMenuItem dereferences it, so it may only be called after that
     * menu exists.
     */
    MenuItem parentArgumentCheckedMenuItem;

    /**
     * Multi-line text input with sentence capitalization, shared by the add and edit prompts.
     */
    private static final int argumentInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Database first, because updateParentArgument builds Argument(db, id), which needs it.
        db = new DB(this);

        // Resolved before super.onCreate so that any overridden hook the base setup reaches, such
        // as getActionbarTitle, already sees the current level.
        updateParentArgument();

        super.onCreate(savedInstanceState);

        addButton = rootLayout.findViewById(R.id.addButton);
        // At top level the add button starts a new main argument after a confirm; inside an
        // argument it asks whether the opponent now agrees.
        if (parentArgument == null) {
            addButton.setText(R.string.t_AddMainArgument);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askForDisagreement();
                }
            });
        }
        else {
            addButton.setText(R.string.t_Does_he_agree);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askForOponentAgreement();
                }
            });
        }

        deleteButton = rootLayout.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForUserAgreement();
            }
        });

        closeButton = rootLayout.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askIfLoosingInterest();
            }
        });

        disagreedTextView = rootLayout.findViewById(R.id.disagreedTextView);
        agreedTextView = rootLayout.findViewById(R.id.agreedTextView);
        listHeadersLinearLayout = rootLayout.findViewById(R.id.listHeadersLinearLayout);
        listView = rootLayout.findViewById(R.id.listView);

        adapterWrapper = new AdapterWrapper(new ArgumentsAdapter(this, argumentsArrayList));
        ActionModeCompat actionModeCompat = new ActionModeCompat(this);
        ActionModeCompat.OnListItemClickListener<Argument> onListItemClickListener = new ActionModeCompat.OnListItemClickListener<Argument>() {
            @Override
            public void onListItemClick(Argument clickedItem) {
                // A plain tap opens the tapped argument as a new screen without the disagreement
                // flag, so no prompt opens there on its own.
                openArgument(clickedItem.id, false);
            }
        };

        ListActionModeListener actionModeListener = new ListActionModeListener(actionModeCompat, "arguments", adapterWrapper) {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The selection is read once, when the action mode is created; every handler below
                // works on this captured list.
                ArrayList<Argument> selectedArrayList = getSelectedItems(Argument.class);

                MenuItem menuItem;

                menuItem = menu.add(R.string.t_Agreed);
                menuItem.setIcon(MainActivity.this.getDrawable(R.drawable.ic_baseline_check_box_24, R.attr.drawableTintMenuAction));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Toggles each selected row on its own: a row with checked 1 gets null and
                        // any other gets 1, so checked values [1, 0] become [null, 1].
                        for (Argument argument : selectedArrayList) {
                            db.update("arguments", argument.id,
                                    new CV().p("checked", argument.checked == 1 ? null : 1).g());
                        }
                        closeListActionModeAndDeselect();
                        updateList();
                        return true;
                    }
                });

                menuItem = menu.add(R.string.t_Edit);
                menuItem.setIcon(MainActivity.this.getDrawable(R.drawable.ic_edit_white_24dp, R.attr.drawableTintMenuAction));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the first selected argument is edited, however many are selected.
                        Argument argument = selectedArrayList.get(0);
                        edit(argument, new Runnable() {
                            @Override
                            public void run() {
                                updateList();
                            }
                        });
                        // The prompt is asynchronous; the action mode closes right away, and the
                        // list refreshes later from the edit callback.
                        closeListActionModeAndDeselect();
                        return true;
                    }
                });


                menuItem = menu.add(R.string.t_Move);
                menuItem.setIcon(MainActivity.this.getDrawable(R.drawable.ic_baseline_alt_route_24, R.attr.drawableTintMenuAction));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // id 0 stands for the top level
                        Argument fakeRootArgument = new Argument(db, 0);

                        // Targets in order: the top level (id 0), the grandparent when
                        // parentArgument has a positive parentId, the current parent, then the
                        // siblings that are not selected. At depth one the grandparent is skipped
                        // because its parentId is 0 and the fake root already stands for it.
                        ArrayList<Argument> argumentsIncludingFakeArrayList = new ArrayList<>();
                        argumentsIncludingFakeArrayList.add(fakeRootArgument);
                        if (parentArgument != null) {
                            if (parentArgument.parentId > 0)
                                argumentsIncludingFakeArrayList.add(new Argument(db, parentArgument.parentId));
                            argumentsIncludingFakeArrayList.add(parentArgument);
                        }
                        for (Argument argument : argumentsArrayList) {
                            if (!selectedArrayList.contains(argument))
                                argumentsIncludingFakeArrayList.add(argument);
                        }


                        // The current level is preselected, so confirming without changing the
                        // choice leaves the rows as they are.
                        DialogChoose.show(MainActivity.this, "Move outside or inside another argument", argumentsIncludingFakeArrayList, parentArgument != null ? parentArgument : fakeRootArgument, new Function1<Boolean, Argument>() {
                            @Override
                            public Boolean run(Argument argument) {
                                // Current level id, 0 at top level; choosing it changes nothing.
                                // Otherwise each selected row's parentId becomes the target id, so
                                // picking sibling 7 nests the selection under 7, and the refreshed
                                // list drops the moved rows.
                                long parentId = parentArgument != null ? parentArgument.id : 0;
                                if (argument.id != parentId) {
                                    for (Argument selectedArgument : selectedArrayList) {
                                        // A row is never made its own parent; such a row is
                                        // skipped with a toast while the other selected rows still
                                        // move.
                                        if (selectedArgument.id != argument.id) {
                                            db.update("arguments", selectedArgument.id, new CV().p("parentId", argument.id).g());
                                        }
                                        else {
                                            toast("Can not move into itself");
                                        }
                                    }
                                    updateList();
                                    db.debugAllTables(99);
                                }
                                return true;
                            }
                        });

                        closeListActionModeAndDeselect();
                        return true;
                    }
                });


                menuItem = menu.add(R.string.t_Delete);
                menuItem.setIcon(MainActivity.this.getDrawable(R.drawable.ic_baseline_delete_forever_white_24dp, R.attr.drawableTintMenuAction));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // delete shows its own confirmations and calls updateList only after rows
                        // are actually removed.
                        delete(selectedArrayList, new Runnable() {
                            @Override
                            public void run() {
                                updateList();
                            }
                        });
                        closeListActionModeAndDeselect();
                        return true;
                    }
                });

                return true;
            }

        };

        // Connects list taps and multi-select to the click handler and the action mode listener
        // above.
        actionModeCompat.prepareListViewForMultiSelect(new ListViewWrapper(listView), onListItemClickListener, actionModeListener);

        // Initial fill; onResume queries the list again afterwards.
        updateList();
    }


    @Override
    protected boolean navigationIconOpensSettingsInMainActivity() {
        // Nested screens never let the navigation icon open settings; only the top level defers to
        // the base class.
        if (parentArgument != null) return false;
        return super.navigationIconOpensSettingsInMainActivity();
    }

    @Override
    public String getActionbarTitle() {
        // Refreshes the subtitle as a side effect each time the title is requested. Inside an
        // argument it returns null instead of the base title, leaving the argument's name in the
        // subtitle.
        updateSubtitle();
        return parentArgument != null ? null : super.getActionbarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // The overflow submenu and the agreed toggle exist only inside an argument; at top level
        // only the base menu is built.
        if (parentArgument != null) {
            MenuItem menuItem;

            SubMenu subMenu = menu.addSubMenu(0, 0, 0, getString(R.string.t_More));
            menuItem = subMenu.getItem();
            menuItem.setIcon(getDrawableTintedMenuAction(R.drawable.ic_more_vert_black_24dp));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menuItem = subMenu.add(R.string.t_Add_argument);
            menuItem.setIcon(getDrawable(R.drawable.ic_add_circle_white_24dp, R.attr.drawableTintMenuDropdown));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    askForNewArgument();
                    return true;
                }
            });

            menuItem = subMenu.add(R.string.t_Edit);
            menuItem.setIcon(getDrawable(R.drawable.ic_edit_white_24dp, R.attr.drawableTintMenuDropdown));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    edit(parentArgument, new Runnable() {
                        @Override
                        public void run() {
                            // Reloads parentArgument from the database by the intent id, so the
                            // renamed text is picked up before the subtitle is redrawn.
                            updateParentArgument();
                            updateSubtitle();
                        }
                    });
                    return true;
                }
            });


            menuItem = subMenu.add(R.string.t_Delete);
            menuItem.setIcon(getDrawable(R.drawable.ic_baseline_delete_forever_white_24dp, R.attr.drawableTintMenuDropdown));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    deleteParentArgument();
                    return true;
                }
            });


            // Its icon mirrors parentArgument.checked, but tapping it asks the opponent-agreement
            // question rather than toggling the mark directly.
            parentArgumentCheckedMenuItem = menu.add(R.string.t_Agreed);
            updateParentArgumentCheckedMenuItem();
            parentArgumentCheckedMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            parentArgumentCheckedMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    askForOponentAgreement();
                    return true;
                }
            });
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Child screens may have added, moved or deleted rows before returning here, so the list
        // is queried again on every resume.
        updateList();
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();

        // The flag is true only for a screen opened right after creating a main argument, which
        // then asks for the first pro-argument immediately.
        if (getIntent().getBooleanExtra(INTENT_PARAM_DISAGREEMENT_CONFIRMED, false))
            askForNewArgument();
    }


    private void askIfLoosingInterest() {
        DialogConfirm.show(this, getString(R.string.t_Loosing_interest),
                "If you or him got tired or lost interest to discuss this issue right now, just postpone and discuss it later.\n\n"
                        + "Do not insist to continue now, as it is basically impossible to convince him in this situation, and can only harm your relationship with him.",
                "Discuss later", "Keep discussing",
                new Runnable1<Boolean>() {
                    @Override
                    public void run(Boolean confirmed) {
                        if (confirmed) {
                            // Confirming closes only this screen; the lower levels stay open
                            // behind it.
                            finish();
                        }
                    }
                });
    }

    private void updateListInfoVisibility() {
        int count = argumentsArrayList.size();

        // The delete and close buttons apply only to an open argument. The headers follow the
        // children: checked values [1, 0] show both headers, [1, 1] show only the agreed one, and
        // an empty list hides them all.
        deleteButton.setVisibility(parentArgument != null ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(parentArgument != null ? View.VISIBLE : View.GONE);
        listHeadersLinearLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        disagreedTextView.setVisibility(count > 0 && hasDisagreedSubarguments() ? View.VISIBLE : View.GONE);
        agreedTextView.setVisibility(count > 0 && hasAgreedSubarguments() ? View.VISIBLE : View.GONE);
    }

    private boolean hasAgreedSubarguments() {
        for (Argument argument : argumentsArrayList)
            if (argument.checked == 1)
                return true;
        return false;
    }

    /**
     * Any checked value other than 1, including 0, counts as disagreed.
     */
    private boolean hasDisagreedSubarguments() {
        for (Argument argument : argumentsArrayList)
            if (argument.checked != 1)
                return true;
        return false;
    }

    private void askForNewArgument() {
        // Captured before the dialog opens: a row created from the top level opens with the
        // disagreement flag, so its screen immediately asks why you agree, while nested rows open
        // without it.
        boolean disagreement = parentArgument == null;

        String title, text, dialogMessage;

        if (parentArgument == null) {
            title = "What does he disagree with?";
            dialogMessage = null;
            text = "Short description";
        }
        else {
            title = "Why do you agree?";
            // The extra bullet about the pro-arguments adding up to the main argument appears only
            // once at least one pro-argument exists.
            dialogMessage = "If you do not know:"
                    + "\n\u2022 ask him why he disagrees, and if you do not agree with his argument, write here a counter-argument;"
                    + (argumentsArrayList.size() > 0 ? "\n\u2022 do all the pro-arguments together always result in the main argument? If not, what else is needed?" : "");
            text = argumentsArrayList.size() == 0 ? "One pro-argument" : "Another pro-argument";
        }

        // Cancelling with Not now leads to the losing-interest dialog instead of just closing.
        DialogPrompt.show(this, title, text, null, argumentInputType, null, dialogMessage, "Discuss it", "Not now", new Function1<Boolean, String>() {
                    @Override
                    public Boolean run(String input) {
                        // Whitespace-only input is refused with a toast and a false result; the
                        // stored name is the untrimmed input.
                        if (input.trim().length() == 0) {
                            toast("Fill in the argument");
                            return false;
                        }
                        // The new row's parentId is the current argument's id, or 0 at top level,
                        // which matches the top-level branch of the updateList query.
                        long id = db.insert("arguments", new CV().p("name", input).p("parentId", parentArgument != null ? parentArgument.id : 0).g());
                        updateList();
                        openArgument(id, disagreement);
                        return true;
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        askIfLoosingInterest();
                    }
                });
    }

    private void edit(Argument argument, Runnable onUpdatedRunnable) {
        // Prefills the current name; the caller's runnable decides what to refresh after the row
        // is updated.
        DialogPrompt.show(this, "Edit argument", argument.name, argumentInputType, new Function1<Boolean, String>() {
            @Override
            public Boolean run(String input) {
                if (input.trim().length() == 0) {
                    toast("Fill in the argument");
                    return false;
                }
                db.update("arguments", argument.id, new CV().p("name", input).g());
                onUpdatedRunnable.run();
                return true;
            }
        });
    }


    /**
     * Wraps the current argument in a one-element list so it goes through the same confirmations,
     * and finishes the screen once it is deleted.
     */
    private void deleteParentArgument() {
        ArrayList<Argument> selectedArrayList = new ArrayList<>();
        selectedArrayList.add(parentArgument);
        delete(selectedArrayList, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void delete(ArrayList<Argument> selectedArrayList, Runnable onDeletedRunnable) {
        DialogConfirm.show(this, "Delete?", "You should delete it if you no longer agree with it or never want to discuss it later.", getString(R.string.t_Delete), getString(R.string.t_Cancel), new Runnable1<Boolean>() {
            @Override
            public void run(Boolean confirmed) {
                if (confirmed) {
                    // Collects each selected argument followed by whatever getSubarguments returns
                    // for it, and sets the flag if any of them has children.
                    boolean someArgumentsHaveSubaguments = false;
                    final ArrayList<Argument> argumentsWithAllSubargumentsArrayList = new ArrayList<Argument>();
                    for (Argument argument : selectedArrayList) {
                        argumentsWithAllSubargumentsArrayList.add(argument);
                        ArrayList<Argument> subargumentsArrayList = argument.getSubarguments(db);
                        if (subargumentsArrayList.size() > 0)
                            someArgumentsHaveSubaguments = true;
                        argumentsWithAllSubargumentsArrayList.addAll(subargumentsArrayList);
                    }

                    // Without children one confirmation is enough; with children a second one
                    // names the total. For example, two selected arguments where one has three
                    // sub-arguments give "Delete all 5 arguments?".
                    if (!someArgumentsHaveSubaguments) {
                        for (Argument argument : selectedArrayList) {
                            argument.delete(db);
                        }
                        onDeletedRunnable.run();
                    }
                    else {
                        DialogConfirm.show(MainActivity.this, "Delete all " + argumentsWithAllSubargumentsArrayList.size() + " arguments?", "Selected arguments have sub-arguments inside them", new Runnable() {
                            @Override
                            public void run() {
                                // Deletes the whole collected list, the selected rows and their
                                // sub-arguments alike.
                                for (Argument argument : argumentsWithAllSubargumentsArrayList)
                                    argument.delete(db);
                                onDeletedRunnable.run();
                            }
                        });
                    }

                }
            }
        });
    }


    private void askForDisagreement() {
        // Confirming leads to the new-argument prompt; declining does nothing.
        DialogConfirm.show(this, getString(R.string.t_AddMainArgument), "If yes, will discuss it.", new Runnable1<Boolean>() {
            @Override
            public void run(Boolean confirmed) {
                if (confirmed)
                    askForNewArgument();
            }
        });
    }

    private void askForOponentAgreement() {
        DialogConfirm.show(this, getString(R.string.t_Does_he_agree), "If yes, argument will be closed.", new Runnable1<Boolean>() {
            @Override
            public void run(Boolean agreed) {
                // If the opponent still disagrees, an existing agreed mark is cleared in memory,
                // in the database and on the menu icon, and a new pro-argument is requested.
                if (!agreed) {
                    if (parentArgument.checked == 1) {
                        parentArgument.checked = 0;
                        db.update("arguments", parentArgument.id, new CV().p("checked", false).g());
                        updateParentArgumentCheckedMenuItem();
                    }
                    askForNewArgument();
                } else {
                    // Agreement marks the argument and closes the screen; if it is already marked,
                    // nothing happens and the screen stays open.
                    if (parentArgument.checked != 1) {
                        parentArgument.checked = 1;
                        db.update("arguments", parentArgument.id, new CV().p("checked", true).g());
                        updateParentArgumentCheckedMenuItem();
                        finish();
                    }
                }
            }
        });
    }

    private void askForUserAgreement() {
        DialogConfirm.show(this, getString(R.string.t_Do_you_agree), "If no, you should delete it.", new Runnable1<Boolean>() {
            @Override
            public void run(Boolean agreed) {
                // Agreeing leads to another pro-argument; disagreeing leads to deleting this
                // argument, which finishes the screen once confirmed.
                if (agreed) {
                    askForNewArgument();
                } else {
                    deleteParentArgument();
                }
            }
        });
    }


    private void openArgument(long id, boolean disagreement) {
        // Each opened argument is a fresh MainActivity, so back navigation returns to the previous
        // level.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(INTENT_PARAM_ARGUMENT_ID, id);
        intent.putExtra(INTENT_PARAM_DISAGREEMENT_CONFIRMED, disagreement);
        startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private void updateSubtitle() {
        // Only nested screens show a subtitle: the argument's full name, over several lines.
        if (parentArgument != null)
            ((MenuToolbar) menuToolbar).setMultilineSubtitle(parentArgument.name);
    }

    private void updateParentArgument() {
        // A missing or non-positive id leaves parentArgument unchanged (null on the first call),
        // so the screen shows the top-level list.
        long id = getIntent().getLongExtra(INTENT_PARAM_ARGUMENT_ID, 0);
        if (id > 0)
            parentArgument = new Argument(db, id);
    }

    private void updateList() {
        // Cleared first because argumentsArrayList is the adapter's backing list.
        argumentsArrayList.clear();

        // The top level matches parentId stored as NULL, as the text 'null' or as 0; nested levels
        // match the parent's id exactly.
        String query = "SELECT " + Argument.getSelect() + " FROM " + "arguments" + " WHERE "
                + (parentArgument != null ? "parentId=" + parentArgument.id
                : "(parentId is null or parentId='null' or parentId=0)")
                ;

        Cursor cursor = db.query(query, false);

        // Reads the current row before advancing, so this relies on db.query returning a cursor
        // already on its first row whenever rows exist.
        if (cursor.getCount() > 0) {
            do {
                argumentsArrayList.add(new Argument(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        adapterWrapper.notifyDataSetChanged();

        // Header and button visibility depend on the freshly loaded children.
        updateListInfoVisibility();
    }


    private void updateParentArgumentCheckedMenuItem() {
        // Filled box when checked is 1, empty box for any other value.
        parentArgumentCheckedMenuItem.setIcon(getDrawable(parentArgument.checked == 1 ? R.drawable.ic_baseline_check_box_24
                : R.drawable.ic_baseline_check_box_outline_blank_24, R.attr.drawableTintMenuAction));
    }
}
