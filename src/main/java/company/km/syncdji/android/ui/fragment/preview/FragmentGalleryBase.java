/*
 * Shows gallery media items one per page in a swipeable pager, with a position counter, an info
 * panel, a bottom action bar and a background-tasks anchor, all driven by a ViewModelGallery
 * scoped to this fragment and built from the host activity's view model. Selecting a page stores
 * its position in the view model and refreshes the title and actions. Content, connection, info
 * and task LiveData observed in onActivityCreated rebuild the pager, close the gallery or update
 * the panels, so they rely on the views bound in onViewCreated. Editors and dialogs open as child
 * tabs by tag, and onCloseFragment decides after a short delay whether to chain to share progress
 * or pop the tab and refresh the current page. Back presses go first to a tooltip, then to an open
 * editor tab, then to the current page, and finally to the base class.
 */
package company.km.syncdji.android.ui.fragment.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.OperationsManager;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.BlobPanoramaModes;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.extensions.OperationsStatus;
import company.km.syncdji.android.dji_service.view_models.IViewModelHyperlapseContext;
import company.km.syncdji.android.dji_service.view_models.IViewModelVideoTrim;
import company.km.syncdji.android.dji_service.view_models.ViewModelGallery;
import company.km.syncdji.android.dji_service.view_models.ViewModelStyles;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.dji_service.view_models.ViewModelVideoTrim;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.help_classes.TooltipUtil;
import company.km.syncdji.android.model.UpdateBlobStatesModel;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.settings.SettingsPreferences;
import company.km.syncdji.android.ui.ViewUtils;
import company.km.syncdji.android.ui.activity.FragmentDjiDeleteFiles;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;
import company.km.syncdji.android.ui.controller.tasks.ControllerAnchorTasks;
import company.km.syncdji.android.ui.dialogs.DialogsUtils;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsQuickMenu;
import company.km.syncdji.android.ui.fragment.base.FragmentSync4Dji;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;
import company.km.syncdji.android.ui.fragment.fragment_adapters.TabFragmentAdapterBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.TabFragmentAdapterGallery;
import company.km.syncdji.android.ui.fragment.hyperlapse.FragmentDjiHyperLapse;
import company.km.syncdji.android.ui.fragment.panorama.FragmentPanoramaPreview;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;
import company.km.syncdji.android.ui.fragment.share_dialog.DialogFragmentShareProgress;
import company.km.syncdji.android.ui.fragment.styles.FragmentDjiStyle;
import company.km.syncdji.android.ui.fragment.styles.FragmentDjiStyleGrid;
import company.km.syncdji.android.ui.fragment.styles.IFragmentDjiStyleCallback;
import company.km.syncdji.android.ui.fragment.trim.FragmentDjiVideoTrim;
import company.km.syncdji.android.ui.fragment.trim.IFragmentDjiVideoTrimCallback;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the callbacks of its pages, bottom bar, task anchor and child tabs, so each of them
 * reports back to this one fragment, which holds the shared gallery view model.
 */
public class FragmentGalleryBase extends FragmentSync4Dji implements FragmentMediaHolder.IFragmentImageHolderCallback, View.OnClickListener, ViewControllerBottomActions.IViewControllerBottomActionsCallback, FragmentExportSettings.IFragmentExportSettingsParentCallback, FragmentDjiDeleteFiles.IFragmentDJIDeleteFilesCallback, DialogFragmentShareProgress.IFragmentShareProgressParentCallback, ControllerAnchorTasks.IControllerAnchorTasksCallback, FragmentPanoramaPreview.IFragmentPanoramaCallback, FragmentDjiHyperLapse.IFragmentDjiHyperlapseCallback, IFragmentDjiStyleCallback, IFragmentDjiVideoTrimCallback {

