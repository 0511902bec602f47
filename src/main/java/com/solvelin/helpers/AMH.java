/*
 * Opens links in other apps through ACTION_VIEW intents, mainly app and developer pages on the
 * Play store. Each launch first formats the web URL resource. If anything throws, it reports this
 * through A.sendDebugEvent and retries with the market URL resource, and if that also throws, the
 * second exception is rethrown wrapped in a RuntimeException. App links can carry a referrer
 * parameter built by PlayCampaignParameters. Its utm_ pairs are URL-encoded, then the whole string
 * is encoded again as the referrer value, so source "arguments" and campaign "x" become
 * referrer=utm_source%3Darguments%26utm_campaign%3Dx.
 */
package com.solvelin.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.selfadview.R;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("ConstantConditions")
public class AMH {

    public static void launchDeveloperMarketUrl(Context c, String developerKey) {
        Resources res = c.getResources();
        try {
            // Catching Throwable means a missing activity, a bad format or any other error falls
            // through to the market URL.
            launchUrl(c, res.getString(R.string.market_developer_weburl, developerKey));
        } catch (Throwable exWebUrl) {
            A.sendDebugEvent("launchDeveloperMarketUrl() error", "exWebUrl=" + _getExceptionInfo(exWebUrl));
            try {
                launchUrl(c, res.getString(R.string.market_developer_marketurl, developerKey));
            } catch (Throwable exMarketUrl) {
                A.sendDebugEvent("launchDeveloperMarketUrl() error", "exMarketUrl=" + _getExceptionInfo(exMarketUrl));
                // Only the second failure is thrown; the first one is just reported.
                throw new RuntimeException(exMarketUrl);
            }
        }
    }

    /**
     * Joins the exception message and the D.getTrace text of its stack with " @ ".
     */
    public static String _getExceptionInfo(Throwable ex) {
        return ex.getMessage() + " @ " + D.getTrace(ex.getStackTrace());
    }

    // play  ====================================================================================================
    public static void launchPlayMarketUrl(Context c, String packageKey) {
        // With no campaign parameters the link carries no referrer.
        launchMarketUrl(c, packageKey, null);
    }
    public static void launchMarketUrl(Context c, String packageKey, PlayCampaignParameters campaignParams) {
        try {
            _launchMarketUrl(c, packageKey, campaignParams, R.string.market_app_weburl);
        } catch (Throwable exWebUrl) {
            // Unlike launchDeveloperMarketUrl, only the stack trace text is reported here, not the
            // message.
            A.sendDebugEvent("launchMarketUrl() error", "exWebUrl=" + D.getTrace(exWebUrl.getStackTrace()));
            try {
                _launchMarketUrl(c, packageKey, campaignParams, R.string.market_app_marketurl);
            } catch (Throwable exMarketUrl) {
                A.sendDebugEvent("launchMarketUrl() error", "exMarketUrl=" + D.getTrace(exMarketUrl.getStackTrace()));
                throw new RuntimeException(exMarketUrl);
            }
        }
    }

    /**
     * url is a string resource id whose format takes the encoded package key as its only argument;
     * campaign parameters are appended after the formatted URL.
     */
    protected static void _launchMarketUrl(Context c, String packageKey, PlayCampaignParameters campaignParams, int url) {
        StringBuffer buf = new StringBuffer();
        String marketUrl = c.getString(url, _encodeParamValue(packageKey));
        buf.append(marketUrl);

        appendCampaignParams(buf, campaignParams);

        launchUrl(c, buf.toString());
    }

    public static void appendCampaignParams(StringBuffer buf, PlayCampaignParameters campaignParams) {
        // Null parameters add nothing; otherwise the pair is joined with '&', since the buffer
        // already holds the URL.
        if(campaignParams != null)
            _appendParam(buf, "referrer", campaignParams.toString());
    }

    public static void launchUrl(Context c, String url) {
        // Starts the intent from whatever Context is given. When no app can handle it, the
        // exception reaches the caller, which is how the launch methods above decide to try their
        // fallback.
        c.startActivity(getUrlIntent(url));
    }

    public static Intent getUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows starting from a non-Activity context, NO_HISTORY keeps the opened page
        // off the back stack, and NEW_DOCUMENT gives it its own entry in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    public static class PlayCampaignParameters {

        public static String getCampaignSource(Context c) {
            // Uses the market_campaign_source string unless it is empty; otherwise it takes the
            // last segment of the package name. com.solvelin.arguments gives arguments, and a name
            // with no dots is used whole because lastIndexOf returns -1.
            String source = c.getString(R.string.market_campaign_source);
            if(source != null && source.length() > 0)
                return source;
            else {
                String pn = c.getPackageName();
                return pn.substring(pn.lastIndexOf('.') + 1);
            }
        }

        @NonNull
        public String source;       // the app name or provider of the link
        @Nullable
        public String medium;       // marketing medium (cpc, banner, email)
        @Nullable
        public String term;         // Identifies search terms
        @Nullable
        public String content;      // Identifies what specifically was clicked to bring the user to the site, such as a banner ad or a text link. It is often used for A/B testing and content-targeted ads.
        @NonNull
        public String campaign;     // product, promo code, or slogan

        public PlayCampaignParameters(@NonNull PlayCampaignParameters copy) {
            source = copy.source;
            medium = copy.medium;
            term = copy.term;
            content = copy.content;
            campaign = copy.campaign;
        }

        /**
         * medium, term and content stay null here and are then left out of toString.
         */
        public PlayCampaignParameters(@NonNull String source, @NonNull String campaign) {
            this.source = source;
            this.campaign = campaign;
        }

        public PlayCampaignParameters(@NonNull Context c, @NonNull String campaign) {
            source = getCampaignSource(c);
            this.campaign = campaign;
        }

        @Override
        public String toString() {
            // Pairs always come in the order source, medium, term, content, campaign, with null
            // fields skipped. The buffer starts empty, so the first pair has no leading '&'.
            StringBuffer buf = new StringBuffer("");
            _appendParam(buf, "utm_source", source);
            _appendParam(buf, "utm_medium", medium);
            _appendParam(buf, "utm_term", term);
            _appendParam(buf, "utm_content", content);
            _appendParam(buf, "utm_campaign", campaign);
            return buf.toString();
        }
    }

    public static void _appendParam(StringBuffer buf, String key, String value) {
        // A null value adds neither key nor separator.
        if(value != null) {
            if(buf.length() > 0)
                buf.append('&');
            buf.append(key).append('=').append(_encodeParamValue(value));
        }
    }
    protected static String _encodeParamValue(String value) {
        try {
            // URLEncoder applies form encoding, so a space becomes '+' and '&' becomes %26.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            value = value.replace("&", "%26");                  // as last resort
        }

        return value;
    }

}
