/*
 * Hosts the library and device lists as child fragments in two panels and shows only the one
 * matching the view model's current storage. The radio switch writes the storage back to the view
 * model, turning off the old list's select mode first. The device button's label follows the
 * connection and battery live data. The toolbar buttons and overflow menu forward to the activity
 * callback, and back presses and tab arguments are passed to whichever child list is current.
 */
package company.km.syncdji.android.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.BatteryServiceV2;
import company.km.syncdji.android.dji_service.view_models.DeviceInfo;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.remote_configs.ViewModelRemoteConfig;
import company.km.syncdji.android.ui.controller.tasks.ControllerAnchorTasks;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;

/**
 * The root tab "TabMainMediaLibraries": a toolbar (drawer, library/device switch, tasks, menu)
 * over the library and device lists, one shown at a time as the view model's current storage,
 * and the anchor showing the running tasks.
 */
public class FragmentDjiMain extends FragmentTabsBase {
    /**
     * Child fragment tags, used by getCurrentList to find the lists again after recreation.
     */
    private static final String TAG_LIBRARY = "Library";
    private static final String TAG_DEVICE = "Device";

    private View _pnlLibrary;
    private View _pnlDevice;

    private IFragmentMainCallback getCallback() {
        return (IFragmentMainCallback) getActivityCallback();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dji_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _pnlLibrary = view.findViewById(R.id.pnlLibrary);
        _pnlDevice = view.findViewById(R.id.pnlDevice);

        // Children are added only on a fresh create; after recreation the child fragment manager
        // restores them, and adding them again would stack duplicate lists.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.pnlLibrary, new FragmentDjiLibrary(), TAG_LIBRARY)
                    .add(R.id.pnlDevice, new FragmentDjiDevice(), TAG_DEVICE)
                    .commit();
        }

        RadioGroup storage = view.findViewById(R.id.grpStorage);
        // The view model outlives recreation, so it decides which list shows.
        storage.check(getCallback().getViewModel().getCurrentStorage() == 6 ? R.id.rbDevice : R.id.rbLibrary);
        // The panels are set directly because the check above runs before the listener is attached
        // and so triggers no change.
        showStorage(getCallback().getViewModel().getCurrentStorage());
        // Attached after check so that setting the initial button does not call setStorage; any id
        // other than rbDevice counts as the library (1).
        storage.setOnCheckedChangeListener((group, checkedId) -> setStorage(checkedId == R.id.rbDevice ? 6 : 1));
        // The device switch names the connected drone and its charge.
        ViewModelSync4Dji model = getCallback().getViewModel();
        RadioButton device = view.findViewById(R.id.rbDevice);
        // One observer serves both live data sources, so the label is rebuilt from the current
        // connection info and the latest battery value whenever either changes, and its value
        // argument is ignored. For example, a connected drone named X at 80% shows "X 80%", with
        // no battery value yet it shows "X", and when not connected it shows the frag_device
        // string.
        Observer<Object> showDevice = value -> {
            DeviceInfo info = model.getDeviceInfo();
            BatteryServiceV2.StatusUnit battery = model.getBatteryStatus().getValue();
            device.setText(!info.IsConnected ? getString(R.string.frag_device)
                    : battery == null ? info.Name : info.Name + " " + battery.getChargePercent() + "%");
        };
        model.getLiveConnectionState().observe(getViewLifecycleOwner(), showDevice);
        model.getBatteryStatus().observe(getViewLifecycleOwner(), showDevice);

        view.findViewById(R.id.btnMenu).setOnClickListener(v -> getCallback().openNavigationMenu());
        view.findViewById(R.id.btnTasks).setOnClickListener(v -> getCallback().openTasks());
        view.findViewById(R.id.btnMore).setOnClickListener(this::showMenu);

