/*
 * Base class for Robolectric tests that need the app's remote config. Before each test it clears
 * static state that earlier tests' activities leave behind, copies the config documents into a
 * temporary folder, starts RemoteConfigServer on that copy and publishes its URL through a system
 * property. Activities launched through launch or launchReady are recorded and torn down in
 * stopServer, which then clears the property and stops the server. waitFor, waitForStart and shows
 * are the polling and view-lookup helpers the tests build their assertions on, and write changes a
 * document in the served folder.
 */
package company.km.syncdji.android.remote_configs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import company.km.syncdji.android.billing.ViewModelProStatus;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.URLs;
import company.km.syncdji.android.ui.activity.main.MainActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.RemoteConfigServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Serves a copy of the plain remote-config documents (stubs/server/remote_config) from the
 * stand-in server on loopback, with "sync4dji.server.url" pointing at it.
 */
public abstract class ConfigServerTestBase {
    /**
     * A fresh folder for each test, deleted afterwards; it holds the copied documents and any
     * other files a test creates.
     */
    @Rule
    public TemporaryFolder _temp = new TemporaryFolder();
    protected File _documents;
    protected RemoteConfigServer _server;
    /**
     * Lets stopServer pause, stop and destroy each launched activity. Activities built directly
     * with Robolectric.buildActivity are not in this list.
     */
    private final List<ActivityController<MainActivity>> _launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // LocalBroadcastManager is a static: drop the receivers earlier tests' activities left there.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The map is read by reflection. Its keys are copied into a new list first, because
        // unregistering removes entries from the same map.
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
        new ArrayList<>(receivers.keySet()).forEach(broadcasts::unregisterReceiver);
        // Material's snackbar manager is static too: a snackbar left shown would queue the next.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        _documents = _temp.newFolder("remote_config");
        FileUtils.copyDirectory(new File("stubs/server/remote_config"), _documents);
        // The server serves the copy, so tests may rename or rewrite files without touching the
        // source folder.
        _server = new RemoteConfigServer(_documents, 0);
        System.setProperty(URLs.SERVER_URL_PROPERTY, _server.getUrl());
    }

    @After
    public void stopServer() {
        // Launched activities are torn down before the property is cleared and the server stopped.
        _launched.forEach(controller -> controller.pause().stop().destroy());
        System.clearProperty(URLs.SERVER_URL_PROPERTY);
        _server.stop();
    }

    protected void write(String name, String json) throws Exception {
        // Writes UTF-8 text, replacing any file of that name in the served folder.
        FileUtils.writeStringToFile(new File(_documents, name), json, StandardCharsets.UTF_8);
    }

    protected MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // recorded and returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        _launched.add(controller);
        return controller.get();
    }

    /**
     * Launches MainActivity and waits until purchases and remote config are ready.
     */
    protected MainActivity launchReady(Intent intent) throws InterruptedException {
        MainActivity activity = launch(intent);
        ViewModelProStatus proStatus = ViewModelProviders.of(activity).get(ViewModelProStatus.class);
        // Both conditions are checked on every poll: the remote-config state must be ACTUAL and
        // pro status must be initialized. If they never hold, waitFor's assertion fails the test.
        waitFor(() -> activity.getViewModelRemoteConfig().getLiveManagerState().getValue() == EManagerState.ACTUAL && proStatus.isInitialized());
        return activity;
    }

    /**
     * Waits for the activity to start the screen (for a result or not), skipping other starts.
     */
    protected static Intent waitForStart(Activity activity, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the recorded start queue until a match is found. Non-matching
            // starts are consumed and lost to later calls, while starts after the match stay
            // queued. Intents without a component are skipped.
            for (Intent intent; found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Whether a shown TextView under view holds the text.
     */
    protected static boolean shows(View view, String text) {
        // Depth-first search. A TextView matches only if isShown() is true and its text equals the
        // given string; contentEquals also accepts styled text with the same characters.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper (its clock too) until the condition holds, for at most ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one already true costs no wait. Otherwise there are
        // up to 200 rounds of a real 50 ms sleep plus 50 ms of looper clock, ten seconds of each
        // at most. The sleep lets background threads progress, while idleFor runs delayed
        // main-thread tasks.
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            done = condition.getAsBoolean();
        }
        // Fails the test with an AssertionError if the condition never held.
        assertTrue(done);
    }
}
