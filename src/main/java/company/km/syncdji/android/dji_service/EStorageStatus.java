package company.km.syncdji.android.dji_service;

/**
 * State of a storage listing.
 */
public enum EStorageStatus {
    OK,
    NOT_FOUND
}
