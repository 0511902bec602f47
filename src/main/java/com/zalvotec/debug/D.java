/*
 * Static logging and diagnostics helper for an Android app, with all of its state held in shared
 * static fields. activate(Context) should run first: it sets the debug and test-device flags,
 * reads the call-location format from a string resource, and fills an empty tag with the app
 * label. The level methods pass each message through getMessage, which walks the current stack to
 * the first frame after this class and prefixes thread info and that call location. printCallers
 * dumps stack frames, and the getTrace and getExceptionInfo family turns stacks and throwables
 * into one-line strings. A name-keyed map times benchmarks, and the test-device check compares an
 * upper-case MD5 of the Android ID with a string-array resource.
 */
package com.zalvotec.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collection of methods to print text
 */
public class D {

    /**
     * Set from isDebugBuild() when the class loads. It is a Boolean, so every log method checks
     * for null before unboxing it. activate can switch it to true but never back to false.
     */
    public static Boolean DEBUG = isDebugBuild();
    /**
     * When true, activate turns DEBUG on for any device whose hashed Android ID appears in the
     * test_devices array resource.
     */
    public static Boolean DEBUG_ON_TEST_DEVICES = true;
    
    /**
     * Matches platform and reflection class names whose prefix is followed by '.', '$' or the end.
     * For example "android.os.Handler" matches, but "androidx.core.Foo" does not, because
     * "androidx" is followed by 'x'. Matching frames are trimmed from the outer end of printed
     * traces and marked with '*' in the padded format.
     */
    public static Pattern callerBreakerReg = Pattern.compile(
            "^(com.android|android|dalvik|java[.]lang[.]reflect)([.$]|$).*");
    /**
     * Number of outer frames that getMessage chains in front of the call location, in prefix
     * format only. At 0 no chain is added.
     */
    public static int maxParentCallers = 0;
    /**
     * When true, getIndentation draws one '|' per stack depth followed by '+'.
     */
    public static boolean indent = true;
    
    // Log tag; replaced by the app name in activate() when empty
    public static String TAG = "Debug";
    /**
     * Prepended to every line written by the log, clear and printCallers methods.
     */
    public static String MSG_PREF = "";

    /**
     * When true, logging is skipped on threads whose id is 1 or lower, which these checks treat as
     * the main thread.
     */
    static boolean onlyNonUiThread = false;

    // Shows calling class.method before log messages, in prefix format
    static boolean prefixCallLocation = true;
    
    /**
     * Both flags stay false until activate fills them.
     */
    public static boolean isDebugBuild = false;
    public static boolean isTestDevice = false;
    
    /**
     * Must get a non-null context; a null context throws Error before any state changes.
     */
    public static void activate(Context context) {
        if (context == null) {
            throw new Error();
        }
        isDebugBuild = isDebugBuild();
        isTestDevice = isTestDevice(context);
        if (DEBUG_ON_TEST_DEVICES && isTestDevice) {
            DEBUG = true;
        }
        
        // Any resource value other than exactly "prefix" selects the padded format, in which the
        // location sits to the right of the message.
        prefixCallLocation = "prefix".equals(context.getString(R.string.debug_call_location));
        // The default "Debug" is kept, so the app label is used only if a caller set TAG to null
        // or empty before this call.
        if (TAG == null || TAG.length() == 0) {
            TAG = getAppName(context);
        }
        // clear only writes when DEBUG is true, so this banner appears only on debug builds or
        // listed test devices.
        clear("debug activated with context=" + context + ", Log: DEBUG=" + DEBUG);
    }
    
