/*
 * Builds a query URL to the translation server's get.php endpoint from the app package, a language
 * code and the device's Android ID. It posts that URL with an empty body on the AsyncTask
 * background thread and parses the JSON reply into ImportData. A missing response or a parse
 * failure yields null rather than an ImportData with success false.
 */
package com.solvelin.appsupport.adapter.worker;

import android.os.AsyncTask;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.appsupport.helper.LG;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TranslationImportFromServerTask extends AsyncTask<String, Void, TranslationImportFromServerTask.ImportData> {
    BaseActivity context;

    public static class ImportTranslation {
        public String name;
        public String translation;
    }

    public static class ImportData {
        public boolean success;
        public ArrayList<ImportTranslation> translations = new ArrayList<>();
    }


    public TranslationImportFromServerTask(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected ImportData doInBackground(String... params) {
        // params[0] is the language code, so execute must be given at least one argument or this
        // line throws.
        String languageCode = params[0];
        String url = LG.getTranslationServerUrl() + "get.php?app_package=" + urlesc(context.getPackageName());
        url += "&lang_code=" + urlesc(languageCode);
        url += "&android_id=" + urlesc(D.getAndroidId(context));
        D.w("url=" + url);

        String data = "";
        return postData(url, data);
    }

    /**
     * Deserializes the stream into ImportData; any Throwable during parsing is logged and turned
     * into null, so callers must null-check the result.
     */
    public static ImportData getImportData(InputStream is) {
        try {
            return IS.getJsonObject(is, ImportData.class);
        } catch (Throwable e) {
            D.w("ERROR e=" + e);
            e.printStackTrace();
            return null;
        }
    }

    public ImportData postData(String url, String data) {
        IS.PostConnection connection = new IS.PostConnection(url, data);
        InputStream responseStream = connection.is;
        // A null stream means the connection produced no response, so the method returns null here
        // without parsing.
        if (responseStream == null) {
            D.e("Translation server error:  url=" + url);
            D.e("Translation server error:  data=" + data);
            A.sendDebugEvent("TranslationSaveChangesToServerTask.postData() unexpected response", "is=" + connection.is);
            return null;
        }

        ImportData importData = getImportData(responseStream);

        connection.close();
        return importData;

    }

    /**
     * Percent-encodes a query value as UTF-8; if that charset is reported unsupported, only '&'
     * and '#' are replaced, so the value at least cannot split the query string.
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
