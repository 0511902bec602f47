package com.solvelin.appsupport.activity;

import android.content.Intent;
import android.view.View;

import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.helper.BAH;
import com.google.android.material.tabs.TabLayout;
import com.zalvotec.debug.D;

/**
 * Activity for Tabbed fragment
 * <p/>
 * T = Tab item type
 * <p/>
 * TF = Tabbed content fragment type
 * DF = Drawer fragment type
 */
@Deprecated
public abstract class TabbedContentBaseActivity<APP extends BaseApplication<?>, T extends BaseTabItem<?>,
		TF extends TabbedBaseContentFragment<T, ? extends BaseApplication, ? extends TabbedContentBaseActivity<APP, ?, ?, ?, ?>>,
		DF extends BaseDrawerFragment<?>, AS extends BaseActivityState>

		extends ContentBaseActivity<APP, TF, DF, AS> {

	// ///////////////////// LIFECYCLE ///////////////////////////////////

	public TF frag;
	public TabLayout tabLayout;

	@Override
	protected void initFragment() {
		super.initFragment();
		// This field shadows the base field with the narrower type TF and must be copied after
		// super.initFragment assigns it.
		frag = super.frag;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After returning from another activity, the drawer opens if no tabs are open and there is a
		// drawer that allows it.
		if (frag.tabs.size() == 0 && fragDrawer != null && fragDrawer.canOpenDrawerOnAppStart()) {
			D.w("opening drawer");
			fragDrawer.openDrawer();
		}
	}

	@Override
	protected boolean _canReopenDrawerOnStart() {
		// Reopen only when the drawer exists and no tabs are open.
		return fragDrawer != null && frag.tabs != null && fragDrawer.canOpenDrawerOnAppStart() && frag.tabs.size() == 0;
	}

	// ///////////////////////// WIDGETS //////////////////////////////////////


	@Override
	protected void initTabLayout() {
		super.initTabLayout();
		tabLayout = BAH.insertTabLayout(this);
	}


	// /////////////////////// HELPER ////////////////////////////////////

	public void hideTabLayout() {
		// Requires initTabLayout to have run first, since tabLayout is null until then.
		tabLayout.setVisibility(View.GONE);
	}

}
