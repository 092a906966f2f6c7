/*
 * Edits the hyperlapse held by the parent's hyperlapse context: the user picks a style, unticks
 * frames to drop and long-presses a frame to make it the start frame. onViewCreated copies the
 * blob's hyperlapse params and loads its entries asynchronously, then posts them to the main
 * thread, where they are sorted by creation date and all ticked. _frames and _names stay
 * index-aligned with the list rows, so a row position reads its frame directly. save turns the
 * ticks and the spinner into either an edit or a trim of the blob, optionally queues the render,
 * then closes the tab.
 */
package company.km.syncdji.android.ui.fragment.hyperlapse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;
import company.km.syncdji.android.dji_service.blobs.IDjiBlobContext;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.blobs.styles.BlobDataStyle;
import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.blobs.timelapse.HyperlapseDataEditor;
import company.km.syncdji.android.dji_service.view_models.IViewModelHyperlapseContext;
import company.km.syncdji.android.image_styles.StylesUtil;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlapse editor tab ("TAB_HYPER_LAPSE") of the gallery's current hyperlapse: its style,
 * which frames stay (the others are trimmed out and, when asked, deleted) and its start frame.
 * Save stores the edit; render also queues the render task (128) once the edit is stored.
 */
public class FragmentDjiHyperLapse extends FragmentTabsBase {
    private IViewModelHyperlapseContext _context;
    /**
     * Frames in row order, oldest first, so row i of the ListView is _frames.get(i).
     */
    private final List<IMediaBlob> _frames = new ArrayList<>();
    /**
     * Row labels backing the adapter; showNames rebuilds them in place so the adapter keeps the
     * same list object.
     */
    private final List<String> _names = new ArrayList<>();
    private BlobDataHyperLapse _data;
    /**
     * Id of the start frame; it begins as the blob's data source id and moves to a frame on each
     * long press.
     */
    private String _startFrame;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hyperlapse, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _context = ((IFragmentDjiHyperlapseCallback) getParentCallback()).getHyperlapseContext();
        final IMediaBlob blob = _context.getBlob();
        _startFrame = blob.getDataSource().getId();
        // edited on a copy, so back leaves the hyperlapse as it was
        _data = GsonUtil.deepCopy(blob.getHyperlapseParams(), HyperlapseDataEditor.TYPE);

        final List<IBlobStyle> styles = StylesUtil.getStyles();
        final List<String> styleNames = Functions.map(styles, IBlobStyle::getId);
        final Spinner spinner = view.findViewById(R.id.spinnerStyle);
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, styleNames));
        final IBlobStyle style = StylesUtil.of(blob.getStyle());
        // Falls back to the first style when the blob's style resolves to null. styleNames follows
        // the order of StylesUtil.getStyles, and save relies on that order to map the selected
        // position back to a style.
        spinner.setSelection(style == null ? 0 : styleNames.indexOf(style.getId()));

        final ListView list = view.findViewById(R.id.lstItems);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, _names);
        list.setAdapter(adapter);
        // Returning true consumes the long press, so it only moves the start frame and does not go
        // on as a tap.
        list.setOnItemLongClickListener((parent, item, position, id) -> {
            _startFrame = _frames.get(position).getId();
            showNames(adapter);
            return true;
        });
        // The callback may run off the main thread; posting to the main looper keeps the list and
        // adapter updates on the UI thread.
        blobContext().getHyperlapseEntries(blob, entries -> new Handler(Looper.getMainLooper()).post(() -> {
            _frames.addAll(entries);
            _frames.sort((a, b) -> Long.compare(a.getCreationDate(), b.getCreationDate()));
            showNames(adapter);
            // Every frame starts checked, so save removes nothing until a row is unticked.
            for (int i = 0; i < _frames.size(); i++)
                list.setItemChecked(i, true);
        }));

        view.findViewById(R.id.btnApply).setOnClickListener(v -> save(false));
        view.findViewById(R.id.btnStart).setOnClickListener(v -> save(true));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentCallback().onCloseFragment(this, null));
    }

    /**
     * Casts the context's blob to DjiBlob to reach its IDjiBlobContext, which loads the entries
     * and stores the edits and trims.
     */
    private IDjiBlobContext blobContext() {
        return ((DjiBlob) _context.getBlob()).getContext();
    }

    private void showNames(ArrayAdapter<String> adapter) {
        _names.clear();
        for (IMediaBlob frame : _frames) {
            // The start frame's label gets a ▶ prefix; for example, with frames a.jpg and b.jpg
            // and b as the start frame, the rows read "a.jpg" and "▶ b.jpg".
            _names.add((frame.getId().equals(_startFrame) ? "▶ " : "") + ((DjiBlob) frame).getEntity().FileName);
        }
        adapter.notifyDataSetChanged();
    }

    private void save(boolean render) {
        final View view = requireView();
        final IMediaBlob blob = _context.getBlob();
        final ListView list = view.findViewById(R.id.lstItems);
        final List<IMediaBlob> removed = new ArrayList<>();
        // Unchecked rows become the frames to remove; with every row checked, removed stays empty
        // and the plain edit path is taken.
        for (int i = 0; i < _frames.size(); i++) {
            if (!list.isItemChecked(i))
                removed.add(_frames.get(i));
        }
        // The selected position maps back through the same getStyles order that filled the
        // spinner.
        final IBlobStyle style = StylesUtil.getStyles().get(((Spinner) view.findViewById(R.id.spinnerStyle)).getSelectedItemPosition());
        // Cleared first so that choosing the none style removes any style the copy had.
        _data.Style = null;
        if (!StylesUtil.isNone(style)) {
            _data.Style = new BlobDataStyle();
            _data.Style.Id = style.getId();
        }
        final HyperlapseDataEditor editor = new HyperlapseDataEditor(_data, _startFrame);
        if (removed.isEmpty()) {
            blobContext().editHyperlapse(blob, editor);
        } else {
            final boolean delete = ((CheckBox) view.findViewById(R.id.chkDelete)).isChecked();
            // The delete checkbox only counts when frames are trimmed. Without it the mode passed
            // is 0; with it, one of two values is chosen by blob.isLocal().
            blobContext().trimHyperlapse(blob, editor, removed, delete ? (blob.isLocal() ? 2 : 4) : 0);
        }
        if (render) {
            // the blob service runs its work in order: this runs once the edit above is stored
            blobContext().getHyperlapseEntries(blob, entries -> _context.getMainModel().processAction(Functions.toArrayList(blob), 128, null));
        }
        // Closes at once with no result, without waiting for the edit or the render request to
        // finish.
        getParentCallback().onCloseFragment(this, null);
    }

    /**
     * The parent callback must implement this interface; onViewCreated casts to it, so any other
     * callback type throws ClassCastException.
     */
    public interface IFragmentDjiHyperlapseCallback extends ITabFragmentBaseCallback {
        IViewModelHyperlapseContext getHyperlapseContext();
    }
}
