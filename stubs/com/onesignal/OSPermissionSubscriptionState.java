// Stand-in for the OneSignal Android SDK 3.x class com.onesignal.OSPermissionSubscriptionState.
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState _subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        _subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return _subscriptionStatus;
    }
}
