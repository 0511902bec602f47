/*
 * Base class for a settings screen with no drawer that also builds the "about app" and credits
 * dialog views. Subclasses fill the preference screen through onCreatePreferences.
 * getAboutAppDialogView puts the text from getAboutAppMessage into a themed scroll view. That text
 * draws on getTargetSdkVersion and getOsName and on package, locale, memory and device data.
 * getCreditsDialogView fills in the developer message through the placeholder form of t and adds
 * one linkable text row per entry of the credits array.
 */
package com.solvelin.appsupport.activity;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.ARH;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Base settings activity without a drawer.
 * Also builds the "about app" and credits dialog views.
 */
public abstract class PreferenceBaseActivity
        extends BaseActivity<BaseApplication, BaseDrawerFragment<?>, BaseActivityState>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return PreferenceBaseActivity.class;
    }

    @Override
    protected boolean hasDrawer() {
        return false;
    }

    /**
     * Subclasses set up their preferences here on the given fragment, with the given shared
     * preferences.
     */
    public abstract void onCreatePreferences(PreferenceFragmentCompat preferenceFragment, SharedPreferences sharedPreferences);


    /**
     * Empty, so preference changes have no effect here unless a subclass overrides this.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home/up button closes this screen outright; every other item goes to the
        // base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls with only a resource id resolve to this overload rather than the varargs one below.
     */
    public String t(int resId) {
        return getResources().getString(resId);
    }

    protected View getAboutAppDialogView() {
        ScrollView res = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_about_app, null);
        res.setBackgroundColor(AH.getCurrentThemeAttrColor(this, R.attr.dialogBackgroundColor));

        TextView msgView = (TextView) res.findViewById(R.id.appMessage);
        String msg = getAboutAppMessage();
        // If building the info text failed, msg is null here.
        msgView.setText(msg);

        return res;
    }

    /**
     * helper for app info dialog compose
     *
     * @return the app and device info text, or null on error
     */
    protected String getAboutAppMessage() {
        String res = null;

        try {
            long freeMem = Runtime.getRuntime().freeMemory();

            PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
            String verNum = pInfo.versionName;
            res = t(R.string.t_app_title) + " " + getResources().getString(R.string.t_version) + " " + verNum;
            int verCode = pInfo.versionCode;
            // The version code is added only when the version name does not already end in "b"
            // plus that code: name "2.3b45" with code 45 shows "2.3b45", while name "2.3" with
            // code 45 shows "2.3 / 45".
            if (!pInfo.versionName.endsWith("b" + verCode)) {
                res += " / " + verCode;
            }

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            Locale locale = Locale.getDefault();
            Size size = AH.getDeviceDPSize(this);

            res += "\nPackage: " + getPackageName();
            res += "\nBuild type: release";
            res += "\nRec.: R" + ARH.getApkResolutionVersion(this);
            res += "\nBuild target: API " + getTargetSdkVersion();
            res += "\nLanguage: " + locale.getDisplayLanguage() + " (" + locale.getLanguage() + ")";
            res += "\nCountry: " + locale.getDisplayCountry() + " (" + locale.getCountry() + ")";
            // The free heap is rounded up to one decimal in MB: 1,100,000 bytes gives 10.49, ceil
            // gives 11, and dividing by 10 gives 1.1MB.
            res += "\nApp free memory: " + Math.ceil(freeMem * 10 / (1024.f * 1024.f)) / 10. + "MB";

            if (D.DEBUG) res += "\nDebug output: enabled";
            if (!A.isOn()) res += "\nAnalytics: disabled";
            res += "\n";

            res += "\n";
            res += "\nDevice";
            res += "\n";
            res += "\n" + A.getDevice(", ");
            res += "\nBoard: " + Build.BOARD;
            // SUPPORTED_ABIS exists only from API 21 and lists the preferred ABI first; older
            // devices fall back to CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                res += "\nProcessor: " + Build.SUPPORTED_ABIS[0];
            else
                res += "\nProcessor: " + Build.CPU_ABI;
            res += "\nAndroid version: " + getOsName() + " / " + Build.VERSION.RELEASE + " / API " + Build.VERSION.SDK_INT;
            // SECURITY_PATCH exists only from API 23, so the line is left out on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                res += "\nSecurity patch: " + Build.VERSION.SECURITY_PATCH;
            }
            res += "\nScreen size: " + ARH.getConfigurationScreenSizeName(this);
            res += "\nScreen res.: " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + " px / " + size.width + "x" + size.height + " dp";
            res += "\nDensity: " + displayMetrics.density;
            if (D.isTestDevice) res += "\nTest device: true";


        } catch (Throwable e) {
            // Any failure, including a failed package lookup, discards the partly built text, so
            // callers get null rather than partial info.
            res = null;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * get apk target sdk version code
     *
     * @return the target SDK version, or 0 if unknown
     */
    private int getTargetSdkVersion() {
        final PackageManager packageManager = getPackageManager();
        try {
            // A NameNotFoundException or a null result makes this method return 0.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            if (appInfo != null)
                return appInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * return API level codename
     *
     * @return the codename of the running API level, or "N/A"
     * @see android.os.Build.VERSION_CODES
     */
    private String getOsName() {
        // @formatter:off
        Field[] fields = Build.VERSION_CODES.class.getFields();
        // Scans the public constants of VERSION_CODES and returns the first one, in reflection
        // order, whose value equals the running SDK_INT, with underscores turned into spaces
        // (O_MR1 becomes "O MR1" on API 27).
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the object argument is ignored; if reading fails,
                // fieldValue stays -1, which never matches SDK_INT.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT)
                return fieldName.replace("_", " ");
        }
        // @formatter:on
        return "N/A";
    }

    protected View getCreditsDialogView() {
        ScrollView res = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_credits, null);
        res.setBackgroundColor(AH.getCurrentThemeAttrColor(this, R.attr.dialogBackgroundColor));

        final TextView textView = (TextView) res.findViewById(R.id.devMessage);
        // The developer title replaces "$1" in the developer message resource.
        String msg = t(R.string.t_dialog_about_developer_message, t(R.string.developer_title));
        textView.setText(msg);

        CharSequence[] licenses = getResources().getTextArray(R.array.credits);
        // An empty credits array hides the licenses container instead of leaving it blank.
        if (licenses.length > 0) {
            LinearLayout licensesLayout = (LinearLayout) res.findViewById(R.id.licenses);
            // 8 dp is converted to pixels once and used as the top padding of every entry.
            int licNoLinksPadding = AH.pxFromDp(PreferenceBaseActivity.this, 8);
            for (int i = 0; i < licenses.length; i++) {
                CharSequence license = licenses[i];
                TextView lt = new TextView(PreferenceBaseActivity.this);
                lt.setPadding(0, licNoLinksPadding, 0, 0);
                lt.setText(license);
                // Without LinkMovementMethod, links in the entry text would show but not respond
                // to taps.
                lt.setMovementMethod(LinkMovementMethod.getInstance());
                licensesLayout.addView(lt);
            }
        } else
            res.findViewById(R.id.licenses).setVisibility(View.GONE);

        return res;
    }

    /**
     * Replaces "$1", "$2", ... in the resource string with the given arguments.
     */
    protected String t(int resourceTextId, String... args) {
        String msg = getResources().getString(resourceTextId);
        if (args.length > 0)
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                // Placeholders are replaced in argument order, and every occurrence of each is
                // replaced: "Page $1 of $2" with "3" and "9" becomes "Page 3 of 9".
                msg = msg.replace("$" + (i + 1), arg);
            }
        return msg;
    }
}
