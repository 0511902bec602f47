/*
 * Shows the app's own promotion as a full-screen dialog and reports its end through a callback.
 * The promotion view is built inside a guard that falls back to a link button on any failure. The
 * OK button cancels the dialog, and cancelling runs onFinishRunnable, which SelfInterstitialAd
 * uses to report the ad closed. When the activity is already finishing, nothing is shown and the
 * callback never runs.
 */
package com.solvelin.ads_self;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.SelfAdView;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ExtDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.solvelin.helpers.AMH;
import com.zalvotec.debug.D;

public class DialogSelfAd {

    public static final boolean SHOW_SELF_AD = true;


    public static void show(final Activity activity, final Runnable onFinishRunnable) {
        if (activity.isFinishing()) return;

        final ExtDialog dlg = new ExtDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.ads_self_interstitial, null);
        dlg.setContentView(dialogView);
        final LinearLayout containerLayout = dialogView.findViewById(R.id.dlgView);

        try {
            int selfAdPadding0 = AH.px(activity, 0f);
            SelfAdView selfAdView = new SelfAdView(activity);
            selfAdView.setPadding(selfAdPadding0, 0, selfAdPadding0, 0);
            AMH.PlayCampaignParameters campaignParameters = new AMH.PlayCampaignParameters(activity, "WhatsNew SelfAd");
            // The script interface receives the activity, the container and campaign parameters
            // built with the "WhatsNew SelfAd" label.
            selfAdView.addJavascriptInterface(selfAdView.new JsInterface(activity, containerLayout, campaignParameters));

            int themeFontColor = new TextView(activity).getCurrentTextColor(); // app's android:textColorPrimary
            selfAdView.appendThemeFontColor(themeFontColor);

            // The no-ads purchase state known at this moment is appended to the view's content.
            boolean purchasedNoAds = InAppBillingHelper.knownPurchasedNoAds();
            selfAdView.appendPurchasedAdRemoval(purchasedNoAds);

            // force extra promo info in this case
            selfAdView.showExtraContentIfError(true);
            selfAdView.appendTo(containerLayout, false, selfAdPadding0);
        } catch (Throwable e) { // never crash due to self-ad
            // Any failure while building or appending the view leaves the dialog with a link
            // button instead, so the OK button still ends it normally.
            SelfAdView.addAllAppsLinkButton(containerLayout);
        }

        final Button btnOk = dialogView.findViewById(R.id.acceptButton);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is used rather than dismiss, because only the cancel listener runs
                // onFinishRunnable.
                dlg.cancel();
            }
        });

        // Hidden long press -> Debug dialog
        if (BaseActivity.isDebugDialogEnabled(activity)) {
            btnOk.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((BaseActivity) activity).showDebugDialog();
                    // The cast assumes a BaseActivity whenever the debug dialog is enabled;
                    // returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface dialogInterface)
            {
                onFinishRunnable.run();
            }
        });

        try {
            dlg.show();
            btnOk.requestFocus();
        } catch (Throwable e) {
            D.e("e=" + e);
            // A failure to show is logged and rethrown, so the caller's callback doesn't run for a
            // dialog that never appeared.
            throw e;
        }
    }
}
