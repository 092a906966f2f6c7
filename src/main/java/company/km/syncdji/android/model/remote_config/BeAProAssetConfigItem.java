package company.km.syncdji.android.model.remote_config;

/**
 * One carousel asset: an image or video (by the extension of its relative URL) with its texts.
 */
public class BeAProAssetConfigItem {
    private int SortKey;
    private String MainAssetUrl;
    private String Title;
    private String Description;
    private ETitlePosition TitlePosition;
    private double Duration;
    private double TitleDuration;

    public int getSortKey() {
        return SortKey;
    }

    public String getMainAssetUrl() {
        return MainAssetUrl;
    }

    public CharSequence getTitle() {
        return Title;
    }

    public CharSequence getDescription() {
        return Description;
    }

    /**
     * Never null: CENTER when the document names none.
     */
    public ETitlePosition getTitlePosition() {
        return TitlePosition == null ? ETitlePosition.CENTER : TitlePosition;
    }

    /**
     * Seconds the asset stays; 0 or less for no timer.
     */
    public double getDuration() {
        return Duration;
    }

    /**
     * Seconds before the texts hide; 0 or less for never.
     */
    public double titleDuration() {
        return TitleDuration;
    }

    public enum ETitlePosition {
        TOP_RIGHT,
        TOP_LEFT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
