/*
 * Runs a promotional carousel: a horizontal thumbnail list and a main area that shows one asset at
 * a time, either an image or an ExoPlayer video, with title and description texts laid over it and
 * animated in and out. setupAssets sorts the config items, builds the adapter and hands a start
 * index to setupWithAsset, which releases the previous asset's players, prefetches the next
 * asset's player, positions the texts and then loads the image or attaches the video player.
 * Moving to the next asset is driven by a DelayedCallback posted on this view, or by the player
 * reaching STATE_ENDED when no timer is pending. Players are kept in a map keyed by the asset URL,
 * shared between playback and prefetch, and all are released on detach. restoreState only takes
 * effect if it is called before setupAssets.
 */
package company.km.syncdji.android.ui.controller.purchases;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import company.km.syncdji.android.R;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.help_classes.URLs;
import company.km.syncdji.android.model.remote_config.BeAProAssetConfigItem;
import company.km.syncdji.android.model.remote_config.BeAProAssetsConfig;
import company.km.syncdji.android.ui.ViewUtils;
import company.km.syncdji.android.ui.custom.styling.SpanRoundedBackgroundReplacer;
import company.km.syncdji.android.ui.list_adapters.AdapterBeaproThumbs;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the thumbnail callback for the adapter, handling taps and supplying the image binder,
 * and as the ExoPlayer listener whose state changes reveal the texts and advance the carousel.
 */
public class PurchaseAssetsRootView extends ConstraintLayout implements AssetThumbView.IThumbCallback, Player.EventListener {
    public static final String SAVE_CURRENT_INDEX = "assets_current_index";
    /**
     * Keyed by the asset URL as it appears in the config, without the resources prefix; normally
     * holds the shown asset's player plus the one prefetched for the next asset.
     */
    private HashMap<String, SimpleExoPlayer> _players = new HashMap<>();
    private PlayerView _exVideoView;
    private ImageView _promoImageView;
    private LinearLayout _promoTexts;
    private TextView _promoTextTitle;
    private TextView _promoTextDescription;
    private RecyclerView _assetsList;
    private AdapterBeaproThumbs _adapter;
    private ImageBinder _imageBinder;
    private View _progress;
    private View _videoContainer;
    private BeAProAssetsConfig _config;
    private ICallbacks _parentCallback;
    /**
     * True once the texts have been revealed for the current asset, so repeated STATE_READY events
     * (after a seek or rebuffer) do not restart the reveal animation.
     */
    private boolean _showedForThis;
    /**
     * Posted on _promoTexts by startHideTextWaiter; it reads _currentAssetItem when it runs, so it
     * hides the texts using the title position of whatever asset is current at that moment.
     */
    private Runnable _hideTextsWaiter = new Runnable() {
        @Override
        public void run() {
            if (_currentAssetItem != null)
                animateHideTexts(_currentAssetItem.getAssetConfigItem().getTitlePosition());
        }
    };
    /**
     * One-shot flag: the next setupAssets starts at index 0 even if an index was restored, and
     * then clears it.
     */
    private boolean _needResetIndex = false;

    public PurchaseAssetsRootView(Context context) {
        super(context);
    }

