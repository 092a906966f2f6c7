package company.km.syncdji.android.referrals.objects;

/**
 * A link by which another user invited this one.
 */
public class ReferredUrlItem {
    private final String _url;
    private final String _referrer;

    public ReferredUrlItem(String url, String referrer) {
        _url = url;
        _referrer = referrer;
    }

    public String getUrl() {
        return _url;
    }

    public String getReferrer() {
        return _referrer;
    }
}
