/*
 * Runs exports for gallery actions and offers a tab for editing the export settings first. The
 * static exportWithAction maps an action to a mode and queues the export at once, with settings
 * read from ExportSettingsPreferences. The tab builds its spinners and watermark button in code
 * inside the simple tab layout, each spinner preselected from the saved preference by enum
 * ordinal. apply writes the chosen positions back by the same ordinals, rebuilds the settings from
 * the preferences, queues the export with the Items strings, and closes when the result arrives.
 * Each resource array must therefore list its enum's values in the same order.
 */
package company.km.syncdji.android.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import company.km.syncdji.android.R;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.ProcessResult;
import company.km.syncdji.android.dji_service.blobs.IMediaBlob;
import company.km.syncdji.android.dji_service.storage.StorageUtil;
import company.km.syncdji.android.dji_service.view_models.ViewModelGallery;
import company.km.syncdji.android.dji_service.view_models.ViewModelSync4Dji;
import company.km.syncdji.android.help_classes.MediaConfigsHolder;
import company.km.syncdji.android.help_classes.OneTimeLiveData;
import company.km.syncdji.android.model.ProcessExportSettingsModel;
import company.km.syncdji.android.preference.settings.ExportSettingsPreferences;
import company.km.syncdji.android.ui.controller.bottom_panel.ViewControllerBottomActions;
import company.km.syncdji.android.ui.fragment.base.FragmentTabsBase;
import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The export settings tab ("TabExportSettings" / "TAB_EXPORT_SETTINGS"): the saved export settings
 * to change; apply saves them, exports the "Items" with them for the "Action" (an EAction ordinal)
 * and closes with the group's "GroupId", which chains into the share progress tab.
 */
public class FragmentExportSettings extends FragmentTabsBase {

    /**
     * Exports at once with the saved export settings.
     *
     * @return the result of the queued export, or null when the action exports nothing.
     */
    public static OneTimeLiveData<ProcessResult> exportWithAction(List<IMediaBlob> items, ViewControllerBottomActions.EAction action, ViewModelSync4Dji vm) {
        // SHARE gives 16 and is queued; an action other than share, save to gallery or share to
        // library gives 0 and returns null without touching the view model.
        int mode = modeForAction(action);
        return mode == 0 ? null : vm.processAction(items, mode, createSettings());
    }

    public static OneTimeLiveData<ProcessResult> exportWithAction(IMediaBlob blob, ViewControllerBottomActions.EAction action, ViewModelGallery ctx) {
        // Wraps the single blob in a list and sends it through the gallery's main model.
        return exportWithAction(Functions.toArrayList(blob), action, ctx.getMainModel());
    }

    /**
     * Share 16, save to the phone's gallery 32; flag 8 (export) is added by the view model.
     */
    private static int modeForAction(ViewControllerBottomActions.EAction action) {
        // SAVE_TO_GALLERY and SHARE_TO_LIB fall through to the same mode, 32.
        switch (action) {
            case SHARE:
                return 16;
            case SAVE_TO_GALLERY:
            case SHARE_TO_LIB:
                return 32;
            default:
                return 0;
        }
    }

    /**
     * Reads the preferences when called, so apply must save the user's choices before calling this
     * for them to take effect.
     */
    private static ProcessExportSettingsModel createSettings() {
        ExportSettingsPreferences preferences = ExportSettingsPreferences.INSTANCE;
        ProcessExportSettingsModel settings = new ProcessExportSettingsModel();
        settings.Resolution = preferences.getResolution();
        settings.WatermarkSettings.WatermarkPosition = preferences.getWatermarkPosition();
        settings.WatermarkSettings.PanoWatermarkPosition = preferences.getPanoWatermarkPosition();
        settings.WatermarkSettings.WatermarkPath = preferences.getWatermarkPath();
        return settings;
    }

    /**
     * The activity callback must implement IFragmentExportSettingsCallback.
     */
    private ViewModelSync4Dji getViewModel() {
        return ((IFragmentExportSettingsCallback) getActivityCallback()).getViewModel();
    }

