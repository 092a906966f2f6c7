// Stand-in for Fabric Crashlytics 2.x com.crashlytics.android.Crashlytics (no crash-report
// server here). It keeps the user id and never throws.
package com.crashlytics.android;

public class Crashlytics {
    private static volatile String _userIdentifier;

    public static void setUserIdentifier(String identifier) {
        _userIdentifier = identifier;
    }
}
