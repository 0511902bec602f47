// Stand-in for Google Play Services' AdvertisingIdClient (not the real SDK): there is no advertising id,
// so the Info it returns carries null.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}
