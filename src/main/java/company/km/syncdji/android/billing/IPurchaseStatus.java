package company.km.syncdji.android.billing;

public interface IPurchaseStatus {
    boolean isPro();

    boolean isTrial();

    boolean isTrialExpired();

    int getAnalyticsAllTime();

    int getAnalyticsCurrent();

    int getState();
}
