package company.km.syncdji.android.ui.list_components.media_items;

/**
 * An element of a media list: a day group header or a media item.
 */
public interface IModelMediaItem {
    String getGroupId();

    /**
     * @return 1 library, 6 device.
     */
    int getLocation();
}