    /**
     * Tab tags passed to pushTab; onCloseFragment compares a closing tab's tag against them to
     * pick what to refresh.
     */
    public static final String TAB_FRAGMENT_PANORAMA = "TAB_PANO";
    public static final String TAB_EXPORT_SETTINGS = "TAB_EXPORT_SETTINGS";
    public static final String TAB_FRAGMENT_SHARE_PROGRESS = "TAB_SHARE_PROGRESS";
    public static final String TAB_DELETE_FILES = "TAB_DELETE_FILES";
    public static final String TAB_FRAGMENT_HYPERLAPSE = "TAB_HYPER_LAPSE";
    public static final String TAB_FRAGMENT_BLOB_STYLE = "TAB_STYLE";
    public static final String TAB_FRAGMENT_VIDEO_TRIM = "TAB_VIDEO_TRIM";
    /**
     * Key of the nested bundle that holds the controller visibility across recreation.
     */
    private static final String KEY_BUNDLE_STATE = "syncForDji.Gallery";
    /**
     * Stays null until the first non-empty content arrives, and is replaced by a new adapter on
     * every later content update.
     */
    private AdapterImageGallery _adapter;
    private View _btnBack;
    private CheckBox _btnInfo;
    private PhotoViewPager _viewPager;
    private TextView _title;
    private ViewModelGallery _viewModelGallery;
    private View _viewNavigation;
    private View _viewBottomActions;
    private ViewControllerBottomActions _controllerBottomActions;
    private ViewControllerInfo _viewControllerInfo;
    private ControllerAnchorTasks _anchorTasks;
    /**
     * Built lazily on the first onStart and then reused; it is registered in onStart and
     * unregistered in onStop.
     */
    private BroadcastReceiver _broadcastReceiver = null;
    /**
     * Holds the tooltip most recently shown by showTutorials so that a back press can cancel it
     * before anything else.
     */
    private TooltipUtil.TooltipContext _tooltipContext;
    /**
     * Only page selection matters here; scroll callbacks are ignored.
     */
    private ViewPager.OnPageChangeListener _pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Storing the position in the view model lets setupAdapter restore it after a content
            // reload and lets getPopBundle report it.
            ViewModelGallery viewModel = getViewModel();
            if (viewModel != null) {
                viewModel.setCurrentPosition(pos);
            }
            // A newly selected page always shows the navigation and actions again, even if the
            // previous page had hidden them.
            setControllerVisibility(true);
            onRefreshPage(pos);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected TabFragmentAdapterBase createTabAdapter() {
        // Uses the child fragment manager, so the tabs pushed by this class are nested inside this
        // fragment.
        return new TabFragmentAdapterGallery(getChildFragmentManager());
    }

    @Override
    public IFragmentGalleryCallback getActivityCallback() {
        // The host callback must implement IFragmentGalleryCallback, or the cast throws
        // ClassCastException.
        return (IFragmentGalleryCallback) super.getActivityCallback();
    }

    @Override
    public ViewModelGallery getViewModel() {
        return _viewModelGallery;
    }

