package company.km.syncdji.android.help_classes;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Result of a promo-code check: the code, whether it names a valid promo tier, and the
 * arguments for the purchases screen.
 */
public class TierStatus {
    private final String _promoCode;
    private final boolean _isValid;
    private final Bundle _arguments;

    public TierStatus(String promoCode, boolean isValid, @Nullable Bundle arguments) {
        _promoCode = promoCode;
        _isValid = isValid;
        _arguments = arguments;
    }

    public String getPromoCode() {
        return _promoCode;
    }

    public boolean isValid() {
        return _isValid;
    }

    @Nullable
    public Bundle getArguments() {
        return _arguments;
    }
}
