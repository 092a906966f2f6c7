/*
 * All state changes happen inside tasks queued on one single-thread executor: the constructor
 * queues a restore from files and a download, and every public operation queues its own task
 * behind them, so calls run in the order made and never overlap. The mutable fields _config,
 * _remotePreferences and _offers are read and written only from those tasks, while results reach
 * the main thread only through postValue on the LiveData fields. Cached documents live under
 * files/remote_config, and the ids of viewed menu ads in a SharedPreferences file of the same
 * name, which resetConfig leaves untouched.
 */
package company.km.syncdji.android.remote_configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import company.km.syncdji.android.ProgramController;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.help_classes.DateTimeHelper;
import company.km.syncdji.android.help_classes.EManagerState;
import company.km.syncdji.android.help_classes.URLs;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.model.remote_config.IRemoteConfig;
import company.km.syncdji.android.model.remote_config.MenuAdItem;
import company.km.syncdji.android.model.remote_config.Offer;
import company.km.syncdji.android.model.remote_config.Preferences;
import company.km.syncdji.android.model.remote_config.RemoteConfig;
import company.km.syncdji.android.preference.AppPreferences;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads the JSON documents of the remote-config server (URLs.getServerUrl(), under "/dev/" with the
 * hidden "dev remote config" switch): config.json (RemoteConfig), preferences.json (Preferences),
 * offers.json (a list of Offer) and, on demand, a promo code's tier name (promo_code?code=). The
 * last downloaded copies are kept in files; at start they are published (CACHED), then the server
 * is asked (LOADING) and a fresh config gives ACTUAL, a failure FAILED with the copy kept. All
 * work runs on one background thread.
 */
@Singleton
public class RemoteConfigManager implements IRemoteConfigManager {
    private static final String CONFIG = "config.json";
    private static final String PREFERENCES = "preferences.json";
    private static final String OFFERS = "offers.json";
    private static final String PROMO_CODE = "promo_code?code=";
    private static final String VIEWED_ADS = "viewed_ads";
    /**
     * Applies separately to connecting and to each read, so a stalled server can keep the one
     * worker thread busy for tens of seconds across load's three documents, delaying every call
     * queued behind it.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * The TypeToken keeps the element type, so Gson builds Offer objects rather than generic maps.
     */
    private static final Type OFFERS_TYPE = new TypeToken<List<Offer>>() {}.getType();

    private final File _cacheDir;
    private final SharedPreferences _preferences;
    private final Gson _gson = new Gson();
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();
    /**
     * Moves from NONE to CACHED when a copy exists, then to LOADING, and finally to ACTUAL or
     * FAILED; resetConfig sets it back to NONE.
     */
    private final MutableLiveData<EManagerState> _liveState = new MutableLiveData<>(EManagerState.NONE);
    private final MutableLiveData<IRemoteConfig> _liveConfig = new MutableLiveData<>();
    private final MutableLiveData<Preferences> _livePreferences = new MutableLiveData<>();
    private final MutableLiveData<IModelTier> _liveCurrentOffer = new MutableLiveData<>();
    private final MutableLiveData<List<MenuAdItem>> _liveMenuAds = new MutableLiveData<>();
    // Touched only on _executor.
    private RemoteConfig _config;
    private Preferences _remotePreferences;
    /**
     * Never null: restoreCached and resetConfig substitute an empty list, and the other writers
     * assign only parsed non-null lists.
     */
    private List<Offer> _offers = new ArrayList<>();

    @Inject
    public RemoteConfigManager(ProgramController context) {
        _cacheDir = new File(context.getFilesDir(), "remote_config");
        _preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        // The restore runs before load, so cached copies are published first; since the executor
        // is single-threaded, any call made soon after construction waits until this first
        // download finishes.
        _executor.execute(() -> {
            restoreCached();
            load();
        });
    }

    @Override
    public LiveData<EManagerState> getLiveCurrentState() {
        return _liveState;
    }

    @Override
    public LiveData<IRemoteConfig> getLiveRemoteConfig() {
        return _liveConfig;
    }

    @Override
    public LiveData<Preferences> getLivePreferences() {
        return _livePreferences;
    }

