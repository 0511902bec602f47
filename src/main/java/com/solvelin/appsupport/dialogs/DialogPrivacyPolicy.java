/*
 * Shows the privacy policy in an AlertDialog, either as HTML text read from a raw resource or as a
 * page loaded into a WebView. The overloads all funnel into the four-argument show. There a
 * positive resIdRawAsStatic takes precedence over the URL. If neither is given, the dialog has
 * only a title and a Close button. Close cancels the dialog, so the OnCancelListener is the one
 * place onFinishedListener is called, and it always passes true. readRawTextFile supplies the
 * resource text.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DialogPrivacyPolicy {
	/**
	 * Receives whether the dialog was closed without being accepted. Within this class it is only
	 * invoked with true.
	 */
	public interface OnFinishedListener {
		void onFinished(boolean closedAndNotAccepted);
	}

	@SuppressWarnings("deprecation")
	public static void show(final BaseActivity<?, ?, ?> activity, final OnFinishedListener onFinishedListener) {
		// Builds the policy URL from the package name, the app's settLanguage and the URL-encoded
		// t_app_title text, then shows it in a WebView.
		show(activity, "http://privacy-policy.example/android/privacypolicy/privacy_policy.php?app_package=" + activity.getPackageName() + "&browser=dialog&lang=" + activity.app.settLanguage + "&app_name=" + Uri.encode(activity.getText(R.string.t_app_title).toString()), onFinishedListener);
	}

	public static void show(final BaseActivity<?, ?, ?> activity, final String privacyPolicyUrl, final OnFinishedListener onFinishedListener) {
		// A resource id of 0 fails the resIdRawAsStatic > 0 test, so the URL branch is used.
		show(activity, 0, privacyPolicyUrl, onFinishedListener);
	}

	public static void show(final BaseActivity<?, ?, ?> activity, int resIdRawAsStatic, final OnFinishedListener onFinishedListener) {
		// A null URL leaves the raw resource as the only content source.
		show(activity, resIdRawAsStatic, null, onFinishedListener);
	}

	public static void show(final BaseActivity<?, ?, ?> activity, int resIdRawAsStatic, final String privacyPolicyUrl, final OnFinishedListener onFinishedListener) {
		D.w("privacyPolicyUrl=" + privacyPolicyUrl);

		final AlertDialog dialog = new ExtAlertDialog(activity);
		dialog.setTitle(R.string.t_Privacy_policy);

		// Nesting is ScrollView, then a vertical LinearLayout, then a side-padded LinearLayout,
		// then the TextView, so long policy text scrolls inside the dialog.
		if(resIdRawAsStatic > 0) {
			ScrollView sv = new ScrollView(activity);
			sv.setBackgroundColor(AH.getCurrentThemeAttrColor(activity, R.attr.dialogBackgroundColor));
			dialog.setView(sv);

			LinearLayout dialogRootView = new LinearLayout(activity);
			sv.addView(dialogRootView);
			dialogRootView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout textContainer = new LinearLayout(activity);
			dialogRootView.addView(textContainer);
			textContainer.setOrientation(LinearLayout.VERTICAL);
			int px18 = AH.px(activity, 18);
			textContainer.setPadding(px18, 0, px18, 0);

			TextView tv = new TextView(activity);
			String text = readRawTextFile(activity, resIdRawAsStatic);
			// FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older devices use the
			// single-argument fromHtml.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
			else
				tv.setText(Html.fromHtml(text));
			int px4 = AH.px(activity, 4);
			tv.setPadding(0, px4, 0, 0);
			textContainer.addView(tv);

		}
		else if(privacyPolicyUrl != null) {
			WebView wv = new WebView(activity);

			wv.loadUrl(privacyPolicyUrl);

			dialog.setView(wv);
		}
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.t_Close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Cancelling instead of dismissing fires the OnCancelListener below, which is
					// how Close reaches onFinished(true).
					dialog.cancel();
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}


		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(onFinishedListener != null)
					onFinishedListener.onFinished(true);
			}
		});

		// Width and height both get the same AH.px(activity, 290) value, set on the window before
		// show().
		dialog.getWindow().setLayout(AH.px(activity, 290), AH.px(activity, 290));
		dialog.show();
	}

	/**
	 * Appends '\n' after every line, so any non-empty result ends with a newline and an empty
	 * resource gives "". Returns null if reading throws. The reader is closed in every case.
	 */
	public static String readRawTextFile(Context ctx, int resId) {
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch(IOException e) {
			return null;
		} finally {
			try {
				// Closing the BufferedReader also closes the wrapped reader and the raw stream. A
				// failure while closing is ignored.
				buffreader.close();
			} catch(IOException e) {
			}
		}
		return text.toString();
	}

}
