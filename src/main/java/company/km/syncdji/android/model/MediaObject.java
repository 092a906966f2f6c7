package company.km.syncdji.android.model;

/**
 * One external media file to import into the library.
 */
public class MediaObject {
    public String path;
    public String mimeType;
    public String name;
    /** Date of the media in ms. */
    public long date;

    public MediaObject() {
    }

    @Override
    public String toString() {
        return "MediaObject{path=" + path + ", mimeType=" + mimeType + ", name=" + name + ", date=" + date + "}";
    }
}
