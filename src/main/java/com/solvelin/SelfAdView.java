package com.solvelin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelin.helpers.AMH;
import com.solvelin.selfadview.R;
import com.zalvotec.debug.D;

/**
 * The app's own promotion: the link to the developer's page in the store. A click on it opens that
 * page through the JsInterface that was added.
 */
public class SelfAdView extends TextView {

    private JsInterface jsInterface;

    public SelfAdView(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER);
        setText(activity.getString(R.string.market_developer_weburl, activity.getString(R.string.market_developers_name_escaped)));
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsInterface != null)
                    jsInterface.openDeveloperPage();
            }
        });
    }

    public void addJavascriptInterface(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    /**
     * Actions of the promotion. The link carries no campaign and the view never rebuilds itself,
     * so only the activity is kept.
     */
    public class JsInterface {
        private final Activity activity;

        public JsInterface(Activity activity, LinearLayout container, AMH.PlayCampaignParameters campaignParameters) {
            this.activity = activity;
        }

        void openDeveloperPage() {
            launchDeveloperPage(activity);
        }
    }

    public void appendThemeFontColor(int color) {
        setTextColor(color);
    }

    /**
     * The promotion offers no ad removal, so a purchase changes nothing in it.
     */
    public void appendPurchasedAdRemoval(boolean purchased) {
    }

    /**
     * The promotion is built here and cannot fail to load, so there is never extra content to show.
     */
    public void showExtraContentIfError(boolean show) {
    }

    public void appendTo(LinearLayout container, boolean fillHeight, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        container.addView(this, params);
    }

    /**
     * Fallback content: a button opening the developer's page. Never throws.
     */
    public static void addAllAppsLinkButton(LinearLayout container) {
        try {
            final Context c = container.getContext();
            Button button = new Button(c);
            button.setText(R.string.t_More_apps_by_the_developer);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchDeveloperPage(c);
                }
            });
            container.addView(button);
        } catch (Throwable e) {
            D.e("e=" + e);
        }
    }

    /**
     * With no store app and no browser, the failure is shown as a toast.
     */
    private static void launchDeveloperPage(Context c) {
        try {
            AMH.launchDeveloperMarketUrl(c, c.getString(R.string.market_developers_name_escaped));
        } catch (Throwable e) {
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
