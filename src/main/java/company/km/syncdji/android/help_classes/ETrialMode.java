package company.km.syncdji.android.help_classes;

/**
 * How the free trial is offered.
 */
public enum ETrialMode {
    /** The trial dialog is offered automatically. */
    AUTO,
    /** The trial is offered only on request. */
    BY_INVOKE
}
