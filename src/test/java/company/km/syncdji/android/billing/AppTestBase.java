/*
 * Base for Robolectric billing tests. serve writes JSON documents to a temporary folder, starts a
 * RemoteConfigServer on it and publishes its URL through a system property. startMain then
 * launches MainActivity and waits until pro status and remote config both report ready. serve has
 * to run before startMain, and each test is expected to call serve, because stopServer stops the
 * server it started. Every wait is a bounded poll that ends in an assertion rather than hanging.
 */
package company.km.syncdji.android.billing;

import android.app.*;
import android.content.*;
import android.os.*;

import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.TestStore;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.*;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import server.RemoteConfigServer;

import java.lang.reflect.Field;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app with the stand-in store against remote-config documents served on this machine.
 */
public abstract class AppTestBase {
    /**
     * Single quotes keep the JSON readable; write swaps them for double quotes. The asset items
     * are listed out of SortKey order, so screens can be checked for sorting, with First at key 1.
     */
    protected static final String CONFIG = "{'Marker':'m7','TrialPeriod':7,'OsmoLicMasks':['OSMO'],'BeAProAssets':{'Items':["
            + "{'SortKey':2,'MainAssetUrl':'b.jpg','Title':'Second'},{'SortKey':1,'MainAssetUrl':'a.jpg','Title':'First'}]}}";
    private RemoteConfigServer _server;
    protected ActivityController<MainActivity> _mainController;
    protected MainActivity _main;

    /**
     * Offers: the current "base", the promo "spring" and the expired "old".
     */
    protected void serve(String config) throws Exception {
        // A new temp folder on each call, so documents from an earlier serve never mix in.
        File folder = Files.createTempDirectory("config").toFile();
        write(folder, "config.json", config);
        write(folder, "offers.json", "[{'Name':'base'},{'Name':'spring','OfferType':'PROMO','SaleValue':30},"
                + "{'Name':'old','OfferType':'PROMO','ExpirationDate':'2001-01-01T00:00:00Z'}]");
        write(folder, "promo_codes.json", "{'SPRING':'spring','OLD':'old'}");
        // The server is given port 0, and its address is read back from getUrl rather than built
        // here.
        _server = new RemoteConfigServer(folder, 0);
        // Set before any activity is built, so code that reads this property during startup sees
        // the local server.
        System.setProperty(URLs.SERVER_URL_PROPERTY, _server.getUrl());
    }

    private static void write(File folder, String name, String json) throws Exception {
        // Every single quote becomes a double quote, so the values in these documents cannot
        // contain apostrophes.
        Files.write(new File(folder, name).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        // Resets TestStore to not paying with nothing owned, so purchases made in one test don't
        // carry into the next.
        TestStore.set(false);
        System.clearProperty(URLs.SERVER_URL_PROPERTY);
        _server.stop();
    }

    /**
     * The main screen, once purchases and remote config are ready.
     */
    protected void startMain() throws Exception {
        // setup takes the activity through create, start and resume before the wait below.
        _mainController = Robolectric.buildActivity(MainActivity.class).setup();
        _main = _mainController.get();
        ViewModelProStatus proStatus = ViewModelProviders.of(_main).get(ViewModelProStatus.class);
        ViewModelRemoteConfig remoteConfig = ViewModelProviders.of(_main).get(ViewModelRemoteConfig.class);
        // Both view models come from the activity's provider, so they are the same instances the
        // screen uses.
        await(() -> proStatus.isInitialized() && remoteConfig.getLiveManagerState().getValue() == EManagerState.ACTUAL);
    }

    protected static PurchasesManager pm() {
        // Cast to the concrete PurchasesManager so tests can call its receive and trial methods
        // directly.
        return (PurchasesManager) ProgramController.getFullInitComponent().purchasesManager();
    }

    protected static IPurchaseStatus status() {
        return pm().getLivePurchasesState().getValue();
    }

    /**
     * Runs the call, then waits until the manager's executor and the main looper are done.
     */
    protected static void settle(Runnable call) throws Exception {
        call.run();
        // Reflection reaches the manager's private executor so settle can wait on it; renaming
        // that field breaks every caller of settle.
        Field executor = PurchasesManager.class.getDeclaredField("_executorService");
        executor.setAccessible(true);
        // An empty task is submitted and awaited, then the main looper is idled, three times over,
        // so work passed back and forth between the executor and the main thread gets three rounds
        // to finish.
        for (int i = 0; i < 3; i++) {
            ((ExecutorService) executor.get(pm())).submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The next screen of that type started from the given one, resumed.
     */
    protected static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda record the match, since locals it captures must be
        // effectively final.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Each poll removes the next started intent from the queue, so intents for other
            // activities are dropped on the way to a match.
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        // Builds a new controller for the found intent and runs it to resumed; the starting
        // activity is not touched again.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of idling plus a 10 ms sleep, about four seconds of sleeping, stopping
        // early once the condition holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met in the last round still passes and
        // a timeout fails as an AssertionError.
        assertTrue(condition.getAsBoolean());
    }
}