    @Override
    public LiveData<IModelTier> getLiveCurrentOffer() {
        return _liveCurrentOffer;
    }

    @Override
    public LiveData<List<MenuAdItem>> getLiveMenuAdsItems() {
        return _liveMenuAds;
    }

    @Override
    public void markAdsAsViewed() {
        _executor.execute(() -> {
            if (_config == null || _config.getMenuAds() == null) {
                return;
            }
            // The set returned by getStringSet is copied before adding, because Android requires
            // that returned set to stay unmodified; ids from earlier configs remain in the saved
            // set.
            Set<String> viewed = new HashSet<>(_preferences.getStringSet(VIEWED_ADS, Collections.emptySet()));
            for (MenuAdItem item : _config.getMenuAds()) {
                viewed.add(item.getId());
            }
            _preferences.edit().putStringSet(VIEWED_ADS, viewed).apply();
            // Republishes the menu ads so that their viewed flags are recomputed from the saved
            // set.
            _liveMenuAds.postValue(getMenuAds());
        });
    }

    @Override
    public void resetConfig() {
        _executor.execute(() -> {
            // Deletes the whole cache directory, then publishes the cleared fields as nulls, with
            // no current offer, before loading afresh; the viewed-ads set survives.
            FileUtils.deleteQuietly(_cacheDir);
            _config = null;
            _remotePreferences = null;
            _offers = new ArrayList<>();
            publish();
            _liveState.postValue(EManagerState.NONE);
            load();
        });
    }

    @Override
    public void resetCurrentOffer() {
        _executor.execute(() -> {
            // A failed download or parse keeps the previous offers, yet the current offer is still
            // recomputed, since an offer may have expired in the meantime.
            String offers = download(OFFERS);
            List<Offer> parsed = parse(offers, OFFERS_TYPE);
            if (parsed != null) {
                writeCache(OFFERS, offers);
                _offers = parsed;
            }
            _liveCurrentOffer.postValue(findCurrentOffer());
        });
    }

    @Override
    public void findPromoTier(String promoCode, Functions.IAction2<EPromoCodeStatus, IModelTier> callback) {
        _executor.execute(() -> {
            // A null code sends no request and ends as INVALID. The code is URL-encoded so that
            // spaces or '&' stay inside the parameter. The whole response body is compared with
            // each offer name as is, and only the offers already loaded are searched; if two
            // offers share a name, the last one wins. The callback runs on the worker thread, not
            // the main thread.
            String tierName = promoCode == null ? null : download(PROMO_CODE + Uri.encode(promoCode));
            Offer tier = null;
            for (Offer offer : _offers) {
                if (offer.getName() != null && offer.getName().equals(tierName)) {
                    tier = offer;
                }
            }
            if (tier == null) {
                callback.run(EPromoCodeStatus.INVALID, null);
            } else if (isExpired(tier)) {
                callback.run(EPromoCodeStatus.EXPIRED, tier);
            } else {
                callback.run(EPromoCodeStatus.OK, tier);
            }
        });
    }

    private void restoreCached() {
        // A missing or unreadable file gives null text, which parse turns into null.
        _config = parse(readCache(CONFIG), RemoteConfig.class);
        _remotePreferences = parse(readCache(PREFERENCES), Preferences.class);
        List<Offer> offers = parse(readCache(OFFERS), OFFERS_TYPE);
        _offers = offers == null ? new ArrayList<>() : offers;
        publish();
        // CACHED is posted only when a config copy was found; cached preferences or offers alone
        // leave the state at NONE until load posts LOADING.
        if (_config != null) {
            _liveState.postValue(EManagerState.CACHED);
        }
    }

