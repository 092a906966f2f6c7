package company.km.syncdji.android.model.remote_config;

/**
 * One ad of the navigation menu; its deep link opens when it is clicked.
 */
public class MenuAdItem {
    private String Id;
    private String Title;
    private String ImageUrl;
    private String DeepLink;
    private transient boolean _viewed;

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getDeepLink() {
        return DeepLink;
    }

    public boolean isViewed() {
        return _viewed;
    }

    public void setViewed(boolean viewed) {
        _viewed = viewed;
    }
}
