package company.km.syncdji.android.help_classes;

import androidx.annotation.Nullable;

/**
 * Identity of this app installation as the analytics know it.
 */
public interface ISyncDjiClient {
    /**
     * The app id (analytics player id), or null while none is known.
     */
    @Nullable
    String getAppId();
}
