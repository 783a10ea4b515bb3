// Stand-in for the StartApp ad SDK, which no registry serves here: it shows no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String developerId, String appId) {
    }
}
