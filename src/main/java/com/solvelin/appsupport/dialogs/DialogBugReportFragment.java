/*
 * Builds a bug-report dialog with a free-text description field. On Submit it assembles a
 * plain-text report of app version, Android version, device, memory, locale and theme, lets an
 * optional callback append more lines, adds the user's text after a separator, and hands
 * everything to an email chooser. The positive button's handler is attached only after show(), so
 * a too-short description can keep the dialog open. Failures while building or sending the report
 * end in a toast instead of propagating.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.runnables.Runnable1;

import java.util.Locale;

public class DialogBugReportFragment {
    /**
     * Same dialog with no extra report text.
     */
    public static void show(Activity activity) { show(activity, null); }

    /**
     * onAddBugReportText receives the report after the theme line and before the separator, so
     * whatever it appends lands between the device information and the user's description.
     */
    public static void show(Activity activity, Runnable1<StringBuilder> onAddBugReportText) {
        final Resources res = activity.getResources();

        LayoutInflater factory = activity.getLayoutInflater();
        View customView = factory.inflate(R.layout.dialog_bugreport, null);
        final EditText description = (EditText) customView.findViewById(R.id.description);

        AlertDialog.Builder builder = new ExtAlertDialog.Builder(activity);
        builder.setTitle(R.string.t_settings_report_title);
        builder.setView(customView);

        builder.setNegativeButton(R.string.t_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Cancelling only closes the dialog; nothing is sent.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // A null listener here because the real handler is set after show(): getButton returns the
        // button only once the dialog is shown, and a builder listener would always dismiss.
        builder.setPositiveButton(R.string.t_Submit, null); // done by code

        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Descriptions shorter than 20 characters are refused with a toast, and returning
                // here skips dismiss(), so the dialog stays open for more text.
                if (description.getText().length() < 20) {
                    Toast.makeText(activity.getApplicationContext(), "Please describe your issue in more detail",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    StringBuilder report = new StringBuilder();

                    SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity);

                    // A failed version lookup only drops the version line; the rest of the report
                    // is still built.
                    try {
                        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        report.append(res.getString(R.string.t_App_version) + ": " + res.getString(R.string.t_app_title) + " " + pInfo.versionName + "\n");
                    }
                    catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // Bytes to tenths of a megabyte, e.g. 52,428,800 bytes times 10 is
                    // 524,288,000, integer-divided by 1,048,576 gives 500, and the final /10 on
                    // the double from ceil gives 50.0.
                    double freeMem = Math.ceil(Runtime.getRuntime().freeMemory() * 10 / (1024 * 1024)) / 10;
                    double maxMem = Math.ceil(Runtime.getRuntime().maxMemory() * 10 / (1024 * 1024)) / 10;

                    report.append(res.getString(R.string.t_Android_version) + ": " + android.os.Build.VERSION.RELEASE + "/"
                            + android.os.Build.VERSION.SDK_INT + "\n");
                    report.append(res.getString(R.string.t_Manufacturer) + ": " + android.os.Build.MANUFACTURER + "\n");
                    report.append(res.getString(R.string.t_Model) + ": " + android.os.Build.MODEL + "\n");
                    report.append(res.getString(R.string.t_Product) + ": " + android.os.Build.PRODUCT + "\n");
                    report.append(res.getString(R.string.t_Cores) + ": " + Runtime.getRuntime().availableProcessors() + "\n");
                    report.append(res.getString(R.string.t_Memory) + ": " + freeMem + "/" + maxMem + "MB" + "\n");
                    report.append(res.getString(R.string.t_Language) + ": " + Locale.getDefault().getDisplayLanguage() + " (" + Locale.getDefault()
                            .getLanguage() + ")" + "\n");
                    report.append(res.getString(R.string.t_Country) + ": " + Locale.getDefault().getDisplayCountry() + " (" + Locale.getDefault()
                            .getCountry() + ")" + "\n");
                    // The theme falls back to ThemeInfo.defaultThemeResourceId when the sett_theme
                    // preference was never saved.
                    report.append(res.getString(R.string.t_Theme) + ": " + sett.getString("sett_theme", ThemeInfo.defaultThemeResourceId) + "\n");

                    if (onAddBugReportText != null)
                        onAddBugReportText.run(report);

                    // The separator keeps the user's description apart from the generated device
                    // information.
                    report.append("\n_______________________\n\n");
                    report.append(description.getText());

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.t_Bug_report) + ": " + res.getString(R.string.t_app_title));
                    email.putExtra(Intent.EXTRA_TEXT, report.toString());

                    // Dismissed before the chooser starts; if startActivity then throws, the toast
                    // below appears with the dialog already closed.
                    dialog.dismiss();

                    activity.startActivity(Intent.createChooser(email, res.getString(R.string.t_Send_Email)));
                }
                catch (Throwable t) {
                    // Any throwable from building the report or starting the chooser is shown as a
                    // toast with its message, which may be null.
                    Toast.makeText(activity.getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
