package company.km.syncdji.android.ui.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.BlobsContent;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.ImageBinder;
import company.km.syncdji.android.model.UpdateBlobStatesModel;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;
import company.km.syncdji.android.ui.list_components.media_items.IModelMediaItem;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaGroup;
import company.km.syncdji.android.ui.list_components.media_items.ModelMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A media list of one location (1 library, 6 device), bound to ViewModelSync4Dji: day groups and
 * thumbnails, search and filters, select mode with its actions. A tap opens the gallery, a long
 * press starts select mode. The selection's bottom actions (pick, reject, colour, download,
 * share, styles, delete) go to the view model and the activity's IFragmentDjiLibraryCallback.
 */
abstract class FragmentDjiMediaList extends Fragment implements ViewControllerBottomActions.IViewControllerBottomActionsCallback {
    private static final int SPAN_COUNT = 4;

    private final AdapterMediaItems _adapter = new AdapterMediaItems();
    private RecyclerView _list;
    private TextView _txtEmpty;
    private TextView _txtHidden;
    private TextView _txtSelectedCount;
    private View _pnlSelection;
    private ViewControllerBottomActions _bottomActions;

    /**
     * @return 1 library, 6 device.
     */
    protected abstract int getLocation();

    protected FragmentDjiLibrary.IFragmentDjiLibraryCallback getCallback() {
        return (FragmentDjiLibrary.IFragmentDjiLibraryCallback) requireActivity();
    }

