package company.km.syncdji.android.ui.fragment.filter;

import company.km.syncdji.android.dji_service.blobs.IMediaBlob;

/**
 * The list filter of one storage: which kinds and marks are shown, and the search text last
 * applied (the storage matches the search itself).
 */
public class ListFilters {
    public boolean ShowPictures = true;
    public boolean ShowVideos = true;
    public boolean OnlyPicked = false;
    public boolean HideRejected = false;
    private String _search;

    public String getSearch() {
        return _search;
    }

    public void setSearch(String search) {
        _search = search;
    }

    /**
     * True when the blob passes the kind and mark filters.
     */
    public boolean isMatch(IMediaBlob blob) {
        if (blob.isVideo() ? !ShowVideos : !ShowPictures) {
            return false;
        }
        if (OnlyPicked && blob.getFlags() != 2) {
            return false;
        }
        return !(HideRejected && blob.getFlags() == 4);
    }
}
