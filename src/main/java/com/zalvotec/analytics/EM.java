/*
 * Turns a throwable into a one-line text report and passes it to the analytics facade.
 * handleProcessError builds the detailed text, adds a timestamp and stores it as the "error"
 * screen suffix, then sends the text wrapped in a new Exception. A must have been started with
 * contextStart for that report to be sent. getExceptionInfo recurses into the cause with details
 * off, so only the first cause appears and deeper causes are omitted. Any throwable raised while
 * formatting is caught and appended in short form.
 */
package com.zalvotec.analytics;

import android.content.Context;
import android.os.Build;

import com.zalvotec.debug.D;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EM
{
    Context context;

    public EM(Context context) {
        this.context = context;
    }

    public void handleProcessError(Throwable e, String extra) {
        // Report the exception in analytics
        String info = getExceptionInfo(context, e, extra, true);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(new Date());
        String desc = " " + info + " @" + time;
        A.updateScreenSuffix("error", desc);
        // The recorded exception's stack trace points here, and the original trace survives only
        // inside the message text.
        A.sendCustomException(new Exception(info), false);
    }
    
    /**
     * Get exceptions text representation.
     * @param addDetails add cause, extra info and device details
     */
    public static String getExceptionInfo(Context context, Throwable t, String info, boolean addDetails) {
        StringBuilder sb = new StringBuilder();
        String packageName = context.getPackageName() + ".";
        
        try {
            sb.append(t.getClass().getName());
            if(t.getMessage() != null) {
                sb.append(' ').append('"').append(t.getMessage()).append('"');
            }
            sb.append(" at ").append(D.getTrace(t.getStackTrace(), 0, packageName));
            if(addDetails) {
                sb.append(" [");
                if(t.getCause() != null) {
                    // Details are off in the recursive call, so the cause's own cause, extra and
                    // device are left out.
                    sb.append(", cause=(").append(getExceptionInfo(context, t.getCause(), null, false)).append(")");
                }
                if(info != null) {
                    sb.append(", extra=").append(info);
                }
                sb.append(", device=").append(getDeviceName());
                sb.append(", v=").append(android.os.Build.VERSION.RELEASE).append("/").append(android.os.Build.VERSION.SDK_INT);
                sb.append(']');
            }
        }
        catch(Throwable t2) {
            // The "##" marker follows whatever text was already built before the failure, so
            // partial output is kept.
            _appendShortError(context, sb, "##", t2);
        }
        return sb.toString();
    }
    /**
     * Returns the consumer friendly device name.
     */
    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // A model that already starts with the manufacturer is used alone, so manufacturer "Foo"
        // with model "Foo X1" gives "Foo X1", not "Foo Foo X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Unlike A.capitalize, this keeps the case of the rest of the string and does not trim; only
     * the first character is raised.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    /* shorter version: */
    static void _appendShortError(Context context, StringBuilder sb, String prefix, Throwable caught) {
        String packageName = context.getPackageName() + ".";
        try {
            sb.append(prefix).append(caught.getMessage()).append("@").append(D.getTrace(caught.getStackTrace(), 0, packageName));
        } catch(Throwable t2) {
            // If building the short form throws too, a "####" line with that second message is
            // still appended, so the caller always gets some text.
            sb.append("####" + t2.getMessage());
        }
    }
}
