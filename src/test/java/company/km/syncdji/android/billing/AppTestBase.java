package company.km.syncdji.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.TestStore;
import com.sun.net.httpserver.HttpServer;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.URLs;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against remote-config documents served on this machine, with the stand-in store.
 */
public abstract class AppTestBase {
    protected static final String CONFIG = "{'Marker':'m7','TrialPeriod':7,'OsmoLicMasks':['OSMO'],'BeAProAssets':{'Items':["
            + "{'SortKey':2,'MainAssetUrl':'b.jpg','Title':'Second'},{'SortKey':1,'MainAssetUrl':'a.jpg','Title':'First'}]}}";
    protected final Map<String, String> _documents = new HashMap<>();
    private HttpServer _server;
    protected ActivityController<MainActivity> _mainController;
    protected MainActivity _main;

    /**
     * Serves the config, the offers (a current one and two promo tiers, one expired) and the promo
     * codes, and points the app at them.
     */
    protected void serve(String config) throws Exception {
        _documents.put("config.json", config.replace('\'', '"'));
        _documents.put("preferences.json", "{}");
        _documents.put("offers.json", ("[{'Name':'base'},{'Name':'spring','OfferType':'PROMO','SaleValue':30},"
                + "{'Name':'old','OfferType':'PROMO','ExpirationDate':'2001-01-01T00:00:00Z'}]").replace('\'', '"'));
        _documents.put("promo_codes.json", "{\"SPRING\":\"spring\",\"OLD\":\"old\"}");
        _server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _server.createContext("/", exchange -> {
            String body = _documents.get(exchange.getRequestURI().getPath().substring(1));
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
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
        if (_server != null) {
            _server.stop(0);
        }
    }

    /**
     * The main screen, once purchases and remote config are ready.
     */
    protected MainActivity startMain() {
        _mainController = Robolectric.buildActivity(MainActivity.class).setup();
        _main = _mainController.get();
        ViewModelProStatus proStatus = ViewModelProviders.of(_main).get(ViewModelProStatus.class);
        ViewModelRemoteConfig remoteConfig = ViewModelProviders.of(_main).get(ViewModelRemoteConfig.class);
        await(() -> proStatus.isInitialized() && remoteConfig.getLiveManagerState().getValue() == EManagerState.ACTUAL);
        return _main;
    }

    protected static PurchasesManager pm() {
        return (PurchasesManager) ProgramController.getFullInitComponent().purchasesManager();
    }

    protected static IPurchaseStatus status() {
        return pm().getLivePurchasesState().getValue();
    }

    /**
     * The next screen of that type that the given one started, created and resumed.
     */
    /**
     * Runs a call on the purchases manager and waits until its single-thread executor and the
     * main looper have done all the work that followed.
     */
    protected static void settle(Runnable call) {
        call.run();
        try {
            Field field = PurchasesManager.class.getDeclaredField("_executorService");
            field.setAccessible(true);
            for (int i = 0; i < 3; i++) {
                ((ExecutorService) field.get(pm())).submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        await(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
