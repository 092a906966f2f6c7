/*
 * Tracks an export group through three LiveData streams of the activity's view model and turns
 * them into one progress line. Any change to the operation list, to an operation's status or to
 * its progress reruns update, which recomputes the totals from the whole list rather than from the
 * one changed operation. When every operation is completed or canceled, update sets _done and
 * calls finish, which builds the share intent and the toast from the same list and then asks the
 * parent to close the tab. requireArguments throws if the tab was opened without arguments.
 */
package company.km.syncdji.android.ui.fragment.share_dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.blobs.IBlobOperation;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;
import company.km.syncdji.android.ui.fragment.settings.FragmentExportSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The share progress tab ("TabShareProgress" / "TAB_SHARE_PROGRESS") of the export group
 * "GroupId": it follows the group's progress and, when every operation is done, opens the share
 * sheet with the exported files (share, 16) or tells they are in the gallery (32), and closes.
 * Closing it earlier leaves the export running as a task.
 */
public class DialogFragmentShareProgress extends FragmentTabsBase {
    /**
     * Status line, rewritten by each update call.
     */
    private TextView _content;
    /**
     * Latest list from the group's operations LiveData; null until its first value, and update
     * does nothing while it is null or empty.
     */
    private List<IBlobOperation> _operations;
    /**
     * Set once the group has finished, so later status or progress events cannot run finish a
     * second time.
     */
    private boolean _done;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.share);
        _content = view.findViewById(R.id.txtContent);
        _content.setText(R.string.frag_share_progress);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> close());
        // The view model comes from the activity callback, not the parent tab; that callback must
        // implement the export settings callback or this cast throws.
        ViewModelSync4Dji model = ((FragmentExportSettings.IFragmentExportSettingsCallback) getActivityCallback()).getViewModel();
        ViewModelSync4Dji.MediatorsContainer group = model.getBlobsMediatorById(requireArguments().getString("GroupId"));
        // Observers are tied to the view lifecycle, so they stop with the view and are registered
        // again on each onViewCreated.
        group.operations.observe(getViewLifecycleOwner(), operations -> {
            _operations = operations;
            update();
        });
        // Status and progress events carry one operation, but update ignores it and rescans
        // _operations.
        group.lastChangedStatus.observe(getViewLifecycleOwner(), operation -> update());
        group.lastChangedProgress.observe(getViewLifecycleOwner(), operation -> update());
    }

    private void update() {
        if (_done || _operations == null || _operations.isEmpty()) {
            return;
        }
        // done counts completed or canceled operations; percent adds the live progress of active
        // ones, skipping any with no value yet.
        int done = 0;
        int percent = 0;
        for (IBlobOperation operation : _operations) {
            if (operation.isCompleted() || operation.isCanceled()) {
                done++;
            } else if (operation.isActive() && operation.getLiveProgress().getValue() != null) {
                percent += operation.getLiveProgress().getValue();
            }
        }
        int count = _operations.size();
        // The first number is the operation being worked on, capped at count: with 1 of 4 done it
        // shows 2 of 4, with 4 of 4 done it shows 4, not 5. Each finished operation counts as 100,
        // so 4 operations with 1 done and one active at 50 give (100 + 50) / 4 = 37.
        _content.setText(getString(R.string.share_progress_count, Math.min(done + 1, count), count, (done * 100 + percent) / count));
        if (done == count) {
            _done = true;
            finish();
        }
    }

    /**
     * Opens the share sheet with the FileProvider uris of the shared exports.
     */
    private void finish() {
        ArrayList<Uri> uris = new ArrayList<>();
        Set<String> types = new HashSet<>();
        boolean failed = false;
        boolean saved = false;
        // Failed operations only set failed; failed and canceled ones add nothing to the share
        // list or to saved.
        for (IBlobOperation operation : _operations) {
            failed |= operation.isFailed();
            if (operation.isFailed() || operation.isCanceled()) {
                continue;
            }
            // Flag 32 sets saved; flag 16 adds the export file as a content uri, with a MIME type
            // chosen by whether the blob is a video.
            saved |= Functions.anyFlag(operation.getActionType(), 32);
            if (Functions.anyFlag(operation.getActionType(), 16)) {
                uris.add(StorageUtil.uriFromFile(requireContext(), StorageUtil.getExportFile(requireContext(), operation)));
                types.add(operation.getBlob().isVideo() ? "video/*" : "image/*");
            }
        }
        // With nothing to share the chooser is skipped, but the toast and close still follow.
        if (!uris.isEmpty()) {
            // One uri goes as a single stream extra with ACTION_SEND, several as a list with
            // ACTION_SEND_MULTIPLE.
            Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            // Mixed videos and images fall back to the wildcard type.
            send.setType(types.size() == 1 ? types.iterator().next() : "*/*");
            if (uris.size() == 1) {
                send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            // Lets the app picked in the sheet read the content uris.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.share)));
        }
        // A failure wins: if any operation failed, the failure message shows even when others were
        // saved.
        if (saved || failed) {
            Toast.makeText(requireContext(), failed ? R.string.share_failed : R.string.share_saved_to_gallery, Toast.LENGTH_SHORT).show();
        }
        close();
    }

    /**
     * Reached from the back button and from finish; isAdded skips the parent callback once the
     * fragment is no longer attached.
     */
    private void close() {
        if (isAdded()) {
            getParentCallback().onCloseFragment(this, null);
        }
    }

    public interface IFragmentShareProgressParentCallback extends ITabFragmentBaseCallback {
    }
}
