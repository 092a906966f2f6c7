/*
 * Checks purchase-status rules by feeding the PurchasesManager lists of active and historical
 * PurchaseModel entries and reading back the status and the stored preferences. Each test calls
 * ready first, which serves the shared config with TrialMode AUTO and waits until both a status
 * and a remote config exist. Calling active with no skus reports an empty active list, and the
 * tests use that to drop every subscription at once.
 */
package company.km.syncdji.android.billing;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.preference.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStatusRulesTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private void ready() throws Exception {
        // Puts TrialMode AUTO right after the trial length in the shared config.
        serve(CONFIG.replace("'TrialPeriod':7", "'TrialPeriod':7,'TrialMode':'AUTO'"));
        await(() -> status() != null && ProgramController.getFullInitComponent().remoteConfigManager().getLiveRemoteConfig().getValue() != null);
        // An empty settle drains whatever startup left on the executor and main looper.
        settle(() -> { });
    }

    private static void active(long time, String... skus) throws Exception {
        IPurchaseModel[] models = new IPurchaseModel[skus.length];
        for (int i = 0; i < skus.length; i++) {
            // All models get the same time and the flag true, while the history call below uses
            // false.
            models[i] = new PurchaseModel(skus[i], time, true);
        }
        settle(() -> pm().onReceivePurchasesActive(Arrays.asList(models)));
    }

    private static void active(String... skus) throws Exception {
        // Without a time, purchases are stamped with the current time.
        active(System.currentTimeMillis(), skus);
    }

    private static Integer remaining() {
        // Cast to the concrete class to reach its trial day count.
        return ((PurchaseStatus) status()).getAnalyticsTrialDays();
    }

    private static OsmoPurchase osmo() {
        return GsonUtil.fromJson(CloudAppPreferences.INSTANCE.getOsmoPurchase(), OsmoPurchase.class);
    }

    @Test
    public void activeBitsComeFromTheSkusAndHistoryOnlyMarksFormerPro() throws Exception {
        ready();
        active("a.12mpro", "b.onetpro", "c.other");
        // Three skus at once must give this stored purchase state and a pro status.
        assertEquals(0x5, CloudAppPreferences.INSTANCE.getPurchaseState());
        assertTrue(status().isPro());
        active("d.1mpro");
        assertEquals(0x2, status().getState());

        // An empty active list comes first, so the state read next is set by history alone.
        active();
        settle(() -> pm().onReceivePurchasesHistory(Arrays.asList(new PurchaseModel("a.12mpro", 0, false), new PurchaseModel("e.3mpro", 0, false))));
        // History alone yields this state and isPro false: a former pro is not a current pro.
        assertEquals(0x90, status().getState());
        assertFalse(status().isPro());
        // The all-time value must carry both bits, 0x500 in all.
        assertEquals(0x400 | 0x100, status().getAnalyticsAllTime());
    }

    @Test
    public void trialStartsOnceAndNeverForAPro() throws Exception {
        ready();
        active("a.1mpro");
        // A trial requested while a subscription is active, then the subscription is dropped: no
        // trial range may be stored.
        settle(() -> pm().startTrialPeriod(7));
        active();
        assertNull(CloudAppPreferences.INSTANCE.getTrialRange());

        // The first start as a free user stores a range, and the later startTrialPeriod(3) must
        // leave its start unchanged.
        settle(() -> pm().startTrialPeriod(7));
        long start = CloudAppPreferences.INSTANCE.getTrialRange().getStart();
        settle(() -> pm().startTrialPeriod(3));
        active("a.1mpro");
        // While pro again, the status reports neither a running trial nor an expired one.
        assertFalse(status().isTrial() || status().isTrialExpired());
        active();
        assertEquals(start, CloudAppPreferences.INSTANCE.getTrialRange().getStart());
        // Back to free, the trial runs from the first start with 7 days left, not 3.
        assertEquals(Integer.valueOf(7), remaining());
    }

    @Test
    public void trialEndsAtTheMidnightAfterItsLastDayAndIsNotOfferedAgain() throws Exception {
        ready();
        // An empty forever-observer makes the LiveData active before its value is read; before any
        // trial, the dialog is offered.
        ViewModelProStatus before = new ViewModelProStatus();
        before.getLiveTrialDialog().observeForever(show -> { });
        assertEquals(Boolean.TRUE, before.getLiveTrialDialog().getValue());

        settle(() -> pm().startTrialPeriod(7));
        // Rounds the trial start down to local midnight of its day; milliseconds are left as they
        // are, which costs under a second.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(CloudAppPreferences.INSTANCE.getTrialRange().getStart());
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Minutes from now to the midnight seven days after the start day. Example: a trial
        // started at 15:00 ends at midnight seven days on, 10080 − 900 = 9180 minutes away.
        long minutesToEnd = (midnight.getTimeInMillis() + 7 * DAY - System.currentTimeMillis()) / 60000;
        // The last field of the offset gets the computed minutes minus one, putting the clock one
        // minute before the end, where one day must remain.
        AppPreferences.INSTANCE.savePlanOffsetDate("0:0:" + (minutesToEnd - 1));
        active();
        assertEquals(Integer.valueOf(1), remaining());
        // Two minutes past the end, 0 days remain and the trial is expired; the margin absorbs the
        // seconds lost to rounding.
        AppPreferences.INSTANCE.savePlanOffsetDate("0:0:" + (minutesToEnd + 2));
        active();
        assertEquals(Integer.valueOf(0), remaining());
        assertTrue(status().isTrialExpired());

        // A view model built after expiry must not offer the dialog again; null and false both
        // pass.
        ViewModelProStatus after = new ViewModelProStatus();
        after.getLiveTrialDialog().observeForever(show -> { });
        settle(() -> { });
        assertNotEquals(Boolean.TRUE, after.getLiveTrialDialog().getValue());
    }

    @Test
    public void osmoLicenceRunsToThePeriodEndOrThreeMonthsAndAnUnexpiredOneIsKept() throws Exception {
        ready();
        // Bought 45 days ago, so one monthly period has already passed.
        long bought = System.currentTimeMillis() - 45 * DAY;
        active(bought, "osmo.1mpro");
        Calendar periodEnd = Calendar.getInstance();
        periodEnd.setTimeInMillis(bought);
        // Adding one month twice, rather than two at once, steps period by period: from Jan 31 it
        // gives Mar 28, not Mar 31.
        periodEnd.add(Calendar.MONTH, 1);
        periodEnd.add(Calendar.MONTH, 1);
        assertEquals(periodEnd.getTimeInMillis(), osmo().getExpiration().longValue());
        // A one-time purchase while an unexpired licence is stored keeps the stored expiration.
        active("osmo.onetpro");
        assertEquals(periodEnd.getTimeInMillis(), osmo().getExpiration().longValue());

        OsmoPurchase expired = osmo();
        // Forces the stored licence to have expired a second ago and writes it back as JSON.
        expired.setExpiration(System.currentTimeMillis() - 1000);
        CloudAppPreferences.INSTANCE.setOsmoPurchase(GsonUtil.toJson(expired, OsmoPurchase.class));
        Calendar threeMonths = Calendar.getInstance();
        threeMonths.add(Calendar.MONTH, 3);
        active("osmo.onetpro");
        // With the old one expired, the one-time purchase runs three months from now; the 60,000
        // ms delta covers the time between computing threeMonths and the purchase.
        assertEquals(threeMonths.getTimeInMillis(), osmo().getExpiration(), 60000);
    }
}
