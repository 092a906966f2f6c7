package company.km.syncdji.android.model.remote_config;

/**
 * The preferences document: the versions the update checks compare with this build.
 */
public class Preferences {
    private String SoftUpdateVersion;
    private String ForceUpdateVersion;
    private String MarketVersion;

    public String getSoftUpdateVersion() {
        return SoftUpdateVersion;
    }

    public String getForceUpdateVersion() {
        return ForceUpdateVersion;
    }

    public String getMarketVersion() {
        return MarketVersion;
    }
}
