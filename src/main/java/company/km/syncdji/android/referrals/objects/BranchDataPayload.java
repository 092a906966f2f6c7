package company.km.syncdji.android.referrals.objects;

import org.json.JSONObject;

/**
 * Data of a clicked Branch link: the app deep link it carries ("deeplink"), the inviting user
 * ("referrer") and the link itself.
 */
public class BranchDataPayload {
    private final JSONObject _params;

    public BranchDataPayload(JSONObject params) {
        _params = params == null ? new JSONObject() : params;
    }

    public boolean isClickedBranchLink() {
        return _params.optBoolean("+clicked_branch_link", false);
    }

    public String getDeeplink() {
        return _params.optString("deeplink", null);
    }

    public String getReferrer() {
        return _params.optString("referrer", null);
    }

    public String getReferringLink() {
        return _params.optString("~referring_link", null);
    }
}
