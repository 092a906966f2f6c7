package company.km.syncdji.android.help_classes;

/**
 * State of the remote-config manager.
 */
public enum EManagerState {
    /** Nothing loaded yet. */
    NONE,
    /** Loading from the server. */
    LOADING,
    /** The cached (possibly stale) config is in use. */
    CACHED,
    /** The config is fresh from the server. */
    ACTUAL,
    /** Loading failed; the cached or default config stays in use. */
    FAILED
}
