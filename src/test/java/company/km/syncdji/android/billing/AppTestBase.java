package company.km.syncdji.android.billing;

import android.app.*;
import android.content.*;
import android.os.*;

import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.TestStore;
import com.sun.net.httpserver.HttpServer;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.*;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app with the stand-in store against remote-config documents served on this machine.
 */
public abstract class AppTestBase {
    protected static final String CONFIG = "{'Marker':'m7','TrialPeriod':7,'OsmoLicMasks':['OSMO'],'BeAProAssets':{'Items':["
            + "{'SortKey':2,'MainAssetUrl':'b.jpg','Title':'Second'},{'SortKey':1,'MainAssetUrl':'a.jpg','Title':'First'}]}}";
    private HttpServer _server;
    protected ActivityController<MainActivity> _mainController;
    protected MainActivity _main;

    /**
     * Offers: the current "base", the promo "spring" and the expired "old".
     */
    protected void serve(String config) throws Exception {
        Map<String, String> documents = new HashMap<>();
        documents.put("config.json", config);
        documents.put("offers.json", "[{'Name':'base'},{'Name':'spring','OfferType':'PROMO','SaleValue':30},"
                + "{'Name':'old','OfferType':'PROMO','ExpirationDate':'2001-01-01T00:00:00Z'}]");
        documents.put("promo_code?code=SPRING", "spring");
        documents.put("promo_code?code=OLD", "old");
        _server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _server.createContext("/", exchange -> {
            String body = documents.get(exchange.getRequestURI().toString().substring(1));
            byte[] bytes = body == null ? new byte[0] : body.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        _server.start();
        System.setProperty(URLs.SERVER_URL_PROPERTY, "http://localhost:" + _server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        TestStore.set(false);
        System.clearProperty(URLs.SERVER_URL_PROPERTY);
        _server.stop(0);
    }

    /**
     * The main screen, once purchases and remote config are ready.
     */
    protected void startMain() throws Exception {
        _mainController = Robolectric.buildActivity(MainActivity.class).setup();
        _main = _mainController.get();
        ViewModelProStatus proStatus = ViewModelProviders.of(_main).get(ViewModelProStatus.class);
        ViewModelRemoteConfig remoteConfig = ViewModelProviders.of(_main).get(ViewModelRemoteConfig.class);
        await(() -> proStatus.isInitialized() && remoteConfig.getLiveManagerState().getValue() == EManagerState.ACTUAL);
    }

    protected static PurchasesManager pm() {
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
        Field executor = PurchasesManager.class.getDeclaredField("_executorService");
        executor.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            ((ExecutorService) executor.get(pm())).submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The next screen of that type started from the given one, resumed.
     */
    protected static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
