/*
 * Resolves Android content, document and file URIs to filesystem paths or single column values,
 * and checks URI permissions for this app's processes. getDocumentPath picks a branch by
 * document-provider authority or by URI scheme, and most branches end in a one-row ContentResolver
 * query through getColumnUsingContentResolver, which returns the first row's value for one column
 * or null. Any Exception during resolution, and any authority, volume or scheme it does not
 * handle, makes it fall back to the URI's string form. The permission helpers look up running
 * processes that share the app's uid and call Context.checkUriPermission for them.
 */
package com.solvelin.appsupport.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.util.ArrayList;
import java.util.List;

public class DocumentHelper
{

    /**
     * Authorities of the platform document providers that getDocumentPath can map; a document URI
     * from any other authority gets the uri.toString() fallback.
     */
    public static final String AUTHORITY_EXTERNAL_STORAGE     = "com.android.externalstorage.documents";
    public static final String AUTHORITY_DOWNLOADS            = "com.android.providers.downloads.documents";
    public static final String AUTHORITY_MEDIA                = "com.android.providers.media.documents";

    /**
     * Parses str as a decimal long and returns null instead of throwing for null, non-numeric or
     * out-of-range input, so callers can test for a row id with a null check.
     */
    static private Long getLong(String str)
    {
        Long l = null;
        try
        {
            l = Long.valueOf(str);
        }
        catch (Throwable t)
        {
        }
        return l;
    }

    /**
     * Returns a derived path when possible, else the URI's string form. Returns null for a null
     * uri, and also when a content query finds no row, because those branches return the query
     * result directly.
     */
    @Deprecated
    @SuppressLint("NewApi")
    @Nullable
    public static String getDocumentPath(@NonNull final Context context, @Nullable final Uri uri)
    {
        if (uri == null)
            return null;

        try
        {
            // DocumentsContract document URIs only exist from KitKat, so on older devices only the
            // content and file scheme branches apply.
            final boolean isKitkatAndAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

            final String scheme = uri.getScheme();

            // DocumentProvider
            if (isKitkatAndAbove && DocumentsContract.isDocumentUri(context, uri))
            {
                final String authority = uri.getAuthority();

                // ExternalStorageProvider
                if (AUTHORITY_EXTERNAL_STORAGE.equals(authority))
                {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // Ids here have the form type:relative-path, so primary:Download/a.txt splits
                    // into type primary and path /Download/a.txt; an id with no colon gives an
                    // empty path and the volume root itself is returned.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    final String path = split.length >= 2 ? ("/" + split[1]) : "";

                    // Only the primary and home volume types are mapped; any other type falls
                    // through to the uri.toString() at the end.
                    if ("primary".equalsIgnoreCase(type))
                    {
                        return Environment.getExternalStorageDirectory() + path;
                    }
                    else if ("home".equalsIgnoreCase(type))
                    {
                        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + path;
                    }
                }
                // DownloadsProvider
                else if (AUTHORITY_DOWNLOADS.equals(authority))
                {
                    final String id = DocumentsContract.getDocumentId(uri);

                    /* This "id" is not necessarily a long (row number),
                       but might also be a "raw:/some/file/path" URL. */
                    final Long rowId = getLong(id);
                    // A non-numeric id is either the special downloads root or a raw: id, which is
                    // handed to Str.cutPrefix together with the raw: prefix.
                    if (rowId == null)
                    {
                        if (id != null && id.equals("downloads"))
                            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                        return Str.cutPrefix("raw:", id);
                    }
                    // A numeric id is appended to the public downloads content URI, so row 42
                    // becomes that URI with /42 appended, and the _data column of that row is
                    // read.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), rowId);

                    try
                    {
                        return getDataColumnUsingContentResolver(context, contentUri, null, null);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    // Reached only when the lookup call above throws; a query that simply finds no
                    // row has already returned null.
                    return uri.toString();
                }
                // MediaProvider
                else if (AUTHORITY_MEDIA.equals(authority))
                {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // Ids look like image:123; the type picks the MediaStore collection, and the
                    // part after the colon becomes the _id selection argument. Any other type
                    // throws, and the outer catch turns that into the string fallback.
                    final String type = split[0];

                    Uri contentUri = null;

                    if ("image".equals(type))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(type))
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(type))
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    else
                        throw new IllegalArgumentException("Unexpected content type: '" + type + "'");

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{split[1]};

                    return getDataColumnUsingContentResolver(context, contentUri, selection, selectionArgs);
                }
            }
            // MediaStore (and general)
            else if ("content".equalsIgnoreCase(scheme))
            {
                // A plain content URI, such as a MediaStore item, is queried directly for its
                // _data column.
                return getDataColumnUsingContentResolver(context, uri, null, null);
            }
            // File
            else if ("file".equalsIgnoreCase(scheme))
            {
                return uri.getPath();
            }
        }
        catch (Exception e)
        {
            // Any Exception thrown in the branches above, for example the unexpected-type
            // exception, ends up here and the method returns the URI's string form.
            D.w("ERROR e=" + e);
            e.printStackTrace();
        }

