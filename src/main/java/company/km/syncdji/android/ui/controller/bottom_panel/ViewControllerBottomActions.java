package company.km.syncdji.android.ui.controller.bottom_panel;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import company.km.syncdji.android.R;

/**
 * The bottom action bar of a preview: pick, reject, colour tag, download, share (the last used
 * export action), edit (features) and delete. Finds its buttons inside root.
 */
public class ViewControllerBottomActions {
    private static final int FLAG_PICKED = 2;
    private static final int FLAG_REJECTED = 4;
    /** Colour tags offered by the colour button; "" clears the tag. */
    private static final String[] COLORS = {"", "red", "yellow", "green", "blue", "purple"};

    /**
     * The ordinal travels as the "Action" argument, so the order is a contract.
     */
    public enum EAction {
        DOWNLOAD,
        SHARE,
        SAVE_TO_GALLERY,
        SHARE_TO_LIB,
        DELETE,
    }

    private final Fragment _owner;
    private final IViewControllerBottomActionsCallback _callback;
    private final View _btnLike;
    private final View _btnReject;

    public ViewControllerBottomActions(Fragment owner, View root, IViewControllerBottomActionsCallback callback) {
        _owner = owner;
        _callback = callback;
        _btnLike = root.findViewById(R.id.btnLike);
        _btnReject = root.findViewById(R.id.btnReject);

        _btnLike.setOnClickListener(v -> toggleFlag(FLAG_PICKED));
        _btnReject.setOnClickListener(v -> toggleFlag(FLAG_REJECTED));
        root.findViewById(R.id.btnColor).setOnClickListener(v -> chooseColor());
        root.findViewById(R.id.btnDownload).setOnClickListener(v -> _callback.onApplyAction(EAction.DOWNLOAD));
        root.findViewById(R.id.btnShare).setOnClickListener(v -> _callback.onApplyAction(_callback.defaultAction()));
        root.findViewById(R.id.btnEdit).setOnClickListener(v -> _callback.onFeaturesClicked());
        root.findViewById(R.id.btnDelete).setOnClickListener(v -> _callback.onApplyAction(EAction.DELETE));
    }

    /**
     * Pick and reject exclude each other: setting one clears the other; a second click clears it.
     */
    private void toggleFlag(int flag) {
        Integer like = _callback.currentLike();
        boolean isSet = like != null && (like & flag) != 0;
        _callback.onLikeChanged(isSet ? 0 : flag);
        // The blob is saved in the background: the bar shows the new value at once.
        show(isSet ? 0 : flag);
    }

    private void chooseColor() {
        new AlertDialog.Builder(_owner.requireContext())
                .setTitle(R.string.color)
                .setItems(R.array.bottom_actions_colors, (dialog, which) -> {
                    _callback.onColorChanged(COLORS[which]);
                    refresh();
                })
                .show();
    }

    public void refresh() {
        show(_callback.currentLike());
    }

    private void show(Integer like) {
        _btnLike.setSelected(like != null && (like & FLAG_PICKED) != 0);
        _btnReject.setSelected(like != null && (like & FLAG_REJECTED) != 0);
    }

    public interface IViewControllerBottomActionsCallback {
        void onLikeChanged(int like);

        void onColorChanged(String color);

        String currentColor();

        Integer currentLike();

        void onApplyAction(EAction action);

        boolean areLocalStorage();

        void onFeaturesClicked();

        EAction defaultAction();
    }
}
