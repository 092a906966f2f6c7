/*
 * Wraps each config item in an AssetThumbModel at construction and binds those models to
 * AssetThumbView rows, handing every row the same callback. The item list is never changed after
 * construction; callers refresh rows through updateRange rather than by replacing items.
 */
package company.km.syncdji.android.ui.list_adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import company.km.syncdji.android.R;
import company.km.syncdji.android.model.remote_config.BeAProAssetConfigItem;
import company.km.syncdji.android.ui.controller.purchases.AssetThumbModel;
import company.km.syncdji.android.ui.controller.purchases.AssetThumbView;

/**
 * The thumbnails of the "be a pro" carousel. The models are built once, so getItem returns the
 * same instance each time and keeps its selection.
 */
public class AdapterBeaproThumbs extends RecyclerView.Adapter<AdapterBeaproThumbs.ThumbHolder> {
    private final List<AssetThumbModel> _items = new ArrayList<>();
    private final AssetThumbView.IThumbCallback _callback;

    /**
     * Models keep the config order; an empty list gives an empty carousel.
     */
    public AdapterBeaproThumbs(List<BeAProAssetConfigItem> items, AssetThumbView.IThumbCallback callback) {
        for (BeAProAssetConfigItem item : items) {
            _items.add(new AssetThumbModel(item));
        }
        _callback = callback;
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout's root must be an AssetThumbView, or this cast throws.
        return new ThumbHolder((AssetThumbView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beapro_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        ((AssetThumbView) holder.itemView).bind(_items.get(position), _callback);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    public AssetThumbModel getItem(int position) {
        return _items.get(position);
    }

    /**
     * The payload goes to RecyclerView, but since only the two-argument onBindViewHolder is
     * overridden, a payload update still rebinds the whole row.
     */
    public void updateRange(int start, int count, Object payload) {
        notifyItemRangeChanged(start, count, payload);
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(AssetThumbView view) {
            super(view);
        }
    }
}
