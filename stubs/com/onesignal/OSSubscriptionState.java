// Stand-in for the OneSignal Android SDK 3.x class com.onesignal.OSSubscriptionState.
package com.onesignal;

public class OSSubscriptionState {
    private final String _userId;

    OSSubscriptionState(String userId) {
        _userId = userId;
    }

    public String getUserId() {
        return _userId;
    }
}
