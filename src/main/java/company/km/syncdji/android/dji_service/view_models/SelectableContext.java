package company.km.syncdji.android.dji_service.view_models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import company.km.syncdji.android.dji_module.helpers.Functions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selection state of one storage: select mode (not suspended) and the selected blob ids. The
 * owning ModelStorage feeds it the visible items by group. Thread-safe: it is also called off the
 * main thread (e.g. a trim task callback ends select mode), so values are posted there.
 */
public class SelectableContext {
    private final Functions.IAction _onChanged;
    private final MutableLiveData<Boolean> _liveSelectMode = new MutableLiveData<>(false);
    /** True while every visible item is selected. */
    private final MutableLiveData<Boolean> _liveGroupSelection = new MutableLiveData<>(false);
    /** Visible blob ids by group id, in list order. */
    private Map<String, List<String>> _groups = new LinkedHashMap<>();
    private final Set<String> _selected = new HashSet<>();
    private boolean _suspended = true;

    /**
     * @param onChanged runs after every change of the mode or the selection
     */
    SelectableContext(Functions.IAction onChanged) {
        _onChanged = onChanged;
    }

    public LiveData<Boolean> getLiveSelectMode() {
        return _liveSelectMode;
    }

    public LiveData<Boolean> getLiveGroupSelection() {
        return _liveGroupSelection;
    }

    public synchronized Boolean getSelectedState(String groupId, String blobId) {
        return _selected.contains(blobId);
    }

    /** True when every item of the group is selected. */
    public synchronized Boolean getSelectedState(String groupId) {
        List<String> ids = _groups.get(groupId);
        return ids != null && !ids.isEmpty() && _selected.containsAll(ids);
    }

    public synchronized int selectedCount() {
        return _selected.size();
    }

    public synchronized boolean isSuspended() {
        return _suspended;
    }

    /** true leaves select mode, false enters it; the selection is kept. */
    public void suspend(boolean suspended) {
        synchronized (this) {
            if (_suspended == suspended)
                return;
            _suspended = suspended;
        }
        ModelStorage.setOrPost(_liveSelectMode, !suspended);
        _onChanged.run();
    }

    /**
     * @param notify also post the group selection when it does not change, so its observers
     *               refresh
     */
    public void unselectAll(boolean notify) {
        synchronized (this) {
            _selected.clear();
        }
        changed(notify);
    }

    /** Toggles one item. */
    public void select(String groupId, String blobId) {
        synchronized (this) {
            if (!_selected.remove(blobId))
                _selected.add(blobId);
        }
        changed(true);
    }

    /** Toggles a group: selects all its items, or clears them when all were selected. */
    public void select(String groupId) {
        synchronized (this) {
            List<String> ids = _groups.get(groupId);
            if (ids == null)
                return;
            if (_selected.containsAll(ids))
                _selected.removeAll(ids);
            else
                _selected.addAll(ids);
        }
        changed(true);
    }

    /** Selects every visible item, or clears the selection when all were selected. */
    public void selectAll() {
        synchronized (this) {
            if (isAllSelected())
                _selected.clear();
            else
                for (List<String> ids : _groups.values())
                    _selected.addAll(ids);
        }
        changed(true);
    }

    /** The visible items changed: selected ids no longer visible are dropped. */
    void setItems(Map<String, List<String>> groups) {
        boolean removed;
        synchronized (this) {
            _groups = groups;
            Set<String> visible = new HashSet<>();
            for (List<String> ids : groups.values())
                visible.addAll(ids);
            removed = _selected.retainAll(visible);
        }
        if (removed)
            changed(true);
        else
            updateGroupSelection(false);
    }

    /** The selected ids in list order. */
    synchronized List<String> getSelectedIds() {
        List<String> result = new ArrayList<>(_selected.size());
        for (List<String> ids : _groups.values())
            for (String id : ids)
                if (_selected.contains(id))
                    result.add(id);
        return result;
    }

    private boolean isAllSelected() {
        int count = 0;
        for (List<String> ids : _groups.values())
            count += ids.size();
        return count > 0 && _selected.size() >= count;
    }

    private void changed(boolean notify) {
        updateGroupSelection(notify);
        _onChanged.run();
    }

    /** Posts whether all visible items are selected, when it changed or notify is set. */
    private void updateGroupSelection(boolean notify) {
        boolean all;
        synchronized (this) {
            all = isAllSelected();
        }
        Boolean current = _liveGroupSelection.getValue();
        if (notify || current == null || current != all)
            ModelStorage.setOrPost(_liveGroupSelection, all);
    }
}
