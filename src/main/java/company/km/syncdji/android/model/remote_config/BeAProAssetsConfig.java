package company.km.syncdji.android.model.remote_config;

import java.util.ArrayList;
import java.util.List;

/**
 * The "be a pro" carousel.
 */
public class BeAProAssetsConfig {
    private ArrayList<BeAProAssetConfigItem> Items;

    /**
     * Mutable: the carousel sorts it in place.
     */
    public List<BeAProAssetConfigItem> getItems() {
        if (Items == null) {
            Items = new ArrayList<>();
        }
        return Items;
    }
}