    protected ViewModelSync4Dji getViewModel() {
        return getCallback().getViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dji_media_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int location = getLocation();
        ViewModelSync4Dji model = getViewModel();

        _list = view.findViewById(R.id.lstMedia);
        _txtEmpty = view.findViewById(R.id.txtEmpty);
        _txtHidden = view.findViewById(R.id.txtHiddenByFilter);
        _txtSelectedCount = view.findViewById(R.id.txtSelectedCount);
        _pnlSelection = view.findViewById(R.id.pnlSelection);
        _txtEmpty.setText(location == 1 ? R.string.frag_library_empty : R.string.frag_device_empty);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return _adapter.getItemViewType(position) == AdapterMediaItems.TYPE_GROUP ? SPAN_COUNT : 1;
            }
        });
        _list.setLayoutManager(layoutManager);
        _list.setAdapter(_adapter);
        // Thumbnail fetching pauses while the list flings.
        _list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    getViewModel().suspendPreviewTasks();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getViewModel().resumePreviewTasks();
                }
            }
        });

        ((EditText) view.findViewById(R.id.edtSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewModelSync4Dji model = getViewModel();
                if (model.getCurrentStorage() == getLocation()) {
                    model.filterForLocation(getLocation()).setSearch(s.toString());
                    model.updateFilters(s.toString());
                }
            }
        });
        view.findViewById(R.id.btnFilters).setOnClickListener(v -> getCallback().showFilters(getLocation()));

        view.findViewById(R.id.btnSelectAll).setOnClickListener(v -> {
            getViewModel().selectAll(getLocation());
            refreshSelection();
        });
        _bottomActions = new ViewControllerBottomActions(this, view, this);
        view.findViewById(R.id.btnDownload).setVisibility(location == 6 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnCancelSelection).setOnClickListener(v -> getViewModel().setSelectMode(getLocation(), false));

        (location == 1 ? model.getLibraryBlobs() : model.getDeviceBlobs()).observe(getViewLifecycleOwner(), this::onContent);
        (location == 1 ? model.getLibraryBlobsAttributes() : model.getDeviceBlobsAttributes()).observe(getViewLifecycleOwner(), event -> refreshSelection());
        model.getLiveSelectMode(location).observe(getViewLifecycleOwner(), this::onSelectMode);
    }

    private void onContent(BlobsContent content) {
        List<IModelMediaItem> items = content == null || content.getItems() == null ? new ArrayList<>() : content.getItems();
        _adapter.setItems(items);
        _txtEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        int hidden = getViewModel().getHiddenByFilterItemsCount(getLocation());
        _txtHidden.setVisibility(hidden > 0 ? View.VISIBLE : View.GONE);
        _txtHidden.setText(getString(R.string.frag_hidden_by_filter, hidden));
    }

    private void onSelectMode(Boolean isSelectMode) {
        boolean selecting = isSelectMode != null && isSelectMode;
        _pnlSelection.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // The drawer stays locked while selecting.
        if (requireActivity() instanceof FragmentDjiMain.IFragmentMainCallback) {
            ((FragmentDjiMain.IFragmentMainCallback) requireActivity()).allowNavigationMenu(!selecting);
        }
        refreshSelection();
    }

    private void refreshSelection() {
        _txtSelectedCount.setText(getString(R.string.frag_selected_count, getViewModel().selectedCount()));
        _adapter.notifyDataSetChanged();
        _bottomActions.refresh();
    }

    //region IViewControllerBottomActionsCallback: the actions act on the selection
    @Override
    public void onLikeChanged(int like) {
        getViewModel().setupParameters(getLocation(), new UpdateBlobStatesModel(like, null));
    }

    @Override
    public void onColorChanged(String color) {
        getViewModel().setupParameters(getLocation(), new UpdateBlobStatesModel(null, color));
    }

    @Override
    public String currentColor() {
        List<IMediaBlob> items = getViewModel().getSelectedBlobs(getLocation());
        return items == null || items.isEmpty() ? "" : items.get(0).getTag();
    }

    @Override
    public Integer currentLike() {
        List<IMediaBlob> items = getViewModel().getSelectedBlobs(getLocation());
        return items == null || items.isEmpty() ? 0 : items.get(0).getFlags();
    }

    @Override
    public void onApplyAction(ViewControllerBottomActions.EAction action) {
        onSelectionAction(items -> {
            if (action == ViewControllerBottomActions.EAction.DOWNLOAD) {
                getViewModel().processAction(items, 1, null);
            } else if (action == ViewControllerBottomActions.EAction.DELETE) {
                getCallback().showRemoveFiles(getLocation(), items);
            } else {
                getCallback().shareItems(action, items);
            }
        });
    }

    @Override
    public boolean areLocalStorage() {
        return getLocation() == 1;
    }

    @Override
    public void onFeaturesClicked() {
        getCallback().openStyles();
    }

    @Override
    public ViewControllerBottomActions.EAction defaultAction() {
        return ViewControllerBottomActions.EAction.SHARE;
    }
    //endregion

    private void onSelectionAction(SelectionAction action) {
        List<IMediaBlob> items = getViewModel().getSelectedBlobs(getLocation());
        if (items == null || items.isEmpty()) {
            View view = getView();
            if (view != null) {
                Snackbar.make(view, ContextHelper.getString(R.string.select_one_item), Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
        action.run(items);
    }

    /**
     * Ends select mode; false when it was not on.
     */
    boolean leaveSelectMode() {
        ViewModelSync4Dji model = getViewModel();
        if (!model.isSelectMode(getLocation())) {
            return false;
        }
        model.setSelectMode(getLocation(), false);
        return true;
    }

    /**
     * Scrolls to the item of the blob (back from the gallery).
     */
    void scrollToItem(String blobId) {
        int position = _adapter.indexOf(blobId);
        if (_list != null && position >= 0) {
            _list.scrollToPosition(position);
        }
    }

    private void onItemClick(IModelMediaItem item) {
        ViewModelSync4Dji model = getViewModel();
        if (model.isSelectMode(getLocation())) {
            if (item instanceof ModelMediaItem) {
                model.select((ModelMediaItem) item);
            } else {
                model.select((ModelMediaGroup) item);
            }
            refreshSelection();
        } else if (item instanceof ModelMediaItem) {
            getCallback().showGalleryForItem(getLocation(), ((ModelMediaItem) item).getBlobId());
        }
    }

    private boolean onItemLongClick(IModelMediaItem item) {
        ViewModelSync4Dji model = getViewModel();
        if (model.isSelectMode(getLocation()) || !(item instanceof ModelMediaItem)) {
            return false;
        }
        model.setSelectMode(getLocation(), true);
        model.select((ModelMediaItem) item);
        refreshSelection();
        return true;
    }

    private interface SelectionAction {
        void run(List<IMediaBlob> items);
    }

    private class AdapterMediaItems extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_GROUP = 0;
        static final int TYPE_ITEM = 1;

        private List<IModelMediaItem> _items = new ArrayList<>();

        void setItems(List<IModelMediaItem> items) {
            _items = items;
            notifyDataSetChanged();
        }

        int indexOf(String blobId) {
            for (int i = 0; i < _items.size(); i++) {
                IModelMediaItem item = _items.get(i);
                if (item instanceof ModelMediaItem && ((ModelMediaItem) item).getBlobId().equals(blobId)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return _items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return _items.get(position) instanceof ModelMediaGroup ? TYPE_GROUP : TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_GROUP) {
                return new GroupHolder(inflater.inflate(R.layout.item_media_group, parent, false));
            }
            return new ItemHolder(inflater.inflate(R.layout.item_media_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            IModelMediaItem item = _items.get(position);
            holder.itemView.setOnClickListener(v -> onItemClick(item));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(item));
            if (holder instanceof GroupHolder) {
                ((GroupHolder) holder).bind((ModelMediaGroup) item);
            } else {
                ((ItemHolder) holder).bind((ModelMediaItem) item);
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof ItemHolder) {
                ((ItemHolder) holder).unbind();
            }
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        private final TextView _title;

        GroupHolder(View view) {
            super(view);
            _title = view.findViewById(R.id.txtGroupTitle);
        }

        void bind(ModelMediaGroup group) {
            Boolean selected = getViewModel().isSelectMode(group.getLocation()) ? getViewModel().getSelectedState(group) : null;
            _title.setText(Boolean.TRUE.equals(selected) ? "\u2713 " + group.getGroupTime() : group.getGroupTime());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView _thumb;
        private final TextView _mark;
        private final CheckBox _selected;
        private ModelMediaItem _item;

        ItemHolder(View view) {
            super(view);
            _thumb = view.findViewById(R.id.imgThumb);
            _mark = view.findViewById(R.id.txtMark);
            _selected = view.findViewById(R.id.chkSelected);
        }

        void bind(ModelMediaItem item) {
            boolean isNewItem = _item == null || !_item.getBlobId().equals(item.getBlobId());
            _item = item;
            IMediaBlob blob = item.getBlob();

            StringBuilder mark = new StringBuilder();
            if (blob.isVideo()) mark.append("VIDEO ");
            if (blob.isPano()) mark.append("PANO ");
            if (blob.getFlags() == 2) mark.append("\u2713");
            if (blob.getFlags() == 4) mark.append("\u2717");
            _mark.setText(mark.toString().trim());
            // The colour tag colours the mark; a panorama's mark offers its 3D preview.
            String tag = blob.getTag();
            boolean colored = tag != null && !tag.isEmpty();
            _mark.setBackgroundColor(colored ? Color.parseColor(tag) : _mark.getContext().getColor(R.color.panel_background));
            _mark.setVisibility(mark.length() > 0 || colored ? View.VISIBLE : View.GONE);
            _mark.setOnClickListener(blob.isPano() ? v -> getCallback().processPano(blob) : null);
            _mark.setClickable(blob.isPano());

            boolean selecting = getViewModel().isSelectMode(item.getLocation());
            _selected.setVisibility(selecting ? View.VISIBLE : View.GONE);
            _selected.setChecked(selecting && item.isSelected());

            if (isNewItem) {
                _thumb.setImageDrawable(null);
                File thumbDir = StorageUtil.getThumbDir(_thumb.getContext());
                item.fetchThumbnail(thumb -> _thumb.post(() -> {
                    if (thumb != null && _item == item && isAdded()) {
                        getCallback().getImageBinder().asBitmap(new BitmapImageViewTarget(_thumb), new File(thumbDir, thumb.getName()), ImageBinder.Options.THUMB);
                    }
                }));
            }
        }

        void unbind() {
            if (_item != null) {
                getViewModel().cancelTask(_item.getBlob(), false);
                _item = null;
            }
        }
    }
}
