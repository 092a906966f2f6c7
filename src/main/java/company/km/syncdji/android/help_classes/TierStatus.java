package company.km.syncdji.android.help_classes;

import android.os.Bundle;

import androidx.annotation.Nullable;

import company.km.syncdji.android.remote_configs.EPromoCodeStatus;

/**
 * Result of a promo-code check: the code, its status (OK when it names a valid promo tier), and the
 * arguments for the purchases screen.
 */
public class TierStatus {
    private final String _promoCode;
    private final EPromoCodeStatus _status;
    private final Bundle _arguments;

    public TierStatus(String promoCode, EPromoCodeStatus status, @Nullable Bundle arguments) {
        _promoCode = promoCode;
        _status = status;
        _arguments = arguments;
    }

    public String getPromoCode() {
        return _promoCode;
    }

    public boolean isValid() {
        return _status == EPromoCodeStatus.OK;
    }

    public EPromoCodeStatus getStatus() {
        return _status;
    }

    @Nullable
    public Bundle getArguments() {
        return _arguments;
    }
}
