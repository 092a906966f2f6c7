package company.km.syncdji.android.billing;

import java.util.List;

/**
 * Answer of a product details query. Methods are chosen: the first commit only passes it through.
 */
public interface ISKUPurchaseModuleDetailsListener {
    void onDetailsLoaded(List<SkuDetailsModel> details);

    void onDetailsFailed(int responseCode);
}