    /**
     * Imports the picked image as the custom watermark (StorageUtil.addCustomWatermark).
     */
    private final ActivityResultLauncher<String> _pickWatermark = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        // A null uri means the picker was cancelled, and the settings stay as they were.
        if (uri != null) {
            // The import always targets the same file name.
            File file = StorageUtil.getWatermarksFile(requireContext(), "custom_watermark");
            // The path is saved only when the import succeeds, but the button label is refreshed
            // either way.
            if (StorageUtil.addCustomWatermark(requireContext(), uri, file))
                ExportSettingsPreferences.INSTANCE.saveWatermarkPath(file.getPath());
            showWatermarkImage();
        }
    });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A generic tab layout; onViewCreated adds the settings controls to it.
        return inflater.inflate(R.layout.fragment_simple_tab, container, false);
    }

    /**
     * Shows the saved settings under the title: the picture settings only when not every item is
     * a 360 panorama, the nadir watermark only when one is, and the watermark image button.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the tab was opened without arguments.
        Bundle args = requireArguments();
        ExportSettingsPreferences preferences = ExportSettingsPreferences.INSTANCE;
        ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.frag_export_settings);
        ((TextView) view.findViewById(R.id.txtContent)).setText(getString(R.string.frag_export_items, args.getInt("Count")));
        // Picture settings are hidden when every item is a 360 panorama.
        int pictures = args.getBoolean("Only360Pano") ? View.GONE : View.VISIBLE;
        // Each row holds a view id, an entries array, the initial selection and a visibility. For
        // example, a saved resolution with ordinal 2 preselects the third entry.
        int[][] spinners = {
                {R.id.spnResolution, R.array.export_resolutions, preferences.getResolution().ordinal(), pictures},
                {R.id.spnWatermark, R.array.export_watermark_positions, preferences.getWatermarkPosition().ordinal(), pictures},
                {R.id.spnPanoWatermark, R.array.export_pano_watermark_positions, preferences.getPanoWatermarkPosition().ordinal(), args.getBoolean("Have360Pano") ? View.VISIBLE : View.GONE}};
        // Each spinner is inserted at i + 1, after the layout's first child, in array order.
        for (int i = 0; i < spinners.length; i++) {
            // Spinners are built in code and given fixed resource ids so selected() can find them
            // later. Hidden spinners still exist, so apply can read all three.
            Spinner spinner = new Spinner(requireContext());
            spinner.setId(spinners[i][0]);
            spinner.setAdapter(ArrayAdapter.createFromResource(requireContext(), spinners[i][1], android.R.layout.simple_spinner_dropdown_item));
            spinner.setSelection(spinners[i][2]);
            spinner.setVisibility(spinners[i][3]);
            ((ViewGroup) view).addView(spinner, i + 1);
        }
        // The watermark button goes directly after the spinners.
        Button image = new Button(requireContext());
        image.setId(R.id.btnWatermarkImage);
        ((ViewGroup) view).addView(image, spinners.length + 1);
        showWatermarkImage();
        // With no path saved, a tap picks an image; with a path saved, a tap clears it. Each tap
        // switches to the other state.
        image.setOnClickListener(v -> {
            if (preferences.getWatermarkPath() == null) {
                _pickWatermark.launch("image/*");
            } else {
                preferences.saveWatermarkPath(null);
                showWatermarkImage();
            }
        });
        Button apply = view.findViewById(R.id.btnApply);
        apply.setVisibility(View.VISIBLE);
        apply.setText(R.string.frag_apply);
        apply.setOnClickListener(v -> apply());
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentCallback().onCloseFragment(this, null));
    }

    /**
     * Reads a spinner by id from the current view, which must exist.
     */
    private int selected(int id) {
        return ((Spinner) requireView().findViewById(id)).getSelectedItemPosition();
    }

    /**
     * Labels the button for what a tap would do: custom when no path is saved, default when one
     * is.
     */
    private void showWatermarkImage() {
        ((Button) requireView().findViewById(R.id.btnWatermarkImage)).setText(ExportSettingsPreferences.INSTANCE.getWatermarkPath() == null
                ? R.string.export_watermark_custom : R.string.export_watermark_default);
    }

    /**
     * Saves the chosen settings, exports the items with them and closes with the group's id.
     */
    private void apply() {
        Bundle args = requireArguments();
        ExportSettingsPreferences preferences = ExportSettingsPreferences.INSTANCE;
        // The selected positions index straight into the enums, which works only while each array
        // lists its enum's values in order.
        preferences.saveResolution(MediaConfigsHolder.EPictureResolution.values()[selected(R.id.spnResolution)]);
        preferences.saveWatermarkPosition(MediaConfigsHolder.EWatermarkPosition.values()[selected(R.id.spnWatermark)]);
        preferences.savePanoWatermarkPosition(MediaConfigsHolder.EPanoWatermarkPosition.values()[selected(R.id.spnPanoWatermark)]);
        // Action is stored as an EAction ordinal.
        ViewControllerBottomActions.EAction action = ViewControllerBottomActions.EAction.values()[args.getInt("Action")];
        ArrayList<String> items = args.getStringArrayList("Items");
        int mode = modeForAction(action);
        // With no export mode or no Items, the tab closes at once without a result.
        OneTimeLiveData<ProcessResult> result = mode == 0 || items == null ? null : getViewModel().processAction(mode, createSettings(), items);
        if (result == null) {
            getParentCallback().onCloseFragment(this, null);
            return;
        }
        // Closes the tab once, with the group's id, or with a null id when the result carries no
        // data.
        result.observeOnce(this, data -> {
            Bundle bundle = new Bundle();
            bundle.putString("GroupId", data == null ? null : data.getGroupId());
            getParentCallback().onCloseFragment(this, bundle);
        });
    }

    public interface IFragmentExportSettingsCallback extends ITabFragmentBaseCallback {
        ViewModelSync4Dji getViewModel();
    }

    public interface IFragmentExportSettingsParentCallback extends ITabFragmentBaseCallback {
    }
}
