/*
 * Robolectric tests for link handling. Links that arrive before remote config is available wait in
 * ActivityInitialization and then open their screen or an error; app links resolve to
 * MainActivity; and DeepLinksBuilder turns app-scheme URIs into intents with an action and
 * arguments. The launch tests hide config.json from the server to hold the app in initialization,
 * capture the started ActivityInitialization intent, restore the file and build that screen from
 * the intent. The screen's result is then handed to MainActivity with receiveResult, because the
 * shadow only records starts and does not deliver results.
 */
package company.km.syncdji.android.remote_configs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.deeplinks.DeepLinksBuilder;
import company.km.syncdji.android.ui.activity.ActivityInitialization;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.activity.purchases.ActivityPurchases;
import company.km.syncdji.android.ui.activity.settings.ActivitySync4DjiSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ConfigServerTestBase {

    /**
     * Launches MainActivity with the link while the server has no config, so the link waits in
     * ActivityInitialization; returns that screen, created.
     */
    private Activity launchBeforeConfig(MainActivity[] main, String link) throws Exception {
        // Renaming config.json to config.off keeps the config away from the server during the
        // launch, and each assertTrue fails the test if a rename fails. The file is restored once
        // the start is captured.
        File config = new File(_documents, "config.json");
        assertTrue(config.renameTo(new File(_documents, "config.off")));
        main[0] = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Intent intent = waitForStart(main[0], ActivityInitialization.class);
        assertTrue(new File(_documents, "config.off").renameTo(config));
        // The initialization screen is built from the captured intent, since its start was only
        // recorded.
        return Robolectric.buildActivity(ActivityInitialization.class, intent).setup().get();
    }

    @Test
    public void aLinkWaitsForInitializationThenOpensItsScreenAndOtherLinksOpenInTheBrowser() throws Exception {
        MainActivity[] main = new MainActivity[1];
        Activity init = launchBeforeConfig(main, "sync4dji://purchases?promo=SPRING");
        // resetConfig is called once config.json is back in place, and the screen must then finish
        // with result code 0.
        ProgramController.getFullInitComponent().remoteConfigManager().resetConfig();
        waitFor(init::isFinishing);
        assertEquals(0, shadowOf(init).getResultCode());

        // The screen's own intent is passed back as the request. Purchases must then open with
        // promo=SPRING mapped to TierId "promo_spring".
        shadowOf(main[0]).receiveResult(init.getIntent(), 0, null);
        Intent purchases = waitForStart(main[0], ActivityPurchases.class);
        assertEquals("promo_spring", purchases.getBundleExtra("Args").getString("TierId"));

        // A URL outside the app's scheme goes to the in-app browser unchanged in the "Url" extra.
        main[0].openUrl("https://example.com/help");
        Intent browser = waitForStart(main[0], ActivitySimpleBrowser.class);
        assertEquals("https://example.com/help", browser.getStringExtra("Url"));
    }

    @Test
    public void aLinkNotReadyInTimeShowsSomethingWentWrong() throws Exception {
        MainActivity[] main = new MainActivity[1];
        Activity init = launchBeforeConfig(main, "sync4dji://tutorial");
        // No resetConfig is called here. After the looper clock moves 21 seconds, the screen must
        // have finished itself with result code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(init.isFinishing());
        assertEquals(1, shadowOf(init).getResultCode());
        // Handing result 1 back must show "Something went wrong" and leave the media-libraries tab
        // current.
        shadowOf(main[0]).receiveResult(init.getIntent(), 1, null);
        waitFor(() -> shows(main[0].getWindow().getDecorView(), "Something went wrong"));
        assertEquals(MainActivity.TAB_FRAGMENT_MEDIA_LIBRARIES, main[0].getCurrentTab().getTag());
    }

    @Test
    public void aBrowsersAppLinkResolvesToTheMainScreen() {
        // The BROWSABLE category makes the resolve go through the manifest's intent filters as a
        // browser's request would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sync4dji://purchases?source=2")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void linksAreParsedIntoActionsWithArguments() {
        // Parallel arrays: host i must yield exactly one MainActivity intent whose "Action" extra
        // is actions[i] and whose "Arguments" bundle is empty, since these links have no query.
        int[] actions = {1, 2, 3, 4, 6, 8, 9};
        String[] hosts = {"purchases", "discount", "tutorial", "review", "free_features", "store", "trial"};
        for (int i = 0; i < hosts.length; i++) {
            List<Intent> intents = DeepLinksBuilder.parseUri(RuntimeEnvironment.getApplication(), Uri.parse("sync4dji://" + hosts[i]));
            assertEquals(1, intents.size());
            assertEquals(MainActivity.class.getName(), intents.get(0).getComponent().getClassName());
            assertEquals(actions[i], intents.get(0).getIntExtra("Action", 0));
            assertTrue(intents.get(0).getBundleExtra("Arguments").isEmpty());
        }

        // Upper- or mixed-case scheme and host are still accepted. source=2 becomes int "Source"
        // 2, promo becomes "PromoCode", and utm keeps its own name.
        Uri link = Uri.parse("SYNC4DJI://Purchases?source=2&promo=SPRING&utm=mail&source2=x");
        assertTrue(DeepLinksBuilder.isDeepLink(link));
        Bundle args = DeepLinksBuilder.parseUri(RuntimeEnvironment.getApplication(), link).get(0).getBundleExtra("Arguments");
        assertEquals(2, args.getInt("Source"));
        assertEquals("SPRING", args.getString("PromoCode"));
        assertEquals("mail", args.getString("utm"));
        // "two" is not a number, so "Source" is left out instead of the parse failing.
        Bundle bad = DeepLinksBuilder.parseUri(RuntimeEnvironment.getApplication(), Uri.parse("sync4dji://purchases?source=two")).get(0).getBundleExtra("Arguments");
        assertFalse(bad.containsKey("Source"));

        // The settings host maps to the settings screen instead of MainActivity. Unknown hosts
        // yield an empty list; https links and null are not links of the app's scheme, and parsing
        // an https link also yields an empty list.
        List<Intent> settings = DeepLinksBuilder.parseUri(RuntimeEnvironment.getApplication(), Uri.parse("sync4dji://settings"));
        assertEquals(ActivitySync4DjiSettings.class.getName(), settings.get(0).getComponent().getClassName());
        assertTrue(DeepLinksBuilder.parseUri(RuntimeEnvironment.getApplication(), Uri.parse("sync4dji://nowhere")).isEmpty());
        assertFalse(DeepLinksBuilder.isDeepLink(Uri.parse("https://example.com/purchases")));
        assertFalse(DeepLinksBuilder.isDeepLink(null));
        assertTrue(DeepLinksBuilder.parseUri(RuntimeEnvironment.getApplication(), Uri.parse("https://example.com/purchases")).isEmpty());
    }
}
