/*
 * Shows a full-screen, non-cancelable start screen that must be accepted before onFinishRunnable
 * runs. On devices whose default language is English, infoRunnable fills the info area; on others
 * a single localized thank-you line is added. Two privacy-policy controls open DialogPrivacyPolicy
 * with its default URL. Accept hides the content, records consent and stores the installed
 * versionCode. On the UI thread it then either closes at once or waits for the interstitial's
 * before-finished callback before closing.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ExtDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.ActivityFullscreenAdListener;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.Locale;

public class DialogWhatsNew {
	public static final boolean SHOW_SELF_ADD = false;

	public static void show(final BaseActivity<?, ?, ?> activity, final Runnable1<LinearLayout> infoRunnable, final Runnable onFinishRunnable) {
		// The fullscreen no-title theme lets the start_screen layout cover the whole display.
		final ExtDialog dlg = new ExtDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.start_screen, null);
		dlg.setContentView(v);
		final LinearLayout dv = (LinearLayout) v.findViewById(R.id.dlgView);
		final LinearLayout infoView = (LinearLayout) v.findViewById(R.id.dlgInfoView);
		String lang = Locale.getDefault().getLanguage();
		// Only the language part of the default locale is compared, so regional variants such as
		// en-GB also take this branch.
		if(lang.equals("en"))
			infoRunnable.run(infoView);
		else {
			// Thank you for installing [app_name].
			try {
				PackageManager packageManager = activity.getPackageManager();
				packageManager.getPackageInfo(activity.getApplicationInfo().packageName, 0);
				TextView tv = new TextView(activity);
				tv.setText(activity.getString(R.string.t_Thank_you_for_installing_X, activity.getString(R.string.t_app_title)));
				tv.setTextColor(0xFFFFFFFF);
				tv.setTextSize(13);
				infoView.addView(tv);
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}

		TextView privacyPolicyTextView = (TextView) v.findViewById(R.id.privacyPolicyTextView);
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				A.sendBehaviorEvent("privacy_policy", "opened_from_text");
				// The cast selects the listener overload, which builds the default policy URL.
				DialogPrivacyPolicy.show(activity, (DialogPrivacyPolicy.OnFinishedListener) null);
			}
		});
		Button privacyPolicyButton = (Button) v.findViewById(R.id.privacyPolicyButton);
		privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				A.sendBehaviorEvent("privacy_policy", "opened_from_button");
				DialogPrivacyPolicy.show(activity, (DialogPrivacyPolicy.OnFinishedListener) null);
			}
		});

		Button acceptButton = (Button) v.findViewById(R.id.acceptButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The content disappears immediately, even when closing the dialog waits for
					// an ad.
					v.setVisibility(View.GONE);
					activity.app.updatePPConsent(true);
					A.sendBehaviorEvent("privacy_policy", "accepted");
					// Store in preferences what version was displayed and accepted
					try {
						PackageManager packageManager = activity.getPackageManager();
						String packageName = activity.getApplicationInfo().packageName;
						PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
						// A NameNotFoundException skips only this write. Consent has already been
						// recorded and the dismissal still follows.
						AH.setSetting(activity, activity.app.getWhatsNewPrefKey(), packageInfo.versionCode);
					} catch(PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

					AH.runOnUI(new Runnable() {
						@Override
						public void run() {
							// The listener is registered before initAdManager(true) is called. In
							// this case dlg.dismiss() and onFinishRunnable run from that callback
							// instead of directly.
							if(activity.app.appHasAds() && activity.canShowInstallTimeInterstitialOnPrivacyPolicyAccepted()) {
								activity.interstitialAdEventsListener.runOnceOnBeforeInterstitialAdFinishedListener(new ActivityFullscreenAdListener.OnBeforeInterstitialAdFinishedListener() {
									@Override
									public void onBeforeInterstitialAdFinished() {
										dlg.dismiss();
										onFinishRunnable.run();
									}
								});

								activity.initAdManager(true);

							}
							else {
								// When ads are absent or the interstitial is not allowed, the
								// screen closes right away.
								dlg.dismiss();
								onFinishRunnable.run();
							}
						}
					});
				} catch(Throwable e) {
					D.e("e=" + e);
					e.printStackTrace();
				}
			}
		});

		// Back and outside touches cannot close the screen. Within this method, dlg.dismiss() is
		// only called from the Accept paths.
		dlg.setCancelable(false);
		dlg.show();
		// Focus is requested after show(), so key navigation starts on Accept.
		acceptButton.requestFocus();
		A.sendBehaviorEvent("install_page", "show");
	}
}
