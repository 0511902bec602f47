/*
 * Base fragment that binds to a typed host activity and application, inflates a root view, fills
 * the toolbar menu, accepts dropped text and tracks its own init and teardown state. onAttach must
 * run before onCreateView, which reads activity fields and requires createView to set
 * fragRootLayout. onActivityCreated then registers that root as a drop target. onDestroyView
 * clears the initialised flag, and onDetach drops the activity reference, after which
 * getAttachedActivity throws.
 */
package com.solvelin.appsupport.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.multiwindow.MultiWindow;
import com.zalvotec.debug.D;

/** @deprecated */
@Deprecated
public class BaseContentFragment<APP extends BaseApplication, ACT extends ContentBaseActivity<?, ?, ?, ?>>
		extends Fragment
		implements
		BaseFragmentInterface
{



	/**
	 * Assigned the host activity in onCreateView, so it is null before the view is created.
	 */
	@Deprecated
	public Context ct;
	/**
	 * app and activity are set in onAttach by unchecked casts that check only the erased bounds,
	 * so a host not extending ContentBaseActivity fails there with ClassCastException.
	 */
	public APP app;
	public ACT activity;
	public Menu menu;
	public Toolbar menuToolbar;
    public ActionModeCompat actionModeCompat;


	// internal
	protected boolean initialised = false;
	/**
	 * onDestroyView resets initialised but never this flag, so in this class the first-time hook
	 * runs once per fragment instance.
	 */
	protected boolean initialisedFirstTime = false;



    protected ViewGroup fragRootLayout;
    protected boolean tabsHaveIcons = true;

    /**
     * Set in onDestroy and read by isFinishing.
     */
    public boolean exiting = false;


	@Override
	public void onAttach(Activity activity)
    {
		super.onAttach(activity);
		this.activity = (ACT) activity;
		app = (APP) activity.getApplication();
	}


	@Override
	public void onCreate(Bundle inBundle)
    {
		super.onCreate(inBundle);

        setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Relies on onAttach having set activity; a null activity here throws
        // NullPointerException.
        menuToolbar = activity.menuToolbar;
        ct = activity;
        actionModeCompat = new ActionModeCompat(activity);

        // createView must assign fragRootLayout; an override that leaves it null ends in an Error
        // on the next line.
        createView(inflater, container);
        if(fragRootLayout == null) throw new Error("fragRootLayout was not set");
        // When the host has a toolbar, its menu is filled through the same onCreateOptionsMenu
        // path the framework uses.
        if(menuToolbar != null)
            onCreateOptionsMenu(menuToolbar.getMenu(), activity.getMenuInflater());

        return fragRootLayout;
    }

	@Override
	public void onActivityCreated(@Nullable Bundle inBundle)
    {
        // The root is needed below as the drop target, so it is checked again before registering.
        if(fragRootLayout == null)
            throw new Error("fragRootLayout was not set");
		super.onActivityCreated(inBundle);
        MultiWindow.registerForDrop(fragRootLayout, new MultiWindow.OnDropTextListener() {
            @Override
            public void onDropText(String droppedText) {
                onDropDraggedText(droppedText);
            }
        });
	}

	/**
	 * Subclasses call this when loading completes; only the first call in this instance's life
	 * reaches onInitFinishedFirstTime.
	 */
	protected void onInitFinished()
    {
		initialised = true;
		if(!initialisedFirstTime) {
            onInitFinishedFirstTime();
        }
	}
	/**
	 * Overrides must call super, or the flag stays false and the hook repeats on every
	 * onInitFinished.
	 */
	protected void onInitFinishedFirstTime()
    {
        initialisedFirstTime = true;
	}

	@Override
	public void onStart()
    {
		super.onStart();
	}

	@Override
	public void onResume()
    {
		super.onResume();
	}

    protected void createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to container, since the framework attaches the view returned
        // from onCreateView.
        fragRootLayout = (ViewGroup) inflater.inflate(getFragmentLayoutId(), container, false);
        if (fragRootLayout == null)
            throw new Error();
    }

    public @LayoutRes
    int getFragmentLayoutId() {
        return R.layout.fragment_basic_tab;
    }


    @Override
    public boolean isInitialised() {
		return initialised;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		if (menu == null)
            throw new Error("invalid menu="+menu);
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		// Without a toolbar nothing is inflated and the stored menu stays as given.
		if(activity.hasToolbar())
			inflateMenu();
	}

	protected void inflateMenu()
    {
        // Skips inflation once the fragment has been detached.
        if(activity == null)
            return;
		activity.getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem item = menu.findItem(R.id.actionSettings);
		if(item != null) {
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					activity.openSettings();
					// Returning false lets normal menu handling continue after opening settings.
					return false;
				}
			});
		}
	}

	@Override
	public void onDrawerItemSelected(int itemId)
    {

	}

	@Override
	public void onPause()
    {
		super.onPause();
	}


	@Override
	public void onDestroy()
    {
        exiting = true;
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
    {
		// isInitialised reports false until onInitFinished is called again for the new view.
		initialised = false;
		super.onDestroyView();
	}

    @Override
    public void onDetach() {
        // Cleared so later callbacks can detect detachment; getAttachedActivity throws after this.
        this.activity = null;
        this.actionModeCompat = null;
        super.onDetach();
    }


    public boolean isFinishing()
    {
        // True when detached, when the host is finishing, or once onDestroy has run.
        return activity == null || activity.isFinishing() || exiting;
	}


    protected void registerForDrag(View view)
    {
        // Long-press dragging needs API 11; older devices only log a warning.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            View.OnLongClickListener onDragListener = new View.OnLongClickListener()
            {
                @SuppressLint("NewApi")
                @Override
                public boolean onLongClick(View view)
                {
                    // The clip declares plain text and URI-list types and carries a text item plus
                    // a URI item, labelled with the activity's local class name.
                    String items[] = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN, ClipDescription.MIMETYPE_TEXT_URILIST};
                    ClipData clip = new ClipData(activity.getLocalClassName(), items, new ClipData.Item("Drag & Drop"));
                    ClipData.Item item = new ClipData.Item(Uri.parse("http://www.samsung.net/"));
                    clip.addItem(item);
                    View.DragShadowBuilder dragShadow = new View.DragShadowBuilder();
                    return view.startDrag(clip, dragShadow, null, 0);
                }
            };

            view.setOnLongClickListener(onDragListener);
        }
        else {
            D.w("registerForDrag not suported");
        }
    }

    /**
     * Default reaction to text dropped on the root view; subclasses override it.
     */
    protected void onDropDraggedText(String text)
    {
        activity.toast("Dropped: " + text);
    }



	public static class ActivityDetachedRuntimeException extends RuntimeException
    {

	}

	// in case fragment may be detached from activity, use this to get access to activity
	@NonNull
	public ACT getAttachedActivity()
    {
        // Copied to a local so the null check and the return see the same value.
        ACT activity = this.activity;
		if(activity == null)
			throw new ActivityDetachedRuntimeException();
		return activity;
	}


    /**
     * Ignored once detached; a null, empty or literal "null" message falls back to the class name,
     * so a bare NullPointerException shows "Error: NullPointerException".
     */
    public void handleProcessError(Throwable t)
    {
        if(activity == null)
            return;
        t.printStackTrace();
        String errorMsg = null;
        String exmsg = t.getMessage();
        if(exmsg == null || exmsg.length() == 0 || exmsg.equals("null"))
            errorMsg = t.getClass().getSimpleName();
        else errorMsg = exmsg;
        AH.msg(activity, "Error: "+errorMsg);
    }

}