        return uri.toString();
    }

    /**
     * Reads MediaStore's _data column, which holds a file path, from the first row that matches
     * the selection.
     */
    private static String getDataColumnUsingContentResolver(@NonNull final Context context, @NonNull final Uri uri,
            @Nullable final String selection, @Nullable final String[] selectionArgs)
    {
        return getColumnUsingContentResolver(context, uri, MediaStore.MediaColumns.DATA, selection, selectionArgs);
    }

    /**
     * Queries a single column and returns its string value from the first row only. Returns null
     * when there is no cursor, no row, or the query throws, and the cursor is closed in every
     * case.
     */
    private static String getColumnUsingContentResolver(@NonNull final Context context, @NonNull final Uri uri, @NonNull final String column,
            @Nullable final String selection, @Nullable final String[] selectionArgs)
    {
        // A null uri is rejected here, despite the annotation, and yields null without querying.
        if (uri == null)
        {
            A.sendCustomException(new Error("Invalid uri=" + uri), false);
            return null;
        }

        Cursor cursor = null;
        final String[] projection = { column };

        try
        {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                // getColumnIndexOrThrow throws if the provider left the column out; the catch
                // below turns that into a null result.
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        }
        catch (Throwable e)
        {
            A.sendCustomException(new Error("Err querying uri=" + uri + ": " + e.getMessage(), e), false);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns the provider's OpenableColumns display name, the user-visible file name, or null if
     * the provider gives none.
     */
    public static String getUriDisplayNameUsingContentResolver(@NonNull final Context context, @NonNull final Uri uri)
    {
        return getColumnUsingContentResolver(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
    }

    /**
     * Checks the grant for the pid and uid of the current Binder caller; outside an incoming IPC
     * call these are this process's own ids. mode takes Intent's FLAG_GRANT_*_URI_PERMISSION
     * flags.
     */
    public static boolean hasPermission(Context context, Uri uri, int mode)
    {
        return context.checkUriPermission(uri, Binder.getCallingPid(), Binder.getCallingUid(), mode) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the check result for the first running process whose name equals the package name
     * and whose uid is this app's, which is the main process. Returns PERMISSION_DENIED if no such
     * process is listed or the process list is null.
     */
    public static int getUriPermission(Context context, Uri uri, int mode)
    {
        final String pkg = context.getPackageName();
        final List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE)).getRunningAppProcesses();
        final int uid = android.os.Process.myUid();
        if (processes == null)
            return PackageManager.PERMISSION_DENIED;

        for (ActivityManager.RunningAppProcessInfo process : processes)
            if (process.processName.equals(pkg) && process.uid == uid)
            {
                return context.checkUriPermission(uri, process.pid, process.uid, mode);
            }
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Unlike getUriPermission, this tests every process with this app's uid, so secondary
     * processes are included. It collects the names of the processes that hold the grant and
     * returns an empty list, never null, when none qualify.
     */
    public static List<String> checkGrantedPermissionProcesses(Context context, Uri uri, int mode)
    {
        final List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE)).getRunningAppProcesses();
        final List<String> grantedProcesses = new ArrayList<>();
        final int uid = android.os.Process.myUid();
        if (processes == null)
            return grantedProcesses;

        for (ActivityManager.RunningAppProcessInfo process : processes)
            if (process.uid == uid && context.checkUriPermission(uri, process.pid, process.uid, mode) == PackageManager.PERMISSION_GRANTED)
                grantedProcesses.add(process.processName);

        return grantedProcesses;
    }

}
