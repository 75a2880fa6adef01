/* Stand-in for ExoPlayer 2.7 (not served). */
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {

    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        // ExoPlayer's version adds the app version, Android release and library version instead of
        // the package name.
        return applicationName + " (" + context.getPackageName() + ")";
    }
}
