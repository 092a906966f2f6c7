// Stand-in for the Branch Android SDK class io.branch.referral.Branch (its attribution server
// cannot be had). A link of a Branch domain (host ending in "app.link") counts as a clicked Branch
// link, and its query parameters stand for the link data the server would return; a session
// reports the same link only once. Answers arrive on the main looper.
package io.branch.referral;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch _instance;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private Uri _lastLink;
    private String _identity;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (_instance == null) {
            _instance = new Branch();
        }
        return _instance;
    }

    public static synchronized Branch getInstance() {
        return _instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data) {
        JSONObject params = new JSONObject();
        try {
            boolean clicked = data != null && data.getHost() != null && data.getHost().endsWith("app.link") && !data.equals(_lastLink);
            params.put("+clicked_branch_link", clicked);
            if (clicked) {
                _lastLink = data;
                params.put("~referring_link", data.toString());
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            _handler.post(() -> callback.onInitFinished(null, new BranchError(e.getMessage())));
            return false;
        }
        _handler.post(() -> callback.onInitFinished(params, null));
        return true;
    }

    public void setIdentity(String userId) {
        _identity = userId;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