    public PurchaseAssetsRootView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PurchaseAssetsRootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cancels the pending advance and fully releases every player. The keys are copied into an
     * array first because stopPlayer with full=true removes entries from the map, and removing
     * while iterating the live key set would throw ConcurrentModificationException.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCurrentCallback();
        if (_players.size() > 0) {
            String[] keys = new String[_players.size()];
            keys = _players.keySet().toArray(keys);
            for (String k : keys) {
                stopPlayer(k, true);
            }
        }
        removeHideTextWaiter();
        super.onDetachedFromWindow();
    }

    private void removeHideTextWaiter() {
        if (_hideTextsWaiter != null)
            _promoTexts.removeCallbacks(_hideTextsWaiter);

    }

    /**
     * duration is in seconds, so 1.5 posts the hide 1500 ms later; zero or negative leaves the
     * texts visible until the asset changes.
     */
    private void startHideTextWaiter(double duration) {
        if (_currentAssetItem == null)
            return;

        if (duration > 0) {
            removeHideTextWaiter();
            _promoTexts.postDelayed(_hideTextsWaiter, (long) (duration * 1000));
        }
    }

    public BeAProAssetsConfig getConfig() {
        return _config;
    }

    public ICallbacks getParentCallback() {
        return _parentCallback;
    }

    public void setParentCallback(ICallbacks parentCallback) {
        this._parentCallback = parentCallback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * Nothing is stored while no asset has been shown, so a later restore falls back to the
     * default of -1.
     */
    public void saveState(Bundle state) {
        if (_currentAssetIndex != -1) {
            state.putInt(SAVE_CURRENT_INDEX, _currentAssetIndex);
        }
    }

    /**
     * A null bundle leaves the current index untouched.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            _currentAssetIndex = state.getInt(SAVE_CURRENT_INDEX, -1);
        }
    }

    void stopProgress() {
        _progress.clearAnimation();
        _progress.setVisibility(GONE);
    }

    /**
     * Starts the infinite rotation before making the spinner visible; stopProgress clears it again
     * so no animation keeps running on a hidden view.
     */
    void startProgress() {
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_infin);
        _progress.startAnimation(rotation);
        _progress.setVisibility(VISIBLE);
    }

    /**
     * Called from onFinishInflate; every other method dereferences these fields, so none of them
     * may run before inflation has finished.
     */
    private void initViews() {
        _promoImageView = findViewById(R.id.imagePromo);
        _promoTexts = findViewById(R.id.asset_promo_texts);
        _promoTextTitle = findViewById(R.id.asset_promo_title);
        _promoTextDescription = findViewById(R.id.asset_promo_description);
        _exVideoView = findViewById(R.id.videoPromo);
        _assetsList = findViewById(R.id.assetsList);

        // No playback controls, and the shutter is black with content not kept on reset, so
        // detaching a player shows black rather than the previous video's last frame.
        _exVideoView.setControllerAutoShow(false);
        _exVideoView.setUseController(false);
        _exVideoView.setKeepContentOnPlayerReset(false);
        _exVideoView.setShutterBackgroundColor(Color.BLACK);

        _videoContainer = findViewById(R.id.main_content_container);

        _imageBinder = new ImageBinder(getContext());
        _progress = findViewById(R.id.progress);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        _assetsList.setLayoutManager(linearLayoutManager);

        // Each thumbnail gets 4 px on each side, giving 8 px between neighbours and 4 px at the
        // list edges.
        _assetsList.addItemDecoration(new HorizontalSpaceItemDecoration(8));
        // A tap on the main area reports the config item of the asset currently shown, and is
        // ignored before any asset has been set up.
        _videoContainer.setOnClickListener(v -> {
            if (_parentCallback != null && _currentAssetItem != null)
                _parentCallback.didClicked(_currentAssetItem.getAssetConfigItem());
        });
    }

    /**
     * A new factory per player, but all of them share one SimpleCache; the 100 × LBYTES_IN_MB
     * limit only matters for whichever call creates that cache first, while 10 × LBYTES_IN_MB is
     * the fragment size given to each CacheDataSink.
     */
    CacheDataSourceFactory getCacheDataSourceFactory() {
        return new CacheDataSourceFactory(getContext(), 100 * My.Device.LBYTES_IN_MB, 10 * My.Device.LBYTES_IN_MB);
    }
    public void shouldResetAssets() {
        _needResetIndex = true;
    }

    /**
     * Sorts the list returned by getItems in place by ascending sort key; Collections.sort is
     * stable, so items with equal keys keep their config order. A restored index that is out of
     * range falls back to 0, so a saved 5 with 3 items starts at 0. With no items the adapter is
     * set but nothing is shown.
     */
    public void setupAssets(BeAProAssetsConfig config) {
        _config = config;
        List<BeAProAssetConfigItem> items = config.getItems();
        Collections.sort(items, (o1, o2) -> Integer.compare(o1.getSortKey(), o2.getSortKey()));

        _adapter = new AdapterBeaproThumbs(items, this);
        _assetsList.setAdapter(_adapter);
        if (items.size() > 0) {
            int startIndex = 0;
            if (_currentAssetIndex != -1 && _currentAssetIndex < items.size()) {
                startIndex = _currentAssetIndex;
            }

            // The index is cleared before the call because setupWithAsset does nothing when asked
            // for the index it already holds, so a restored index would otherwise never be set up.
            _currentAssetIndex = -1;

            // A pending reset takes precedence over any restored index.
            if (_needResetIndex) {
                _needResetIndex = false;
                startIndex = 0;
            }

            setupWithAsset(startIndex);
        }
    }

    @Override
    public ImageBinder getImageBinder() {
        return _imageBinder;
    }

    /**
     * Looks up the tapped model by identity among the adapter items, falling back to index 0 if it
     * is not found; tapping the asset already shown does nothing, because setupWithAsset ignores
     * its current index.
     */
    @Override
    public void onClick(AssetThumbModel assetItem) {
        int index = 0;
        for (int i = 0; i < _adapter.getItemCount(); i++) {
            AssetThumbModel itemT = _adapter.getItem(i);
            if (itemT == assetItem) {
                index = i;
                break;
            }
        }
        setupWithAsset(index);
    }

    /**
     * Advances by one and wraps to the start: with 4 items, index 3 goes to 0, and from -1
     * (nothing shown) it also starts at 0.
     */
    private void nextItem() {
        int newIndex = 0;
        if (_currentAssetIndex != -1) {
            int lastIndex = _adapter.getItemCount() - 1;
            if (lastIndex > _currentAssetIndex)
                newIndex = _currentAssetIndex + 1;
        }
        setupWithAsset(newIndex);
    }

    /**
     * This slides the texts outward and fades them out over 700 ms. Since remaining = 1 - t, the
     * margin equals t * -50: 0 at the start, -25 halfway and -50 at the end, while alpha goes
     * from 1 to 0.
     */
    private void animateHideTexts(BeAProAssetConfigItem.ETitlePosition titlePosition) {
        final Animation fadeAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _promoTexts.getLayoutParams();
                float remaining = 1f - interpolatedTime;
                // Right-side positions move the right margin, and every other position, CENTER
                // included, moves the left margin; the growing negative margin pushes the block
                // towards and past that edge.
                if (titlePosition == BeAProAssetConfigItem.ETitlePosition.BOTTOM_RIGHT || titlePosition == BeAProAssetConfigItem.ETitlePosition.TOP_RIGHT) {
                    layoutParams.rightMargin = (int) ((1f - remaining) * -50f);
                } else {
                    layoutParams.leftMargin = (int) ((1f - remaining) * -50f);
                }

                _promoTexts.setAlpha(1f * remaining);
                _promoTexts.setLayoutParams(layoutParams);
            }
        };
        fadeAnim.setInterpolator(new DecelerateInterpolator());
        fadeAnim.setDuration(700);
        _promoTexts.startAnimation(fadeAnim);
    }

    /**
     * Mirror of animateHideTexts: the margin shrinks from 50 to 0 while alpha rises from 0 to 1,
     * so at interpolatedTime 0.5 the margin is 25 and alpha 0.5. The cast means the parent of
     * _promoTexts must be a RelativeLayout.
     */
    private void animateTexts(BeAProAssetConfigItem.ETitlePosition titlePosition) {
        final Animation fadeAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _promoTexts.getLayoutParams();
                float remaining = 1f - interpolatedTime;
                if (titlePosition == BeAProAssetConfigItem.ETitlePosition.BOTTOM_RIGHT || titlePosition == BeAProAssetConfigItem.ETitlePosition.TOP_RIGHT) {
                    layoutParams.rightMargin = (int) (remaining * 50f);
                } else {
                    layoutParams.leftMargin = (int) (remaining * 50f);
                }

                _promoTexts.setAlpha(1f * interpolatedTime);
                _promoTexts.setLayoutParams(layoutParams);
            }
        };
        fadeAnim.setInterpolator(new DecelerateInterpolator());
        fadeAnim.setDuration(700);
        _promoTexts.startAnimation(fadeAnim);
    }

    /**
     * -1 means no asset has been shown yet; setupWithAsset updates the item and the index
     * together, and saveState persists only the index.
     */
    private AssetThumbModel _currentAssetItem = null;
    private int _currentAssetIndex = -1;

    /**
     * Does nothing when index is already current. Otherwise it runs in this order: cancel the
     * advance timer, show the spinner, cancel the pending text hide, release the old players, move
     * the selection, prefetch the next asset, lay out the texts and load the main content, then
     * scroll and refresh the thumbnail list.
     */
    private void setupWithAsset(final int index) {
        if (_currentAssetIndex != index) {
            removeCurrentCallback();
            startProgress();
            removeHideTextWaiter();
            _showedForThis = false;
            // Image assets never own a player, so only a video URL is looked up and released.
            if (_currentAssetItem != null) {
                String oldUrl = _currentAssetItem.getAssetConfigItem().getMainAssetUrl();
                My.Device.EFileType oldType = My.Device.getFileType(oldUrl);
                if (oldType != My.Device.EFileType.IMAGE) {
                    stopPlayer(oldUrl, true);
                }
                // So is the player prefetched for the old asset's next one, unless that one is
                // shown now.
                if (_currentAssetIndex + 1 != index && _currentAssetIndex + 1 < _adapter.getItemCount()) {
                    stopPlayer(_adapter.getItem(_currentAssetIndex + 1).getAssetConfigItem().getMainAssetUrl(), true);
                }

                // Clears the old highlight before the new item is marked, so only one thumbnail
                // stays selected.
                _currentAssetItem.setSelected(false);
            }
            AssetThumbModel item = _adapter.getItem(index);
            item.setSelected(true);

            _currentAssetIndex = index;
            _currentAssetItem = item;

            // Prepare the next asset's player in advance
            if (index < _adapter.getItemCount() - 1) {
                AssetThumbModel nextItem = _adapter.getItem(index + 1);
                BeAProAssetConfigItem assetConfigItem = nextItem.getAssetConfigItem();
                String url = assetConfigItem.getMainAssetUrl();
                My.Device.EFileType type = My.Device.getFileType(url);
                // Images are not prefetched, and the last item prefetches nothing because there is
                // no wrap to index 0 here; LOOP_VIDEO assets are prepared as looping sources.
                if (type != My.Device.EFileType.IMAGE) {
                    setupPlayer(url, type == My.Device.EFileType.LOOP_VIDEO);
                }
            }

            // Stops any running show or hide animation, whose applyTransformation would otherwise
            // keep writing margin and alpha over the layout set below.
            _promoTexts.clearAnimation();
            int backgroundColor = ContextHelper.getColor(R.color.asset_text_background);
            int textColor = ContextHelper.getColor(R.color.white);


            BeAProAssetConfigItem assetConfigItem = item.getAssetConfigItem();
            CharSequence title = assetConfigItem.getTitle();
            // Only non-empty text is turned into a spannable with the rounded white-on-background
            // styling.
            if (!StringHelper.isEmpty(title))
                title = SpanRoundedBackgroundReplacer.parseToSpannable(title, textColor, backgroundColor);
            ViewUtils.setTextOrHide(_promoTextTitle, title);

            CharSequence description = assetConfigItem.getDescription();
            if (!StringHelper.isEmpty(description))
                description = SpanRoundedBackgroundReplacer.parseToSpannable(description, textColor, backgroundColor);

            ViewUtils.setTextOrHide(_promoTextDescription, description);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _promoTexts.getLayoutParams();

            // Both margins are reset because the animations leave them at 50 or -50 in one
            // direction.
            layoutParams.leftMargin = layoutParams.rightMargin = 0;

            BeAProAssetConfigItem.ETitlePosition titlePosition = assetConfigItem.getTitlePosition();
            // Each case removes every rule that conflicts with its own before adding them, so
            // rules left from the previous asset's position do not pile up; going from BOTTOM_LEFT
            // to TOP_RIGHT, for example, drops ALIGN_PARENT_BOTTOM and ALIGN_PARENT_START.
            int align = Gravity.RIGHT;
            switch (titlePosition) {
                case TOP_RIGHT:
                    align = Gravity.RIGHT;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    break;
                case TOP_LEFT:
                    align = Gravity.LEFT;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    break;
                case CENTER:
                    align = Gravity.CENTER;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case BOTTOM_LEFT:
                    align = Gravity.LEFT;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    break;
                case BOTTOM_RIGHT:
                    align = Gravity.RIGHT;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    break;
            }


            _promoTextDescription.setGravity(align);
            _promoTextTitle.setGravity(align);
            _promoTexts.setGravity(align);

            layoutParams.leftMargin = 0;
            _promoTexts.setLayoutParams(layoutParams);

            // Texts stay invisible until the reveal animation runs, which happens when the image
            // arrives or the player first reports READY.
            _promoTexts.setAlpha(0f);
            String url = item.getAssetConfigItem().getMainAssetUrl();
            My.Device.EFileType type = My.Device.getFileType(url);
            // For images the texts are revealed from the bitmap callback, so _showedForThis is set
            // immediately and onPlayerStateChanged will not reveal them again.
            if (type == My.Device.EFileType.IMAGE) {
                _exVideoView.setVisibility(GONE);
                _promoImageView.setVisibility(VISIBLE);
                _showedForThis = true;
                getImageBinder().asBitmapInternal(new ImageViewTarget<Bitmap>(_promoImageView) {
                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // Drops a bitmap that arrives after the user has moved on, such as a load
                        // for index 2 finishing after a switch to 3. The advance timer only starts
                        // once the image is on screen; getDuration is in seconds and a zero
                        // duration turns into 3000 ms inside startCounter.
                        if (_currentAssetIndex == index) {
                            stopProgress();
                            _promoImageView.setImageBitmap(resource);
                            long delay = (long) (assetConfigItem.getDuration() * 1000);
                            startCounter(delay);
                            animateTexts(titlePosition);
                            startHideTextWaiter(assetConfigItem.titleDuration());
                        }
                    }
                }, Uri.parse(URLs.getResourcesUrl() + url), ImageBinder.Options.ADS_CONTENT);
            } else {
                // The video view stays INVISIBLE, keeping its place in the layout, until
                // onPlayerStateChanged sees STATE_READY and shows it.
                _promoImageView.setVisibility(GONE);
                _exVideoView.setVisibility(View.INVISIBLE);
                boolean isLoop = type == My.Device.EFileType.LOOP_VIDEO;
                createPlayer(url, isLoop);
                // A video with no positive duration gets no timer and advances only on
                // STATE_ENDED; a looping source keeps repeating the clip, so such an asset in
                // effect stays until another one is chosen.
                if (assetConfigItem.getDuration() > 0) {
                    long delay = (long) (assetConfigItem.getDuration() * 1000);
                    startCounter(delay);
                }
            }

            // Scrolls the selected thumbnail into view and rebinds every row so the old and new
            // selection states are redrawn.
            _assetsList.scrollToPosition(index);
            _adapter.updateRange(0, _adapter.getItemCount(), null);
        }
    }

    /**
     * Stops the player for url and detaches it from the view only if it is the one being shown.
     * With full=false the player remains in the map for reuse; with full=true it is released and
     * removed. A URL with no player is ignored.
     */
    private void stopPlayer(String url, boolean full) {
        SimpleExoPlayer player = _players.get(url);
        if (player != null) {
            player.removeListener(this);
            player.stop(true);
            player.setPlayWhenReady(false);

            if (_exVideoView.getPlayer() == player) {
                _exVideoView.setPlayer(null);
                _exVideoView.setKeepContentOnPlayerReset(false);
            }
            if (full) {
                player.release();
                player.removeListener(this);
                player.clearVideoSurface();
                player.setVideoSurface(null);
                _players.remove(url);
            }
        }
    }

    /**
     * Advances when the timer fires. _currentCallback is cleared first, so onPlayerStateChanged
     * sees no pending timer and the removeCurrentCallback inside setupWithAsset has nothing left
     * to cancel.
     */
    class DelayedCallback implements Runnable {

        @Override
        public void run() {
            _currentCallback = null;
            nextItem();
        }

    }

    /**
     * Non-null while a timed advance is pending; onPlayerStateChanged uses this to decide whether
     * a finished video advances or restarts.
     */
    private DelayedCallback _currentCallback = null;

    private void removeCurrentCallback() {
        if (_currentCallback != null) {
            removeCallbacks(_currentCallback);
            _currentCallback = null;
        }
    }

    /**
     * delay is in milliseconds and is clamped: 0 or less becomes 3000 and anything under 1000
     * becomes 1000, so a 0.4 s duration (400) waits 1000 ms and 5 s waits 5000. Any earlier
     * pending advance is replaced.
     */
    private synchronized void startCounter(long delay) {
        if (delay <= 0)
            delay = 3000l;

        if (delay < 1000)
            delay = 1000;

        removeCurrentCallback();

        _currentCallback = new DelayedCallback();
        postDelayed(_currentCallback, delay);
    }

    /**
     * Splits the given spacing in half for the left and right of every item, in pixels.
     */
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalSpace;

        public HorizontalSpaceItemDecoration(int horizontalSpace) {
            this.horizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = horizontalSpace / 2;
            outRect.right = horizontalSpace / 2;
        }
    }

    /**
     * Returns the existing player for url when there is one, so a prefetched player is reused,
     * already preparing, once its asset becomes current. The player is put into the map before
     * prepare and is left paused. Any exception returns null; createPlayer then attaches nothing,
     * the spinner keeps running and only a positive duration's timer can advance.
     */
    private SimpleExoPlayer setupPlayer(String url, boolean loop) {
        try {
            SimpleExoPlayer exoPlayer = _players.get(url);
            if (exoPlayer != null) {
                return exoPlayer;
            }

            String resourceUrl = URLs.getResourcesUrl() + url;
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            exoPlayer = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "SyncForDJI"));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            Uri usedUri = Uri.parse(resourceUrl);


            MediaSource mainMediaSource = new ProgressiveMediaSource.Factory(getCacheDataSourceFactory()) // DataSource.Factory for cache data
                    .createMediaSource(MediaItem.fromUri(usedUri)); // uri for source

            // LOOP_VIDEO assets repeat the clip; other videos play it once and then reach
            // STATE_ENDED.
            MediaSource mediaSource = loop ? new LoopingMediaSource(mainMediaSource) : mainMediaSource;

            exoPlayer.setPlaybackParameters(new PlaybackParameters(1f, 1f));

            // Prefetched players buffer without playing; createPlayer is what starts playback.
            exoPlayer.setPlayWhenReady(false);
            _players.put(url, exoPlayer);
            exoPlayer.prepare(mediaSource);

            return exoPlayer;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only the player being shown gets this view as its listener, so a prefetched player's state
     * changes are ignored. playWhenReady is set after the listener is added, so a player that was
     * already buffered still reports READY through onPlayerStateChanged and the texts are
     * revealed.
     */
    private void createPlayer(String url, boolean loop) {
        SimpleExoPlayer exoPlayer = setupPlayer(url, loop);
        if (exoPlayer != null) {
            exoPlayer.addListener(this);
            _exVideoView.setPlayer(exoPlayer);
            exoPlayer.setPlayWhenReady(true);
        }
    }


    /**
     * STATE_ENDED with no pending timer advances at once; with a timer pending the video seeks
     * back to the start and replays until the timer fires. STATE_READY hides the spinner, reveals
     * the texts only once per asset and makes the video view visible.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            if (_currentCallback == null) {
                nextItem();
            } else {
                _exVideoView.getPlayer().seekTo(0);
                _exVideoView.getPlayer().getPlayWhenReady();
            }
        } else if (playbackState == Player.STATE_READY) {
            stopProgress();
            if (_currentAssetItem != null && !_showedForThis) {
                _showedForThis = true;
                animateTexts(_currentAssetItem.getAssetConfigItem().getTitlePosition());
                startHideTextWaiter(_currentAssetItem.getAssetConfigItem().titleDuration());
            }
            _exVideoView.setVisibility(VISIBLE);
        }
    }

    private void onLoadComplete() {
    }

    /**
     * Receives the config item of the asset shown when the main area is tapped.
     */
    public interface ICallbacks {
        void didClicked(BeAProAssetConfigItem item);
    }

    /**
     * Serves media through a CacheDataSource over one static SimpleCache in the app cache's
     * "media" folder, falling back to an HTTP-backed upstream. The cache is static because a
     * SimpleCache folder can be held by only one SimpleCache instance at a time.
     */
    static class CacheDataSourceFactory implements DataSource.Factory {

        private final Context context;
        private final long maxCacheSize;
        private final long maxFileSize;

        private final DefaultDataSourceFactory defaultDatasourceFactory;
        static SimpleCache simpleCache;
        private CacheDataSource _cacheDataSource;

        CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
            super();
            this.context = context;
            this.maxCacheSize = maxCacheSize;
            this.maxFileSize = maxFileSize;
            // The user agent is built from the app_name string resource.
            String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            defaultDatasourceFactory = new DefaultDataSourceFactory(this.context,
                    bandwidthMeter,
                    new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
        }

        /**
         * Creates the cache lazily and only once; the maxCacheSize of later callers is ignored.
         * Eviction removes the least recently used content once that limit is exceeded.
         */
        public static synchronized SimpleCache getSimpleCache(Context context, long maxCacheSize) {
            if (simpleCache == null) {
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
                simpleCache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor);
            }
            return simpleCache;
        }

        @Override
        public synchronized DataSource createDataSource() {
            // Each load gets its own data source, as a data source is opened by one loader at a time.
            _cacheDataSource = new CacheDataSource(getSimpleCache(context, maxCacheSize),
                    defaultDatasourceFactory.createDataSource(),
                    new FileDataSource(),
                    new CacheDataSink(simpleCache, maxFileSize),
                    CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
            return _cacheDataSource;
        }
    }
}
