/*
 * Holds a day group header's values: its id, a display time string, a creation date as a long and
 * the location required by IModelMediaItem. All four are set once in the constructor and only read
 * afterwards, and no selection or loading logic lives here.
 */
package company.km.syncdji.android.ui.list_components.media_items;

/**
 * A day group header of a media list.
 */
public class ModelMediaGroup implements IModelMediaItem {
    private final String _groupId;
    private final String _groupTime;
    private final long _creationDate;
    private final int _location;

    public ModelMediaGroup(String groupId, String groupTime, long creationDate, int location) {
        _groupId = groupId;
        _groupTime = groupTime;
        _creationDate = creationDate;
        _location = location;
    }

    @Override
    public String getGroupId() {
        return _groupId;
    }

    @Override
    public int getLocation() {
        return _location;
    }

    public String getGroupTime() {
        return _groupTime;
    }

    public long getCreationDate() {
        return _creationDate;
    }
}
