package company.km.syncdji.android.model;

import androidx.annotation.Nullable;

/**
 * A pick/reject and colour change for blobs; a null value leaves that attribute unchanged.
 */
public class UpdateBlobStatesModel {
    /** The pick state flags (2 = picked, 4 = rejected, 0 = none), or null. */
    @Nullable
    public final Integer Like;
    /** The colour label, or null. */
    @Nullable
    public final String Color;

    public UpdateBlobStatesModel(@Nullable Integer like, @Nullable String color) {
        Like = like;
        Color = color;
    }

    @Nullable
    public Integer getLike() {
        return Like;
    }

    @Nullable
    public String getColor() {
        return Color;
    }
}
