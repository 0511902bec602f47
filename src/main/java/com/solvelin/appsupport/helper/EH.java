/*
 * Chooses directories for app storage. Two methods build ordered candidate lists of public,
 * external and internal locations, which may contain nulls. findFirstWritableDirectory walks such
 * a list, optionally appends a subfolder, and returns the first one that exists or can be created
 * and is writable.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class EH
{

    /**
     * Mirrors the Environment directory-name constants; these fields are not final, so assigning
     * one changes the name for every caller.
     */
    public static String DIRECTORY_DOWNLOADS = Environment.DIRECTORY_DOWNLOADS;
    public static String DIRECTORY_DOCUMENTS = Environment.DIRECTORY_DOCUMENTS;
    public static String DIRECTORY_DCIM = Environment.DIRECTORY_DCIM;
    public static String DIRECTORY_PICTURES = Environment.DIRECTORY_PICTURES;
    public static String DIRECTORY_MUSIC = Environment.DIRECTORY_MUSIC;
    public static String DIRECTORY_MOVIES = Environment.DIRECTORY_MOVIES;
    public static String DIRECTORY_ALARMS = Environment.DIRECTORY_ALARMS;
    public static String DIRECTORY_NOTIFICATIONS = Environment.DIRECTORY_NOTIFICATIONS;
    public static String DIRECTORY_RINGTONES = Environment.DIRECTORY_RINGTONES;
    public static String DIRECTORY_PODCASTS = Environment.DIRECTORY_PODCASTS;

    /**
     * Candidates in priority order: the public shared folder, the subfolder under the external
     * storage root, the app-specific external folder, and the internal files dir. Before KitKat
     * the first and third entries are null and get skipped. The files dir has no subFolder
     * appended here.
     */
    public static File[] getPossibleStorageDirs(@NonNull final Context context, @NonNull final String subFolder)
    {
        final boolean above_kitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        return new File[]{
                above_kitkat ? Environment.getExternalStoragePublicDirectory(subFolder) : null,
                new File(Environment.getExternalStorageDirectory(), subFolder),
                above_kitkat ? context.getExternalFilesDir(subFolder) : null,
                context.getFilesDir(),
        };
    }

    /**
     * Cache candidates run from external to internal and end with the files dir;
     * getExternalCacheDir can be null when external storage is unavailable.
     */
    public static File[] getPossibleCacheDirs(@NonNull final Context context)
    {
        return new File[]{
                context.getExternalCacheDir(),
                context.getCacheDir(),
                context.getFilesDir(),
        };
    }

    @NonNull
    public static File findFirstWritableDirectory(@Nullable final String subFolder, @NonNull final File... baseDirs)
    {
        for (File baseDir : baseDirs)
        {
            // subFolder is appended to each non-null base, so getPossibleStorageDirs(ctx, X)
            // combined with subFolder Y makes the second candidate root/X/Y.
            if (subFolder != null && baseDir != null)
                baseDir = new File(baseDir.getAbsolutePath(), subFolder);
            if (tryMakeWritableDir(baseDir))
                return baseDir;
        }
        // Throws rather than returning null, so callers get either a usable directory or an
        // exception; an empty baseDirs array throws at once.
        throw new RuntimeException("Writable path could not be found");
    }

    public static boolean tryMakeWritableDir(@Nullable final File dir)
    {
        // Creates a missing directory together with its parents. It fails for an existing
        // directory that is not writable and for a plain file at that path.
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

}
