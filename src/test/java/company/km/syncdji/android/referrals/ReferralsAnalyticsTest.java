/*
 * Robolectric tests that drive MainActivity and the analytics helper against the config server
 * prepared by ConfigServerTestBase. They cover referral and app links opening their screens,
 * analytics tags and triggers, the reminder work scheduled after a first drone connection, and the
 * rate prompt shown after completed tasks. Each test launches through the base class, then polls
 * with waitFor until the expected screen start, tag, notification or dialog appears. Screen starts
 * are only recorded, not run: waitForStart reads them back, and a test that needs the started
 * screen builds it from the captured intent.
 */
package company.km.syncdji.android.referrals;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.onesignal.OneSignal;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.NotificationHandler;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.onesignal.AnalyticsHelper;
import company.km.syncdji.android.onesignal.IAnalyticsHelper;
import company.km.syncdji.android.onesignal.OneSignalService;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.remote_configs.ConfigServerTestBase;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.activity.purchases.ActivityPurchases;
import company.km.syncdji.android.ui.activity.referrals.ActivityReferralInvited;
import company.km.syncdji.android.ui.activity.referrals.ActivityReferrals;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralsAnalyticsTest extends ConfigServerTestBase {

    @Test
    public void aReferredLinkOpensTheInvitedScreenAndTheReferralScreenShowsTheInfoAndOffersTheDiscount() throws Exception {
        // Set before the launch, because the launching intent already carries the referral link.
        AppPreferences.INSTANCE.setReferralsEnable(true);
        MainActivity activity = launchReady(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sync4dji.app.link/invite?referrer=friend")));
        waitForStart(activity, ActivityReferralInvited.class);
        // Reports a connected device with id D1 and name Mavic through the referral service. The
        // referrals menu item must then become visible, and the referral screen later shows both
        // values as "D1 (Mavic)".
        ProgramController.getFullInitComponent().referralService().onDeviceConnected("D1", "Mavic");
        waitFor(() -> activity.findViewById(R.id.menuReferrals).getVisibility() == View.VISIBLE);

        // The discount link carries TierId=promo_spring. The started ActivityReferrals intent is
        // captured and the screen is built by hand, since the start is only recorded.
        activity.openUrl("sync4dji://discount?TierId=promo_spring");
        Intent intent = waitForStart(activity, ActivityReferrals.class);
        ActivityReferrals referrals = Robolectric.buildActivity(ActivityReferrals.class, intent).setup().get();
        assertTrue(shows(referrals.getWindow().getDecorView(), "Your referral code: D1 (Mavic)"));
        // The screen action must start ActivityPurchases with the tier passed through in the
        // "Args" bundle. The REFERRAL source is stored as its enum ordinal under "Source"; -1 is
        // only the default used if that extra is missing.
        referrals.findViewById(R.id.btnScreenAction).performClick();
        Intent purchases = waitForStart(referrals, ActivityPurchases.class);
        assertEquals("promo_spring", purchases.getBundleExtra("Args").getString("TierId"));
        assertEquals(DialogsUtilsPurchases.ESource.REFERRAL.ordinal(), purchases.getIntExtra("Source", -1));
    }

    @Test
    public void theDeepLinkOfABranchPayloadIsOpened() throws Exception {
        // The deeplink query parameter is percent-encoded, and the browser screen must receive it
        // decoded under the "Url" extra.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sync4dji.app.link/ad?deeplink=https%3A%2F%2Fexample.com%2Fsale")));
        assertEquals("https://example.com/sale", waitForStart(activity, ActivitySimpleBrowser.class).getStringExtra("Url"));
    }

    @Test
    public void analyticsReachEveryServiceOnceAndTheTagsComeBack() throws Exception {
        // The OneSignal service is taken from the helper itself, so the tags each helper call sets
        // can be read back directly.
        IAnalyticsHelper helper = new ViewModelSettingsHidden().getAnalyticsHelper();
        OneSignalService oneSignal = helper.getService(AnalyticsHelper.ONE_SIGNAL);
        // The product id is split into tags: from "company.km.3mpro.spring", p_mask becomes
        // "3mpro" and p_offer becomes "spring", the last two dot-separated parts.
        helper.sendPurchasedProductId("company.km.3mpro.spring", null);
        assertEquals("3mpro", oneSignal.getTagValue("p_mask"));
        assertEquals("spring", oneSignal.getTagValue("p_offer"));
        // The tag this sets, ask_f_trim, is checked only near the end, after a second init has
        // loaded the tags again.
        helper.sendAskTrimFeature(true);
        // add() sends download_picked as "1" and the result value "3" as a separate trigger named
        // "result".
        helper.triggerDownloadPicked().result("3").add();
        assertEquals("1", OneSignal.getTriggerValueForKey("download_picked"));
        assertEquals("3", OneSignal.getTriggerValueForKey("result"));
        // The event is checked in the logs Robolectric captures under the Flurry and Firebase
        // tags. Flurry's line must match exactly; Firebase's only by prefix.
        helper.sendOpenDevScreen();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event open_dev_screen")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event open_dev_screen")));

        // The player-id tags are set asynchronously, so the test polls for S4Osmo_playerId first.
        // It then compares both player-id tags with the subscription user id and checks that
        // promo_on is "1".
        helper.sendInitialAnalytics();
        waitFor(() -> oneSignal.getTagValue("S4Osmo_playerId") != null);
        String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertEquals(playerId, oneSignal.getTagValue("S4Osmo_playerId"));
        assertEquals(playerId, oneSignal.getTagValue("playerId"));
        assertEquals("1", oneSignal.getTagValue("promo_on"));

        // A second init on the same application acts as the next app start. Its live state must
        // equal exactly the INITIALIZED and TAGS_LOADED bits OR-ed together before the tags saved
        // earlier are read back.
        OneSignalService nextStart = OneSignalService.init((ProgramController) RuntimeEnvironment.getApplication());
        waitFor(() -> nextStart.getLiveState().getValue() == (OneSignalService.STATE_INITIALIZED | OneSignalService.STATE_TAGS_LOADED));
        assertEquals("1", nextStart.getTagValue("ask_f_trim"));
        assertEquals(playerId, nextStart.getTagValue("playerId"));
    }

    @Test
    public void theFirstDroneConnectionSchedulesTheReminderThatShowsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManagerImpl keeps a static default instance. When that instance belongs to another
        // application object, it is nulled by reflection and WorkManager is initialized again with
        // this test's application.
        if (WorkManagerImpl.getInstance().getApplicationContext() != app) { // made by an earlier test's application
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // Permissions are granted before the launch. The drone SDK's folder property points at a
        // temporary folder and is cleared in finally, so later tests do not inherit it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        System.setProperty(DJISDKManager.FOLDER_PROPERTY, _temp.newFolder("drone").getPath());
        try {
            // The USB-accessory-attached action makes the launch behave as if the drone were
            // plugged in. The test then waits until the preference recording a first connection
            // turns true.
            MainActivity activity = launch(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
            // As the device tab would: the view model hears of connections while observed.
            activity.getViewModel().getLiveConnectionState().observe(activity, state -> { });
            waitFor(AppPreferences.INSTANCE::isDeviceConnectedBefore);

            WorkManagerImpl work = WorkManagerImpl.getInstance(app);
            // The reminder is found by its tag, the ReminderWorker class name. get() blocks on the
            // future, and get(0) needs at least one entry.
            String id = work.getWorkInfosByTag(NotificationHandler.ReminderWorker.class.getName()).get().get(0).getId().toString();
            String[] type = new String[1];
            // The work database is read and changed on a separate thread, which is joined before
            // asserting so that type[0] is filled by then. 1801000 ms is 30 minutes and one
            // second, so the period start moves just past the 30 minutes before
            // rescheduleEligibleWork runs.
            Thread clock = new Thread(() -> { // WorkManager reads the real clock: its 30 minutes pass in its table
                type[0] = work.getWorkDatabase().workSpecDao().getWorkSpec(id).input.getString("Type");
                work.getWorkDatabase().workSpecDao().setPeriodStartTime(id, System.currentTimeMillis() - 1801000);
                work.rescheduleEligibleWork();
            });
            clock.start();
            clock.join();
            // The input data's Type must be the promo reminder. The poll then waits for a posted
            // notification whose EXTRA_TITLE equals the reminder title string.
            assertEquals("notification.promo.reminder", type[0]);
            String title = app.getString(R.string.notification_promo_reminder_title);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        } finally {
            System.clearProperty(DJISDKManager.FOLDER_PROPERTY);
        }
    }

    @Test
    public void fromTheSecondCompletedTaskTheRatePromptShowsUntilTheUserSaysNever() throws Exception {
        // Each round sends the completion broadcast and idles the looper. A new dialog is expected
        // only after tasks 2 and 3, so the shown-dialog count is unchanged after tasks 1 and 4.
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        for (int task = 1; task <= 4; task++) {
            int shown = ShadowDialog.getShownDialogs().size();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_COMPLETE_ACTION"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(task == 2 || task == 3 ? shown + 1 : shown, ShadowDialog.getShownDialogs().size());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Task 2 presses the neutral button and the prompt returns on task 3. Task 3 presses
            // the negative button, after which task 4 shows no dialog.
            if (task == 2 || task == 3) {
                assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.rate_app_title)));
                ((AlertDialog) dialog).getButton(task == 2 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