    /**
     * Reads the app label through PackageManager. It returns "?????" when the lookup throws and
     * "???" when no ApplicationInfo is returned. The cast assumes the label is a String.
     */
    private static String getAppName(Context context) {
        final PackageManager pm;
        final ApplicationInfo ai;
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            t.printStackTrace();
            return "?????";
        }
        return (String)(ai != null ? pm.getApplicationLabel(ai) : "???");
    }
    
    public static boolean isPrefixCallLocation() {
        return prefixCallLocation;
    }
    
    public static void setPrefixCallLocation(boolean prefixCallLocation) {
        D.prefixCallLocation = prefixCallLocation;
    }
    
    // ------ Simplified log methods -------
    
    public static void v() {
        v(null);
    }
    
    /**
     * Same gate as the other non-error levels: nothing is logged when DEBUG is null or false, or
     * when onlyNonUiThread is set and the thread id is 1 or lower. A null m logs only the thread
     * prefix and location.
     */
    public static void v(String m) {
        if (DEBUG != null && DEBUG && (!onlyNonUiThread
                || Thread.currentThread().getId() > 1)) {
            Log.v(getTag(m), getMessage(m));
        }
    }
    
    public static void d() {
        d(null);
    }
    
    public static void d(String m) {
        if (DEBUG != null && DEBUG && (!onlyNonUiThread
                || Thread.currentThread().getId() > 1)) {
            Log.d(getTag(m), getMessage(m));
        }
    }
    
    public static void i() {
        i(null);
    }
    
    public static void i(String m) {
        if (DEBUG != null && DEBUG && (!onlyNonUiThread
                || Thread.currentThread().getId() > 1)) {
            Log.i(getTag(m), getMessage(m));
        }
    }
    
    public static void w() {
        w(null);
    }
    
    public static void w(String m) {
        if (DEBUG != null && DEBUG && (!onlyNonUiThread
                || Thread.currentThread().getId() > 1)) {
            Log.w(getTag(m), getMessage(m));
        }
    }

    public static void w(String m, Throwable t) {
        if (DEBUG != null && DEBUG && (!onlyNonUiThread
                || Thread.currentThread().getId() > 1)) {
            Log.w(getTag(m), getMessage(m), t);
        }
    }

    public static void e() {
        e((String) null);
    }

    /**
     * Unlike the other levels, error logging ignores DEBUG; only the thread filter applies.
     */
    public static void e(String m) {
        if (!onlyNonUiThread || Thread.currentThread().getId() > 1) {
            Log.e(getTag(m), getMessage(m));
        }
    }
    
    /**
     * The throwable's message may be null, in which case the line carries only the location, with
     * the stack trace attached.
     */
    public static void e(Throwable t) {
        e(t.getMessage(), t);
    }
    
    /**
     * Walks the getCause chain to its last non-null link. The identity check ends the loop when a
     * throwable names itself as its cause.
     */
    static Throwable getRootCause(Throwable t) {
        Throwable cause = t;
        while (true) {
            Throwable cause2 = cause.getCause();
            if (cause2 == null || cause == cause2) { // stop at a self-referencing cause
                break;
            }
            cause = cause2;
        }
        return cause;
    }

    public static void e(String m, Throwable t) {
        if (!onlyNonUiThread || Thread.currentThread().getId() > 1) {
            Log.e(getTag(m), getMessage(m), t);
        }
    }

    public static void wtf() {
        wtf(null);
    }

    public static void wtf(String m) {
        if (DEBUG != null && DEBUG && (!onlyNonUiThread
                || Thread.currentThread().getId() > 1)) {
            Log.wtf(getTag(m), getMessage(m));
        }
    }
    
    // Marks new session in the log output
    public static void clear(String m) {
        // Writes five "-" lines and then the message, at error level so they stand out. This
        // happens only when DEBUG is true.
        if (DEBUG != null && DEBUG) {
            for (int i = 0; i < 5; i++) {
                Log.e(TAG, MSG_PREF + "-");
            }
            Log.e(TAG, MSG_PREF + m);
        }
    }
    
    // Useful for discovering where a function invocation is coming from during debugging
    public static void printCallers() {
            // Shows up to 100 parent frames with platform frames trimmed.
            printCallers(100, false);
    }
    
    public static void printCallers(boolean showBoring) {
            printCallers(100, showBoring);
    }

    public static void printCallers(int maxParentCallers) {
        printCallers(maxParentCallers, false);
    }
    
    /**
     * Prints msg on the caller's line, with up to maxParentCallers parent frames.
     */
    public static void c(int maxParentCallers, String msg) {
        printCallers(maxParentCallers, false, false, false, msg);
    }
    
    /**
     * Like c, but also skips any further frames that share the first caller's method name.
     */
    public static void oc(int maxParentCallers, String msg) {
        printCallers(maxParentCallers, false/*showBoring*/,
                false/*skip class level*/, true/*skip an initial amount of method levels*/, msg);
    }
    
    /**
     * Prints only the caller of the current method, followed by the message.
     */
    public static void o(String msg) {
        // With 0 parents, highI becomes levelI + 1, so in prefix format only the caller line is
        // logged. The padded format still logs every frame.
        printCallers(0/*parentCallsCount*/, false/*showBoring*/,
                false/*skip class level*/, true/*skip an initial amount of method levels*/, msg);
    }
    
    // Same as print callers, but it skips one more class level
    public static void printOutsideCallers(int maxParentCallers) {
        // Skips one more run of same-class frames than printCallers does.
        printCallers(maxParentCallers, false/*showBoring*/,
                true/*skip class level*/, false/*skip an initial amount of method levels*/, null);
    }
    
    public static void printCallersFull() {
        printCallers(100, true);
    }
    
    public static void printCallers(int maxParentCallers, boolean showBoring) {
        printCallers(maxParentCallers, showBoring,
                false/*skip class level*/, false/*skip an initial amount of method levels*/, null);
    }

    /**
     * Returns the first index from startI whose class name differs from className, or startI
     * itself if that frame already differs.
     */
    protected static int getNextClassIndex(StackTraceElement[] s, String className, int startI) {
        int levelI;
        for (levelI = startI; s[levelI].getClassName().equals(className); levelI++);
        return levelI;
    }
    
    /**
     * Method-name counterpart of getNextClassIndex, used to skip recursive or overloaded frames of
     * one method.
     */
    protected static int getNextMethodIndex(StackTraceElement[] s, String methodName, int startI) {
        int levelI;
        for (levelI = startI; s[levelI].getMethodName().equals(methodName); levelI++);
        return levelI;
    }
    
    private static StackTraceElement[] getStackTrace() {
        // Index 0 is the innermost frame and the last index is the thread's outermost frame, so
        // callers count frames from the front.
        return Thread.currentThread().getStackTrace();
    }
    
    /**
     * @param maxParentCallers
     *            : how many linked calls you want to see before the one where
     *            printCallers() was called from
     */
    public static void printCallers(int maxParentCallers, boolean showBoring,
            boolean skipClassLevel, boolean skipMethodLevels, String msg) {
        // Logging stops here, before the stack is fetched, when DEBUG is off.
        if (DEBUG == null || !DEBUG) {
            return;
        }
        if (onlyNonUiThread && Thread.currentThread().getId() <= 1) {
            return;
        }
        String threadPref = getThreadPrefix();
        StackTraceElement[] s = getStackTrace();
        // A negative count means no limit.
        if (maxParentCallers < 0) {
            maxParentCallers = Integer.MAX_VALUE;
        }

        int levelI = 0;
        // Three skips pass the leading runs of distinct classes, including this class's own
        // frames. When the stack starts with the VM frame, then Thread, then D's frames, levelI
        // lands on the code that called into D.
        levelI = getNextClassIndex(s, s[levelI].getClassName(), levelI);
        levelI = getNextClassIndex(s, s[levelI].getClassName(), levelI);
        levelI = getNextClassIndex(s, s[levelI].getClassName(), levelI);
        if (skipClassLevel) {
            levelI = getNextClassIndex(s, s[levelI].getClassName(), levelI);
        }
        if (skipMethodLevels) {
            levelI = getNextMethodIndex(s, s[levelI].getMethodName(), levelI);
        }
        // highI is an exclusive upper bound. The long arithmetic keeps Integer.MAX_VALUE + levelI
        // from overflowing. For example, levelI 4 and max 2 give highI 7, so frames 4, 5 and 6 are
        // printed, capped at s.length.
        int highI = (int) Math.min(s.length, (long) maxParentCallers + levelI + 1);
        
        // Break needless highest levels
        if (!showBoring) {
            // Trims platform frames from the outer end but always keeps the caller frame at
            // levelI. Trimming stops at the first non-matching frame, even if more platform frames
            // lie further out.
            while (highI > levelI + 1
                    && callerBreakerReg.matcher(s[highI - 1].getClassName()).matches()) {
                --highI;
            }
        }
    
        // Runs from the outermost frame inward, so output reads top-down. The depth s.length - 1 -
        // i grows toward the caller, which deepens the indentation.
        for (int i = s.length - 1; i >= 0; --i) {
            if (prefixCallLocation) {
                String suffix = MSG_PREF + threadPref + getMessage("", s[i], s.length - 1 - i);
                if (i == levelI && msg != null) {
                    suffix += msg;
                }
                // Only frames in [levelI, highI - 1] are written. The caller line is logged at
                // debug level with msg, and its parents at verbose level.
                if ((i >= levelI && i <= highI - 1)) {
                    // First line is debug, other lines are verbose
                    if (i == levelI) {
                        Log.d(TAG, suffix);
                    } else {
                        Log.v(TAG, suffix);
                    }
                }
            } else {
                // This branch writes every frame of the stack, including this class's own and
                // platform frames. Each class.method is padded to 60 characters, and msg is added
                // only on the caller line.
                String method = s[i].getMethodName();
                String className = s[i].getClassName();
                String classNameAndMethod = className.substring(className.lastIndexOf(".") + 1) + "." + method;
                method = String.format("%1$-60s", classNameAndMethod);
                String suffix = MSG_PREF + threadPref +
                         getMessage(method + " (" + className + (callerBreakerReg.matcher(className).matches() ? "*" : "") + ")",
                                 s[i], s.length - 1 - i);
                if (i >= levelI && i <= highI - 1) {
                    if (i == levelI && msg != null) {
                        suffix += msg;
                    }
                }
                Log.v(TAG, suffix);
            }
        }
    }

    private static String getTag(String m) {
        // m is ignored, so every line uses the shared TAG.
        return TAG;
    }

    /**
     * Text after the last dot, or the whole name when there is none because lastIndexOf returns
     * -1. For example "a.b.Outer$In" becomes "Outer$In".
     */
    static String getShortClassName(String className) {
        int dotI = className.lastIndexOf(".");
        return className.substring(dotI + 1);
    }

    /** Returns the thread kind (U for the main looper, B otherwise), its id and its name, padded */
    private static String getThreadPrefix() {
        try {
            Thread thread = Thread.currentThread();
        
            // For example, the main thread with id 1 and name "main" gives "U1T" padded to 8 plus
            // "main" padded to 25, which is 33 characters, the same width as the fallback.
            String threadKindAndId = (Looper.myLooper() == Looper.getMainLooper() ? "U" : "B")
                      + thread.getId() + "T";
            String threadName = thread.getName();
            return rpad(threadKindAndId, 8) + rpad(threadName, 25);
        } catch (Throwable t) {
            return rpad("?", 33); // Will hide errors coming from getting thread name
        }
    }

    /** Builds the log line for the code that called into this class */
    private static String getMessage(String m) {
        String text = getThreadPrefix();
        StackTraceElement[] s = getStackTrace();
        List<StackTraceElement> calleeList = new ArrayList<StackTraceElement>();
        int i;
        // Find the outermost frame of this class; the frame after it is the caller
        for (i = s.length - 1; i >= 0; --i) {
            // Only the short name is compared, so a class called D in another package is matched
            // too.
            if (getShortClassName(s[i].getClassName()).equals("D")) {
                break;
            }
        }
        // When no D frame is found, i is -1 and becomes 0, so s[0] is used as the caller.
        i = i < 0 ? 0 : i + 1;
        StackTraceElement caller = i < s.length ? s[i] : null;

        int calleeCount = 0;
        // Collects up to maxParentCallers frames outward from the caller, from index i + 1 on.
        for (int j = i + 1; j < s.length; ++j, ++calleeCount) {
            StackTraceElement thisCallee = s[j];
            // With the default maxParentCallers of 0, or when the prefix format is off, no callee
            // frames are collected.
            if (calleeCount >= maxParentCallers || !prefixCallLocation) {
                break;
            }
            calleeList.add(thisCallee);
        }
        
        // Start at the end to go hierarchical
        for (int j = calleeList.size() - 1; j >= 0; --j) {
            StackTraceElement thisCallee = calleeList.get(j);
            String method = thisCallee.getMethodName();
            text += getShortClassName(thisCallee.getClassName())
                    + "." + method + "[]>";
        }
        // The depth is the number of frames outside the caller and drives the indentation.
        return MSG_PREF  + text + getMessage(m, caller, s.length - 1 - i);
    }

    /**
     * Splits at the first '$': "Outer$Inner" gives class "Outer" and inline class "Inner". The
     * location is always written as "(Outer.java:line)".
     */
    private static String getMessage(String m, StackTraceElement frame, int depth) {

        String className = getShortClassName(frame.getClassName());
        int dollarI = className.indexOf("$");
        
        String inlineClass = null;
        if (dollarI > -1) {
            inlineClass = className.substring(dollarI + 1);
            className = className.substring(0, dollarI);
        }
            
        String method = frame.getMethodName();
        int line = frame.getLineNumber();
        
        if (prefixCallLocation) {
            if (m != null) {
                m = m.replaceAll("=float ", "=float, ");
            }
            // For example, depth 3 with indentation on gives "|||+.onCreate(Main.java:42) msg".
            return getIndentation(depth) + "." + method + "(" + className + ".java:" + line + ") "
                + (inlineClass != null ? "[inline class: $" + inlineClass + "] " : "") + ( m == null ? "" : m);
        } else {
            /*
             * Pad the message so that the call locations line up
             */
            int leftPadding = 200;
            // Padded format: the message is right-padded to 200 characters, then "|
            // Class.method(Class.java:line)" follows. If the last newline is at index 30, the
            // width becomes 238. rpad cuts anything longer than the width, and a null message
            // prints as "null".
            if (m != null) {
                int biggestEndl = m.lastIndexOf('\n');
                if (biggestEndl != -1) {
                    // Pad relative to the last line of the message
                    leftPadding += biggestEndl + 8/* tab */;
                }
            }
            return rpad(m, leftPadding) + "| " + className + "." + method + "(" + className
                    + ".java:" + line + ")";
        }
    }

    private static String getIndentation(int depth) {
        if (indent) {
            // Depth 0 gives "+" alone.
            return repeat('|', depth) + "+";
        } else {
            return "";
        }
    }
    
    public static String repeat(char c, int count) {
        // A count of 0 yields an empty string.
        final char[] buf = new char[count];
        Arrays.fill(buf, c);
        return new String(buf);
    }
    
    /** Make string end up being the size of length by adding spaces at the right */
    private static String rpad(String m, int length) {
        // String.format pads with spaces to at least length; for example rpad("U1T", 8) gives "U1T
        // ". A null m becomes "null".
        String s = String.format("%1$-" + length + "s", m);
        if (s.length() > length) { // Longer strings are cut to length
            s = s.substring(0, length);
        }
        return s;
    }
    
    
    // ------- end of log methods -------
    
    
    // ------ Throwable-related code ------

    public static String getTrace() {
        // The level is offset by 3 inside getTrace(int, String), so this starts at stack index 4
        // and getTrace(String) starts at index 3.
        return getTrace(1, null);
    }
    
    public static String getTrace(String unprefix) {
        return getTrace(0, unprefix);
    }
    
    public static String getTrace(int currentLevelIndex, String unprefix) {
        return getTrace(getStackTrace(), currentLevelIndex + 3, unprefix);
    }
    
    public static String getTrace(StackTraceElement[] s) {
        return getTrace(s, 0, null);
    }
    
    /**
     * Trims outer platform frames, then joins the frames from startIndex as "pkg.Cls.run():12,
     * pkg.B.go():5", stripping unprefix from class names. It returns "" when startIndex is not
     * below the trimmed end.
     */
    public static String getTrace(StackTraceElement[] s, int startIndex, String unprefix) {
        int highI = s.length;
        
        // Break needless highest levels
        if (callerBreakerReg != null)
        while (highI > 0 && callerBreakerReg.matcher(s[highI - 1].getClassName()).matches()) {
            --highI;
        }
        
        StringBuilder builder = new StringBuilder();
        // Takes every entry from startIndex on
        for (int i = startIndex; i < highI; i++) {
            StackTraceElement el = s[i];
            String className = el.getClassName();
            if (unprefix != null) {
                className = unprefix(className, unprefix);
            }
            
            if (i > startIndex) builder.append(", ");
            builder.append(className
                        + "." + el.getMethodName() + "():" + el.getLineNumber());
        }
        return builder.toString();
    }
    
    public static String getStandardInfo() {
        return appendStandardInfo(new StringBuilder()).toString();
    }
    
    /**
     * Appends "device=MANUFACTURER/BRAND/MODEL/PRODUCT/DEVICE, v=RELEASE/SDK_INT" and returns the
     * same builder so calls can be chained.
     */
    public static StringBuilder appendStandardInfo(StringBuilder builder) {
        builder.append("device=");
        builder.append(Build.MANUFACTURER);
        builder.append('/');
        builder.append(Build.BRAND);
        builder.append('/');
        builder.append(Build.MODEL);
        builder.append('/');
        builder.append(Build.PRODUCT);
        builder.append('/');
        builder.append(Build.DEVICE);
        builder.append(", v=");
        builder.append(Build.VERSION.RELEASE);
        builder.append('/');
        builder.append(Build.VERSION.SDK_INT);
        return builder;
    }
    
    public static String _getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "maker" with model "maker X1" gives "Maker
        // X1", and with model "X1" gives "Maker X1".
        if (model.startsWith(manufacturer)) {
            return _capitalize(model);
        } else {
            return _capitalize(manufacturer) + " " + model;
        }
    }
    
    /**
     * Only the first character is upper-cased, and null or empty input gives "".
     */
    protected static String _capitalize(String s) {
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
    
    /**
     * Appends a short description of the error; errors while appending are caught.
     */
    public static void appendShortError(StringBuilder builder, String prefix, Throwable e) {
        // Appends the prefix, then "message@trace" or "[null]". If appending throws, "####" and
        // that error's message follow whatever text was already added.
        try {
            builder.append(prefix);
            if (e != null) {
                builder.append(e.getMessage());
                builder.append('@');
                builder.append(getTrace(e.getStackTrace()));
            } else {
                builder.append("[null]");
            }
        } catch (Throwable t) {
            builder.append("####" + t.getMessage());
        }
    }
    
    public static boolean traceEntryMatches(StackTraceElement[] s,
                        int startIndex, String classNameSharedEndPart, String methodName) {
        // True only when the frame exists, its class name ends with the given suffix and its
        // method name matches exactly. An index past the end returns false.
        if (startIndex < s.length && s[startIndex] != null) {
            String className = s[startIndex].getClassName();
            String method = s[startIndex].getMethodName();
            return className != null && className.endsWith(classNameSharedEndPart)
                    && method != null && method.equals(methodName);
        }
        return false;
    }
    
    protected static String unprefix(String className, String unprefix) {
        // For example "com.zalvotec.app.Main" with unprefix "com.zalvotec." gives "app.Main";
        // names without the prefix are returned unchanged.
        if (unprefix != null && className.startsWith(unprefix)) {
            return className.substring(unprefix.length());
        } else {
            return className;
        }
    }
    
    public static String getExceptionInfo(Throwable t) {
        // Defaults to including device info.
        return getExceptionInfo(t, true);
    }
    
    public static String getExceptionInfo(Throwable t, boolean mayContainPersonalInfo) {
        return getExceptionInfo(t, null, mayContainPersonalInfo);
    }
    
    public static String getExceptionInfo(Throwable t, String extraInfo) {
        return getExceptionInfo(t, extraInfo, true);
    }
    
    public static String getExceptionInfo(Throwable t, String extraInfo,
                                          boolean mayContainPersonalInfo) {
        // A null throwable yields "[null]".
        if (t == null) {
            return "[null]";
        }
        StringBuilder builder = new StringBuilder();
        try {
            // Builds text such as `Cls "msg" at trace [device=... | extra]`. extraInfo appears
            // only inside the brackets, so it is dropped when mayContainPersonalInfo is false.
            builder.append(t.getClass().getName());
            builder.append(" \"" + t.getMessage() + "\"");
            builder.append(" at ");
            builder.append(getTrace(t.getStackTrace()));
            
            // Device info is only added when allowed
            if (mayContainPersonalInfo) {
                builder.append(" [");
                appendStandardInfo(builder);
                
                // After knowing device, add more info
                if (extraInfo != null) {
                    builder.append(" | ");
                    builder.append(extraInfo);
                }
                builder.append(']');
            }
        } catch (Throwable t2) {
            // just get the short version in case of more errors
            appendShortError(builder, "##", t2);
        }
        return builder.toString();
    }
    
    /** Logs the messages of the exception and its causes, then prints the stack trace of the last cause */
    public static void debugError(Throwable t) {
        // These go through e(), so they are written whatever DEBUG is. Only the last cause's stack
        // trace is printed.
        e("e=" + t.getMessage());
        Throwable t2 = t;
        Throwable cause;
        while ((cause = t2.getCause()) != null) {
            t2 = cause;
            D.e("e=" + t2.getMessage());
        }
        t2.printStackTrace();
    }

    // ------ end of Throwable-related code ------
    
    // ------ Time/benchmark-related code ------
    
    /**
     * Map with started benchmarks. If you still start one you have to stop it
     */
    private static HashMap<String, Long> benchmarkStartMap;

    /** Start a benchmark test so you can see the time taken in the logs */
    public static void startBenchmark(String benchmarkName) {
        startBenchmark(benchmarkName, true);
    }

    /** Start a benchmark test so you can see the time taken in the logs */
    public static void startBenchmark(String benchmarkName, boolean autoLog) {
        if (benchmarkStartMap == null) {
            benchmarkStartMap = new HashMap<String, Long>();
        }
        // Starting a name again keeps the first start time and only logs a warning.
        if(benchmarkStartMap.containsKey(benchmarkName)) {
            w("Error: benchmark " + benchmarkName + " already started");
        } else {
            benchmarkStartMap.put(benchmarkName, System.currentTimeMillis());
            if (autoLog) {
                i("benchmark " + benchmarkName + " started");
            }
        }
    }

    /**
     * Finish a benchmark test and see the time taken in the logs. Returns time
     * taken in seconds.
     */
    public static float endBenchmark(String benchmarkName) {
        return endBenchmark(benchmarkName, 0);
    }

    /**
     * Finish a benchmark test and see the time taken in the logs if taken
     * longer than minimumSeconds. Returns time taken in seconds.
     */
    public static float endBenchmark(String benchmarkName, float minimumSeconds) {
        // Elapsed milliseconds are divided by 1000 as a float, so 1500 ms gives 1.5. The result is
        // logged at info level only when it is at least minimumSeconds. An unknown name logs an
        // error and returns 0.
        Long wasStartedAt = benchmarkStartMap != null ? benchmarkStartMap.get(benchmarkName) : null;
        if (wasStartedAt != null) {
            long nowTime = System.currentTimeMillis();
            float timeDiff = (float) (nowTime - wasStartedAt) / 1000;
            benchmarkStartMap.remove(benchmarkName);
            if (timeDiff >= minimumSeconds) {
                i("benchmark " + benchmarkName + " ended after " + timeDiff + "s");
            }
            return timeDiff;
        } else {
            e("Error: benchmark " + benchmarkName + " not started");
            return 0;
        }
    }

    // ------ end of Time/benchmark-related code ------
    
    
    // ------ Test device -related code ------
    
    public static String getAndroidId(@NonNull Context context) {
        // Reads the Android ID from the secure settings through the context's ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Upper-case MD5 of the Android ID, as compared with the test device list
     */
    public static String getMd5AndroidId(@NonNull Context context) {
        String id = getAndroidId(context);
        // Upper-cased so the hash can be compared exactly with the entries of the test_devices
        // array.
        return md5(id).toUpperCase();
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes() uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff", and byte 10 gives
                // "a", which the loop pads to "0a". The result is 32 lower-case hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static boolean isTestDevice(@NonNull Context context) {
        return isListedAsTestDevice(context);
    }
    
    private static boolean isListedAsTestDevice(@NonNull Context context) {
        String md5androidId = getMd5AndroidId(context);
        // An exact, case-sensitive match against any entry counts as a test device.
        String[] testDevices = context.getResources().getStringArray(R.array.test_devices);
        for (String testDevice : testDevices) {
            if (testDevice.equals(md5androidId)) {
                return true;
            }
        }
        return false;
    }
    
    
    // ------ end of Test device -related code ------
    
    public static boolean isDebugBuild() {
        // Returns false, so DEBUG starts off; only activate on a listed test device or a direct
        // assignment turns it on.
        return false;
    }
}
