// Stand-in for the Branch Android SDK class io.branch.referral.BranchError.
package io.branch.referral;

public class BranchError {
    private final String _message;

    BranchError(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }
}