        // A tap on the anchor opens the tasks screen just as btnTasks does, and the anchor
        // receives each status from getLiveTasksStatus for as long as the view lives.
        ControllerAnchorTasks anchor = new ControllerAnchorTasks(view.findViewById(R.id.anchorTasks), () -> getCallback().openTasks());
        getCallback().getViewModel().getLiveTasksStatus().observe(getViewLifecycleOwner(), anchor::receiveStatus);
    }

    /**
     * The old list's select mode is turned off before switching, so a hidden list never stays in
     * select mode; choosing the same storage only shows the panels again.
     */
    private void setStorage(int location) {
        ViewModelSync4Dji model = getCallback().getViewModel();
        int previous = model.getCurrentStorage();
        if (previous != location) {
            model.setSelectMode(previous, false);
            model.setCurrentStorage(location);
        }
        showStorage(location);
    }

    /**
     * Any location other than 1 or 6 hides both panels.
     */
    private void showStorage(int location) {
        _pnlLibrary.setVisibility(location == 1 ? View.VISIBLE : View.GONE);
        _pnlDevice.setVisibility(location == 6 ? View.VISIBLE : View.GONE);
    }

    private void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        Menu items = menu.getMenu();
        // Each string resource id doubles as its menu item id, so the click handler compares
        // against the same R.string values; the order argument places the items at positions 0 to
        // 3.
        items.add(Menu.NONE, R.string.frag_select, 0, R.string.frag_select);
        items.add(Menu.NONE, R.string.frag_download_picked, 1, R.string.frag_download_picked);
        items.add(Menu.NONE, R.string.frag_remove_rejected, 2, R.string.frag_remove_rejected);
        items.add(Menu.NONE, R.string.frag_tutorial, 3, R.string.frag_tutorial);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.string.frag_select) {
                ViewModelSync4Dji model = getCallback().getViewModel();
                // Select mode starts on the list currently shown.
                model.setSelectMode(model.getCurrentStorage(), true);
            } else if (id == R.string.frag_download_picked) {
                getCallback().downloadPicked();
            } else if (id == R.string.frag_remove_rejected) {
                getCallback().removeRejected();
            } else if (id == R.string.frag_tutorial) {
                getCallback().showTutorial(FragmentTutorial.ETutorialSource.Menu);
            }
            // Every click is reported as handled, whether or not the item was recognised.
            return true;
        });
        menu.show();
    }

    /**
     * Returns null when the child for the current storage has not been added or restored yet.
     */
    private FragmentDjiMediaList getCurrentList() {
        int location = getCallback().getViewModel().getCurrentStorage();
        Fragment list = getChildFragmentManager().findFragmentByTag(location == 6 ? TAG_DEVICE : TAG_LIBRARY);
        return (FragmentDjiMediaList) list;
    }

    /**
     * Back first leaves select mode.
     */
    @Override
    public boolean onBackPressed() {
        // Returns false, leaving back to the host, when there is no list or the list was not in
        // select mode.
        FragmentDjiMediaList list = getCurrentList();
        return list != null && list.leaveSelectMode();
    }

    /**
     * Back from the gallery with "Id": the list scrolls to that item.
     */
    @Override
    public void onTabArguments(@Nullable Bundle args) {
        FragmentDjiMediaList list = getCurrentList();
        // Null args, a missing list or an absent Id leave the scroll position as it is.
        if (args != null && list != null && args.getString("Id") != null) {
            list.scrollToItem(args.getString("Id"));
        }
    }

    /**
     * The activity must implement this interface; getCallback casts to it, and the child lists
     * also call allowNavigationMenu when select mode changes.
     */
    public interface IFragmentMainCallback extends ITabFragmentBaseCallback {
        ViewModelSync4Dji getViewModel();

        ViewModelRemoteConfig getViewModelRemoteConfig();

        void openNavigationMenu();

        void allowNavigationMenu(boolean isAllow);

        void openUrl(String url);

        void removeRejected();

        void downloadPicked();

        void showTutorial(FragmentTutorial.ETutorialSource source);

        void openTasks();
    }
}
