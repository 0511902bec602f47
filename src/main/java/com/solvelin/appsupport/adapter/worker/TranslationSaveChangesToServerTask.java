/*
 * Sends a batch of translation edits to the server's add.php endpoint in the background and shows
 * the outcome as a toast on the UI thread. Identifying values go in the URL query: package,
 * language, Android ID and a small JSON info block. Each item's English and foreign strings go in
 * a form-encoded body keyed by the item name. The result is reduced to SUCCESS_CODE or ERROR_CODE,
 * and success means the server replied with JSON whose success field is non-null.
 */
package com.solvelin.appsupport.adapter.worker;

import android.os.AsyncTask;
import android.os.Build;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.TranslationActivity;
import com.solvelin.appsupport.adapter.item.TranslationItem;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.appsupport.helper.LG;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TranslationSaveChangesToServerTask extends AsyncTask<TranslationActivity.Changes, Void, Integer> {

    private static final int SUCCESS_CODE = 1, ERROR_CODE = 0;
    BaseActivity context;

    public static class ExportData {
        public String success;
    }

    public TranslationSaveChangesToServerTask(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(TranslationActivity.Changes... changes) {
        TranslationActivity.Changes c = changes[0];
        int count = c.items.size();
        // An empty change list counts as success without any network call, so the user still sees
        // the success toast.
        if (count == 0)
            return SUCCESS_CODE;


        // The info JSON is built by string concatenation and then URL-encoded below as a single
        // query value; its free_memory field carries getTransmissionId().
        String personalInfo = "{\"device\":\"" + D._getDeviceName() + "\", \"v\":\"" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "\", \"free_memory\":\"" + getTransmissionId() + "\"}";

        String url = LG.getTranslationServerUrl() + "add.php?app_package=" + urlesc(context.getPackageName());
        url += "&lang_code=" + urlesc(c.langCode);
        url += "&android_id=" + urlesc(D.getAndroidId(context));
        url += "&info=" + urlesc(personalInfo);
        url += "&v=2";
        D.w("url=" + url);

        String data = "";
        // Each item adds two pairs; an item named title gives "&e[title]=..." and "&t[title]=...",
        // with the name URL-encoded inside the brackets.
        for (int i = 0; i < count; i++) {
            TranslationItem item = c.items.get(i);
            String eName = urlesc(item.name);
            data += "&e[" + eName + "]=" + urlesc(item.englishString);
            data += "&t[" + eName + "]=" + urlesc(item.foreignString);
        }
        // Drops the leading '&' of the first pair; count was checked to be above zero, so data is
        // never empty here.
        data = data.substring(1);
        D.w("data=" + data);

        return postData(url, data);
    }

    /**
     * Combines the current GMT calendar fields as week minus day-of-month plus hour minus minute;
     * week 10, day 5 at 14:30 gives 10 - 5 + 14 - 30 = -11, so the result can be negative.
     */
    public static int getTransmissionId() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        return cal.get(Calendar.WEEK_OF_YEAR) - cal.get(Calendar.DAY_OF_MONTH) + cal.get(Calendar.HOUR_OF_DAY) - cal.get(Calendar.MINUTE);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == SUCCESS_CODE) {
            D.w("database INSERTION succeeded");
            context.toast("Your translations have also been sent to developers");
        } else {
            D.w("error on database INSERTION");
            context.toast("Error sending translations to developers");
        }
    }

    public int postData(String url, String data) {
        IS.PostConnection connection = new IS.PostConnection(url, data);
        InputStream responseStream = connection.is;
        ExportData exportData = null;
        // With a null stream, exportData stays null and takes the same error path as an unparsable
        // reply or one without a success field.
        if (responseStream != null) {
            exportData = IS.getJsonObject(responseStream, ExportData.class);
            connection.close();
        }

        // Any non-null success string counts as success; its content is only logged.
        String response = exportData != null ? exportData.success : null;
        if (response == null) {
            D.e("Translation server error:  url=" + url);
            D.e("Translation server error:  data=" + data);
            A.sendDebugEvent("TranslationSaveChangesToServerTask.postData() unexpected response", "response=" + response);
            return ERROR_CODE;
        }
        D.i("Translation server response: " + response);
        return SUCCESS_CODE;
    }

    /**
     * Used for every query value and every body key and value; on an unsupported-charset error it
     * falls back to escaping only '&' and '#'.
     */
    protected String urlesc(String x) {
        try {
            return URLEncoder.encode(x, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            A.sendDebugEvent("TranslationSaveChangesToServerTask.doInBackground() UnsupportedEncodingException", "e=" + D.getExceptionInfo(e));
            e.printStackTrace();
            return x.replace("&", "%26").replace("#", "%23");
        }
    }

}
