package company.km.syncdji.android.ui.fragment.purchases;

import company.km.syncdji.android.remote_configs.IModelTier;

/**
 * A tier shown on the purchases screen.
 */
public class TierContent {
    private final IModelTier _tier;

    public TierContent(IModelTier tier) {
        _tier = tier;
    }

    public IModelTier getTier() {
        return _tier;
    }
}