    @Override
    public ImageBinder getImageBinder() {
        return getActivityCallback().getImageBinder();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_base, container, false);
    }

    @Override
    public void setEnableScroll(boolean isEnable) {
        // Lets a page lock or unlock horizontal swiping in the custom pager.
        _viewPager.setPagingEnabled(isEnable);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IFragmentGalleryCallback activityCallback = getActivityCallback();
        // Scoped to this fragment, so the same instance survives configuration changes; the
        // factory links it to the activity's main view model.
        _viewModelGallery = ViewModelProviders.of(this, new ViewModelGallery.Factory(activityCallback.getViewModel())).get(ViewModelGallery.class);

        _viewPager = view.findViewById(R.id.viewPager);
        _btnBack = view.findViewById(R.id.btnBack);
        _title = view.findViewById(R.id.txtHeader);
        _btnInfo = view.findViewById(R.id.btnInfo);
        _viewControllerInfo = new ViewControllerInfo(view.findViewById(R.id.fileInfoView), _viewModelGallery, getImageBinder());

        _viewNavigation = view.findViewById(R.id.pnlNavigation);
        _viewBottomActions = view.findViewById(R.id.pnlActions);
        _controllerBottomActions = new ViewControllerBottomActions(this, view, this);
        _anchorTasks = new ControllerAnchorTasks(view.findViewById(R.id.anchorTasks), this);

        // Arguments are loaded only on a fresh creation; after recreation the retained view model
        // already holds the position and content.
        if (savedInstanceState == null) {
            loadArgs(_viewModelGallery);
            ViewControllerInfo.ViewInfoState infoVisible = _viewModelGallery.getLiveBlobInfoState().getValue();
            // The info button mirrors the view model's info state, and a null state counts as
            // inactive.
            _btnInfo.setChecked(infoVisible != null && infoVisible.IsActive);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewModelGallery viewModel = getViewModel();
        // Needs the pager and buttons bound in onViewCreated, which runs before this callback.
        initControls(viewModel);

        // An empty list closes the gallery because there is nothing to show, a null value is
        // ignored, and any other list rebuilds the adapter.
        viewModel.getContentLiveData().observe(this, data -> {
            if (data != null) {
                if (data.isEmpty()) {
                    ITabFragmentBaseCallback parentCallback = getParentCallback();
                    if (parentCallback != null) {
                        parentCallback.onCloseFragment(this, null);
                    }
                } else {
                    setupAdapter();
                }
            }
        });

        viewModel.getLiveBlobInfoState().observe(this, s -> _viewControllerInfo.show(s));
        // Task status updates go straight to the anchor controller.
        viewModel.getLiveTasksStatus().observe(this, (status) -> {
            _anchorTasks.receiveStatus(status);
        });

        //Update views state after rotation
        if (savedInstanceState != null) {
            // The saved "Actions" flag defaults to true when it is missing, and it is applied in a
            // posted runnable so it runs after the work already queued on the UI thread.
            Bundle bnd = savedInstanceState.getBundle(KEY_BUNDLE_STATE);
            if (bnd != null) {
                View view = getView();
                if (view != null) {
                    view.post(() -> setControllerVisibility(bnd.getBoolean("Actions", true)));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle bnd = new Bundle();
        // The navigation panel's visibility stands for all controllers, because
        // setControllerVisibility always changes them together.
        bnd.putBoolean("Actions", getControllerVisibility());
        outState.putBundle(KEY_BUNDLE_STATE, bnd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no completion broadcasts are handled while
        // the fragment is stopped.
        if (_broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(ContextHelper.getApplication()).unregisterReceiver(_broadcastReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same receiver object is registered again on every start.
        if (_broadcastReceiver == null) {
            _broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only a COMPLETED operation state triggers a reload, and a broadcast without
                    // a "State" extra is ignored.
                    String state = intent.getStringExtra("State");
                    if (state != null && OperationsStatus.EOperationState.valueOf(state) == OperationsStatus.EOperationState.COMPLETED) {
                        reloadCurrentIfLoadedLocally();
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(ContextHelper.getApplication()).registerReceiver(_broadcastReceiver,
                new IntentFilter(OperationsManager.BROADCAST_COMPLETE_ACTION));
    }

    /**
     * Rebinds the visible page only when it was bound without a local copy but its item now has a
     * local blob, for example after a download finishes.
     */
    private void reloadCurrentIfLoadedLocally() {
        FragmentMediaHolder holder = getCurrentPreviewFragment();

        if (holder != null && !holder.isPreparedWithLocal() && holder.getItem().withLocalBlob()) {
            holder.bindImage();
        }
    }

    /**
     * Returns null until setupAdapter has created an adapter.
     */
    private FragmentMediaHolder getCurrentPreviewFragment() {
        return _adapter == null ? null : _adapter.getCurrentItem();
    }

    /**
     * The "Id" argument selects the starting item; without arguments the view model is not
     * initialised here.
     */
    private void loadArgs(ViewModelGallery model) {
        Bundle args = this.getArguments();

        if (args != null) {
            String startId = args.getString("Id");
            model.init(startId);
        }
    }

    /**
     * The position is read from the view model before setAdapter, so the pager reopens on the item
     * that was current before the content reload.
     */
    private void setupAdapter() {
        int currentPosition = _viewModelGallery.getCurrentPosition();
        _adapter = new AdapterImageGallery(this.getChildFragmentManager(), _viewModelGallery);
        _viewPager.setAdapter(_adapter);
        _viewPager.setCurrentItem(currentPosition);

        // Setting the page the pager is already on raises no onPageSelected, so for position 0 the
        // title and actions are refreshed here directly; other positions are refreshed through the
        // page listener.
        if (currentPosition == 0) {
            onRefreshPage(currentPosition);
        }
    }

    /**
     * Both the bottom actions and the title read the current item, so this runs after every page
     * change.
     */
    private void onRefreshPage(int pos) {
        _controllerBottomActions.refresh();
        setTitle(pos);
    }

    private void initControls(ViewModelGallery model) {
        // Keeps two pages on each side of the current one alive, so nearby pages stay bound while
        // swiping.
        _viewPager.setOffscreenPageLimit(2);
        _viewPager.addOnPageChangeListener(_pageListener);
        _btnBack.setOnClickListener(this);
        _btnInfo.setOnClickListener(this);

        model.getLiveConnectionState().observe(this, connectionState -> {
            if (connectionState == null) {
                return;
            }

            boolean isDeviceConnected = connectionState.isDeviceConnected();

            // Losing the device connection closes the gallery only in device mode; browsing in
            // other modes continues.
            if (false == isDeviceConnected && model.isDeviceMode()) {
                ITabFragmentBaseCallback parentCallback = getParentCallback();
                if (parentCallback != null) {
                    parentCallback.onCloseFragment(this, null);
                }
            }
        });

        // Each blob info update refreshes the info panel and schedules the tutorial tooltips
        // again.
        model.getLiveBlobInfo().observe(this, info -> {
            if (info == null) {
                return;
            }

            _viewControllerInfo.update(info);
            showTutorials();
        });
    }

    /**
     * Assumes the activity callback is the hosting Activity itself.
     */
    private Activity getParentActivity() {
        return (Activity) getActivityCallback();
    }

    private void showTutorials() {
        View view = getView();

        if (view == null) {
            return;
        }

        // After 500 ms the view model and current blob are read again, and the returned tooltip
        // replaces any earlier context, so back cancels only the latest one.
        view.postDelayed(() -> {

            ViewModelGallery viewModel = getViewModel();

            if (viewModel == null) {
                return;
            }

            IMediaBlob blob = viewModel.getBlob();
            _tooltipContext = TooltipUtil.tooltipBlobPreview(getParentActivity(), _controllerBottomActions, viewModel.getDeviceInfo(), blob);
        }, 500);
    }

    @Override
    public IFragmentGalleryCallback getParentCallback() {
        return (IFragmentGalleryCallback) super.getParentCallback();
    }

    @Override
    public void onClick(View view) {

        // Without a parent callback, clicks on either button do nothing.
        ITabFragmentBaseCallback parent = getParentCallback();
        if (parent == null) {
            return;
        }

        if (view.getId() == _btnBack.getId()) {
            // Closing passes the pop bundle, so the parent receives the current position and item
            // id.
            parent.onCloseFragment(this, getPopBundle());
        } else if (_btnInfo.getId() == view.getId()) {
            // The checkbox has already toggled by the time the click arrives; the view model
            // stores the new state and the info panel follows through its observer.
            getViewModel().setInfoState(_btnInfo.isChecked());
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible tooltip consumes the back press before any tab or page sees it.
        if (_tooltipContext != null && _tooltipContext.cancel()) {
            return true;
        }

        FragmentTabsBase currentTab = getCurrentTab();
        // An editor tab gets the back press first, and if it does not consume it the tab is
        // popped; in both cases the gallery reports the press as handled.
        if (currentTab instanceof FragmentPanoramaPreview
                || currentTab instanceof FragmentDjiHyperLapse
                || currentTab instanceof FragmentDjiStyle
                || currentTab instanceof FragmentDjiVideoTrim
        ) {
            if (false == currentTab.onBackPressed()) {
                popTab();
            }
            return true;
        }

        // A page that does not consume back leaves it to the base class, which closes any other
        // child tab (export, share progress, delete).
        if (_adapter != null) {
            // Next the current page may consume back.
            FragmentMediaHolder currentItem = _adapter.getCurrentItem();
            if (currentItem != null && currentItem.onBackPressed()) {
                return true;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public Bundle getPopBundle() {
        // Returns null when there is no current item; otherwise it returns the position and blob
        // id under "Position" and "Id".
        IModelGalleryItem model = getViewModel().getModel();
        if (model != null) {
            int pos = getViewModel().getCurrentPosition();
            String id = model.getBlob().getId();
            Bundle bundle = new Bundle();
            bundle.putInt("Position", pos);
            bundle.putString("Id", id);
            return bundle;
        }

        return null;
    }

    /**
     * Shows a one-based counter: position 2 with 10 items reads "3/10". It does nothing for a
     * negative position or when the pager has no adapter.
     */
    public void setTitle(int pos) {
        if (_title == null || pos < 0) {
            return;
        }

        PagerAdapter adapter = _viewPager.getAdapter();

        if (adapter == null) {
            return;
        }

        int total = adapter.getCount();
        _title.setText((pos + 1) + "/" + total);
    }

    @Override
    public void setControllerVisibility(Fragment fragment, boolean isVisible) {
        FragmentMediaHolder current = getCurrentPreviewFragment();
        if (Objects.equals(fragment, current)) {
            setControllerVisibility(isVisible);
        }
    }

    private void setControllerVisibility(boolean showControl) {
        // INVISIBLE keeps the panels' layout space, so hiding them does not resize the pager.
        int visibility = showControl ? View.VISIBLE : View.INVISIBLE;
        ViewUtils.visibility(_viewNavigation, visibility);
        ViewUtils.visibility(_viewBottomActions, visibility);
        // The task anchor is disabled while the controls are hidden.
        _anchorTasks.setEnabled(showControl);
    }

    @Override
    public boolean getControllerVisibility() {
        // Only the navigation panel is checked, since all controllers change visibility together.
        return _viewNavigation.getVisibility() == View.VISIBLE;
    }

    @Override
    public void toggleControllerVisibility(Fragment fragment) {
        // Goes through the current-page check in the overload above, so only the visible page can
        // toggle.
        setControllerVisibility(fragment, _viewNavigation.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onLikeChanged(int like) {
        // The color is left null, so only the like value is sent to the view model.
        UpdateBlobStatesModel model = new UpdateBlobStatesModel(like, null);
        getViewModel().setupParameters(model);
    }

    @Override
    public void onColorChanged(String color) {
        // The like is left null, so only the color is sent.
        UpdateBlobStatesModel model = new UpdateBlobStatesModel(null, color);
        getViewModel().setupParameters(model);
    }

    @Override
    public String currentColor() {
        IModelGalleryItem model = getViewModel().getModel();
        // Falls back to an empty string when there is no current item.
        return model != null ? model.getBlob().getTag() : "";
    }

    @Override
    public Integer currentLike() {
        IModelGalleryItem model = getViewModel().getModel();
        // Falls back to 0 when there is no current item.
        return model != null ? model.getBlob().getFlags() : 0;
    }

    @Override
    public void onApplyAction(ViewControllerBottomActions.EAction action) {
        ViewModelGallery viewModel = getViewModel();

        // DOWNLOAD becomes SHARE_TO_LIB outside device mode or when the blob is already local; the
        // model is read only in device mode, because of short-circuit evaluation.
        if (action == ViewControllerBottomActions.EAction.DOWNLOAD && (!viewModel.isDeviceMode() || viewModel.getModel().getBlob().isLocal())) {
            action = ViewControllerBottomActions.EAction.SHARE_TO_LIB;
        }

        if (action == ViewControllerBottomActions.EAction.DELETE) {
            // When approval is off, the blob is removed at once and a snackbar is shown for 2000
            // ms; otherwise a confirmation tab opens.
            if (!SettingsPreferences.INSTANCE.getApproveActions()) {
                showSnackBar(ContextHelper.getString(R.string.deleted_snack), 2000);
                viewModel.removeBlob();
                return;
            }

            showDeleteFiles(viewModel.getBlob());
        } else if (action == ViewControllerBottomActions.EAction.DOWNLOAD) {
            viewModel.download();
        } else {
            // Every other action goes through the export path.
            showExportSettings(action);
        }
    }

    @Override
    public boolean areLocalStorage() {
        IModelGalleryItem model = getViewModel().getModel();
        return model != null ? model.getBlob().isLocal() : false;
    }

    @Override
    public void onFeaturesClicked() {
        IModelGalleryItem model = getViewModel().getModel();

        if (null == model) {
            return;
        }

        // Checks run in order: video, then hyperlapse, then raw, then styles. A raw hyperlapse
        // therefore reaches openHyperlapseEditor, which shows a notice instead.
        if (model.isVideo()) {
            openVideoTrim(model);
        } else if (model.isHyperLapse()) {
            openHyperlapseEditor(model);
        } else if (model.isRaw()) {
            getActivityCallback().showAskForFeature(DialogsUtilsQuickMenu.FEATURE_RAW_PRESETS);
        } else {
            openStyles();
        }
    }

    private void openHyperlapseEditor(IModelGalleryItem model) {
        // Raw hyperlapses only show a one-button dialog and push no tab.
        if (model.isRaw()) {
            DialogsUtils.showOneButtonDialog(getContext(), R.string.coming_soon, R.string.raw_hyperlapse_warning, R.string.ok, null);
            return;
        }

        pushTab(TAB_FRAGMENT_HYPERLAPSE);
    }

    private void openStyles() {
        // The style tab receives the current position and the item count.
        Bundle bnd = new Bundle();
        bnd.putInt("Position", getViewModel().getCurrentPosition());
        bnd.putInt("Count", getViewModel().getItemsCount());
        pushTab(TAB_FRAGMENT_BLOB_STYLE, bnd);
    }

    private void openVideoTrim(IModelGalleryItem model) {
        if (!model.isVideo()) {
            return;
        }

        // When trimming is supported, the current page is told before the trim tab is pushed;
        // otherwise a dialog explains why the file cannot be trimmed.
        if (model.getBlob().getVideoInfo().isTrimSupported()) {

            FragmentMediaHolder holder = getCurrentPreviewFragment();

            if (holder != null) {
                holder.onEditorOpening();
            }
            pushTab(TAB_FRAGMENT_VIDEO_TRIM);
        } else {
            DialogsUtils.showOneButtonDialog(getContext(),
                    R.string.trim_file_is_too_small_title,
                    R.string.trim_file_is_too_small_message,
                    R.string.ok, null);
        }
    }

    private void onPanoClicked() {
        pushTab(TAB_FRAGMENT_PANORAMA);
    }

    private void showDeleteFiles(IMediaBlob blob) {
        Bundle bnd = new Bundle();
        // The delete tab always receives a one-item list holding the current blob's id.
        ArrayList<String> ids = Functions.toArrayList(blob.getId());
        bnd.putStringArrayList("Items", ids);
        pushTab(TAB_DELETE_FILES, bnd, TabFragmentAdapterBase.MODE_PUSH);
    }

    private void showExportSettings(ViewControllerBottomActions.EAction action) {
        ViewModelGallery viewModel = getViewModel();

        if (viewModel == null) {
            return;
        }

        // Either the export settings tab opens with the action ordinal and export parameters, or
        // the export starts at once and its result is observed a single time to open share
        // progress.
        if (getViewModel().needShowExportSettings()) {
            Bundle bnd = new Bundle();
            bnd.putInt("Action", action.ordinal());
            viewModel.fillExportParams(bnd);
            pushTab(TAB_EXPORT_SETTINGS, bnd, TabFragmentAdapterBase.MODE_PUSH);
        } else {
            OneTimeLiveData<ProcessResult> result = FragmentExportSettings.exportWithAction(viewModel.getBlob(), action, viewModel);
            if (null != result) {
                result.observeOnce(this, (ProcessResult data) -> {
                    if (null != data) {
                        processShare(data.getGroupId());
                    }
                });
            }
        }
    }

    /**
     * A null group id opens nothing.
     */
    private void processShare(String groupId) {
        if (groupId != null) {
            Bundle bnd = new Bundle();
            bnd.putString("GroupId", groupId);
            pushTab(TAB_FRAGMENT_SHARE_PROGRESS, bnd, TabFragmentAdapterBase.MODE_PUSH);
        }
    }

    @Override
    public void onCloseFragment(FragmentTabsBase fragmentTabsBase, Bundle bundle) {
        View view = getView();
        if (view == null) {
            return;
        }

        // Runs 100 ms later, and uses the tag of the closing tab to choose what happens next.
        view.postDelayed(() -> {
            // When export settings close with a "GroupId", they are replaced by the share progress
            // tab instead of being popped.
            if (FragmentGalleryBase.TAB_EXPORT_SETTINGS.equals(fragmentTabsBase.getTag()) && bundle != null && bundle.getString("GroupId") != null) {
                pushTab(FragmentGalleryBase.TAB_FRAGMENT_SHARE_PROGRESS, bundle, TabFragmentAdapterBase.MODE_REPLACE);
            } else {
                popTab();

                // After the hyperlapse editor, the blob info is reloaded before the page content
                // is refreshed with the returned bundle.
                if (FragmentGalleryBase.TAB_FRAGMENT_HYPERLAPSE.equals(fragmentTabsBase.getTag())) {
                    FragmentMediaHolder holder = getCurrentPreviewFragment();

                    if (holder != null) {
                        ViewModelGallery viewModel = getViewModel();

                        if (viewModel != null) {
                            viewModel.refreshBlobInfo();
                        }
                        holder.onRefreshContent(bundle);
                    }
                    return;
                }

                // After the style editor, both the page content and the bottom actions are
                // refreshed.
                if (FragmentGalleryBase.TAB_FRAGMENT_BLOB_STYLE.equals(fragmentTabsBase.getTag())) {
                    FragmentMediaHolder contentHolder = getCurrentPreviewFragment();

                    if (null != contentHolder) {
                        contentHolder.onRefreshContent(bundle);
                    }
                    _controllerBottomActions.refresh();
                    return;
                }

                // After trimming, only the bottom actions are refreshed.
                if (FragmentGalleryBase.TAB_FRAGMENT_VIDEO_TRIM.equals(fragmentTabsBase.getTag())) {
                    _controllerBottomActions.refresh();
                }
            }
        }, 100);
    }

    @Override
    public void openTasks() {
        getActivityCallback().openTasks();
    }

    @Override
    public ViewControllerBottomActions.EAction defaultAction() {
        // The action last used, as stored in the app preferences.
        return AppPreferences.INSTANCE.getLastProcessingAction();
    }

    @Override
    public IMediaBlob originalBlob() {
        IModelGalleryItem model = getViewModel().getModel();
        return model == null ? null : model.getBlob();
    }

    @Override
    public void tryToOpen(IModelGalleryItem model) {
        // A panorama whose mode allows 3D preview and that has a local copy opens the panorama
        // tab; any other panorama is passed to the parent's processPano.
        if (model.getBlob().isPano()) {
            if (BlobPanoramaModes.allow3DPreview(model.getBlob().getTypeInfo().getPanoramaMode()) && model.getBlob().isLocal()) {
                onPanoClicked();
                return;
            }

            getParentCallback().processPano(model.getBlob());
        } else if (model.getBlob().isHyperLapse()) {
            openHyperlapseEditor(model);
        }
    }

    @Override
    public void sharePano() {
        // Sharing from the panorama view uses the same export path as the SHARE action.
        showExportSettings(ViewControllerBottomActions.EAction.SHARE);
    }

    @Override
    public IViewModelHyperlapseContext getHyperlapseContext() {
        // The gallery view model itself serves as the hyperlapse editor's context.
        return getViewModel();
    }

    @Override
    public ViewModelStyles createStyleViewModel(Fragment fragment) {
        ViewModelGallery viewModel = getViewModel();
        // The style view model is scoped to the style fragment, gets a one-item list holding the
        // current blob, and has its grid flag set only for FragmentDjiStyleGrid.
        return ViewModelProviders.of(fragment, new ViewModelStyles.Factory(viewModel.getMainModel(), Functions.toArrayList(viewModel.getBlob()), fragment instanceof FragmentDjiStyleGrid)).get(ViewModelStyles.class);
    }

    @Override
    public IViewModelVideoTrim createVideoTrimViewModel(Fragment fragmentVideoTrim) {
        ViewModelGallery viewModel = getViewModel();
        // The trim view model is scoped to the trim fragment and gets the current blob.
        return ViewModelProviders.of(fragmentVideoTrim, new ViewModelVideoTrim.Factory(viewModel.getMainModel(), viewModel.getBlob())).get(ViewModelVideoTrim.class);
    }

    @Override
    public boolean useSelectedValue() {
        return true;
    }

    /**
     * The host must implement this interface, because getActivityCallback and getParentCallback
     * cast to it.
     */
    public interface IFragmentGalleryCallback extends ITabFragmentBaseCallback {

        ViewModelSync4Dji getViewModel();

        ImageBinder getImageBinder();

        void showAskForFeature(int feature);

        void openTasks();

        void processPano(IMediaBlob blob);
    }


}
