/*
 * Pairs one carousel config item with a selected flag; the item is fixed at construction, and only
 * the flag changes.
 */
package company.km.syncdji.android.ui.controller.purchases;

import company.km.syncdji.android.model.remote_config.BeAProAssetConfigItem;

/**
 * One entry of the "be a pro" carousel, with its selection.
 */
public class AssetThumbModel {
    private final BeAProAssetConfigItem _assetConfigItem;
    /**
     * False until setSelected is called.
     */
    private boolean _selected;

    public AssetThumbModel(BeAProAssetConfigItem assetConfigItem) {
        _assetConfigItem = assetConfigItem;
    }

    public BeAProAssetConfigItem getAssetConfigItem() {
        return _assetConfigItem;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