    /**
     * The config is required; preferences and offers that fail to load keep their last copy.
     */
    private void load() {
        // LiveData.postValue keeps only the latest value until the main thread runs, so observers
        // can miss CACHED or LOADING when states follow closely; only the last posted state is
        // sure to arrive.
        _liveState.postValue(EManagerState.LOADING);
        String config = download(CONFIG);
        RemoteConfig parsedConfig = parse(config, RemoteConfig.class);
        // Without a valid config, preferences and offers are not fetched, nothing is republished,
        // and the restored copies stay in place.
        if (parsedConfig == null) {
            _liveState.postValue(EManagerState.FAILED);
            return;
        }
        // The cache is overwritten only after the text has parsed, so a bad reply never replaces a
        // good copy.
        writeCache(CONFIG, config);
        _config = parsedConfig;

        String preferences = download(PREFERENCES);
        Preferences parsedPreferences = parse(preferences, Preferences.class);
        if (parsedPreferences != null) {
            writeCache(PREFERENCES, preferences);
            _remotePreferences = parsedPreferences;
        }

        String offers = download(OFFERS);
        List<Offer> parsedOffers = parse(offers, OFFERS_TYPE);
        if (parsedOffers != null) {
            writeCache(OFFERS, offers);
            _offers = parsedOffers;
        }

        // Posted before the state, so ACTUAL observers find the config already set.
        publish();
        _liveState.postValue(EManagerState.ACTUAL);
    }

    /**
     * Posts every field even when it is null, which is how resetConfig clears what observers hold.
     */
    private void publish() {
        _liveConfig.postValue(_config);
        _livePreferences.postValue(_remotePreferences);
        _liveCurrentOffer.postValue(findCurrentOffer());
        _liveMenuAds.postValue(getMenuAds());
    }

    /**
     * The first DEFAULT offer not expired at the (plan-offset) current date.
     */
    private IModelTier findCurrentOffer() {
        // The order in offers.json decides. For [A of another type, B default but expired, C
        // default, D default], C is returned. Null when no offer fits.
        for (Offer offer : _offers) {
            if (offer.getOfferType() == Offer.EOfferType.DEFAULT && !isExpired(offer)) {
                return offer;
            }
        }
        return null;
    }

    private static boolean isExpired(Offer offer) {
        Date expiration = offer.getExpirationDate();
        // An offer without an expiration date never expires; one whose expiration equals the
        // offset current time already counts as expired, because after() is strict.
        return expiration != null && !expiration.after(DateTimeHelper.getDateWithOffset());
    }

    private List<MenuAdItem> getMenuAds() {
        if (_config == null || _config.getMenuAds() == null) {
            return null;
        }
        Set<String> viewed = _preferences.getStringSet(VIEWED_ADS, Collections.emptySet());
        // Only the list is copied: the items are the config's own objects, so setViewed also
        // changes the ones inside the published config.
        List<MenuAdItem> items = new ArrayList<>(_config.getMenuAds());
        for (MenuAdItem item : items) {
            item.setViewed(viewed.contains(item.getId()));
        }
        return items;
    }

    /**
     * The document's text, or null when the server cannot be reached or does not answer 200.
     */
    private static String download(String name) {
        HttpURLConnection connection = null;
        try {
            // The base URL is rebuilt on every call, so flipping the dev switch affects the next
            // download.
            String base = URLs.getServerUrl() + (AppPreferences.INSTANCE.useDevRemoteConfigs() ? "/dev/" : "/");
            connection = (HttpURLConnection) new URL(base + name).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any final status other than 200 counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogWriter.d("Remote config " + name + ": HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream stream = connection.getInputStream()) {
                return IOUtils.toString(stream, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LogWriter.d("Remote config " + name + " not loaded: " + e);
            return null;
        } finally {
            // Disconnects on every exit path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Malformed JSON is logged and treated like a failed download, so callers only need to test
     * for null.
     */
    private <T> T parse(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return _gson.fromJson(json, type);
        } catch (Exception e) {
            LogWriter.e(e);
            return null;
        }
    }

    private String readCache(String name) {
        File file = new File(_cacheDir, name);
        try {
            // A missing file returns null without logging; only read errors are logged.
            return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            LogWriter.e(e);
            return null;
        }
    }

    private void writeCache(String name, String text) {
        try {
            // Commons IO creates missing parent directories, so this also rebuilds the directory
            // after resetConfig has deleted it. A failed write is only logged, and the caller
            // still keeps the parsed copy in memory.
            FileUtils.writeStringToFile(new File(_cacheDir, name), text, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogWriter.e(e);
        }
    }
}
