// Stand-in for the Google Play Billing Library 4.x class of the same name (the store cannot be had here).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * An unset type or list is accepted, the list defaulting to empty; the library's build() throws
 * IllegalArgumentException.
 */
public class SkuDetailsParams {
    private final List<String> _skusList;
    private final String _skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        _skusList = skusList;
        _skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return _skusList;
    }

    public String getSkuType() {
        return _skuType;
    }

    public static class Builder {
        private List<String> _skusList = new ArrayList<>();
        private String _skuType;

        public Builder setSkusList(List<String> skusList) {
            _skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            _skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(_skusList, _skuType);
        }
    }
}
