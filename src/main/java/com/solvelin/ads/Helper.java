/*
 * Resolves a string resource named at runtime into an ad unit code, and turns every lookup failure
 * into a thrown Error.
 */
package com.solvelin.ads;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Helper {

    /**
     * Returns only a non-empty string: a null key, a missing resource or an empty string each
     * throw Error. Example: the key "ad_fs_code" with no such string resource gives id 0 and the
     * message "Invalid adCodeResId=0 for adCodeKey=ad_fs_code".
     */
    @Nullable
    public static String getAdCodeString(Context ctx, String adCodeKey) {
        int adCodeResId = adCodeKey == null ? 0 : getStringResourceId(ctx, adCodeKey);
        if (adCodeResId == 0) {
            throw new Error("Invalid adCodeResId=" + adCodeResId + " for adCodeKey=" + adCodeKey);
        }

        String adCode = ctx.getString(adCodeResId);
        if (adCode == null || adCode.length() == 0) {
            throw new Error("Invalid adCode=" + adCode);
        }

        return adCode;
    }

    private static int getStringResourceId(Context ctx, String resName) {
        return getResourceId(ctx, resName, "string");
    }

    private static int getResourceId(@NonNull Context ctx, @NonNull String resName, @NonNull String type) {
        if (resName == null) return 0;
        if (ctx == null) throw new Error("invalid context=" + ctx);
        if (type == null) throw new Error("invalid type=" + type);
        Resources res = ctx.getResources();
        if (res == null) throw new Error("invalid resources=" + res);
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package, and the caller treats 0 as failure.
        return res.getIdentifier(resName, type, ctx.getPackageName());
    }
}
