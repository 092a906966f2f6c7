/*
 * Wires the main screen's slide-out drawer: the constructor looks up the menu views inside the
 * DrawerLayout, routes each item's click to the callback (most of them after closing the drawer)
 * and reports when the drawer opens and closes. The host pushes state in through setters for
 * purchase status, "Be a pro" visibility, the current tier, referral state and ad items, and each
 * of these only changes texts and visibility. The discount and referral items depend on fields
 * those setters store, so their look follows the latest calls in whatever order they come. open,
 * close, isSlideMenuOpen and setEnabled all act on the start-edge drawer of the same layout.
 */
package company.km.syncdji.android.ui.activity.main;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import company.km.syncdji.android.R;
import company.km.syncdji.android.billing.IPurchaseStatus;
import company.km.syncdji.android.model.remote_config.MenuAdItem;
import company.km.syncdji.android.model.remote_config.Offer;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.referrals.objects.ReferralStatusInfo;
import company.km.syncdji.android.remote_configs.IModelTier;
import company.km.syncdji.android.ui.dialogs.DialogsUtilsPurchases;
import company.km.syncdji.android.ui.fragment.tutorial.FragmentTutorial;

/**
 * The slide menu of the main screen: the drawer of R.id.drawerLayout with its menu items, pro
 * status, offer, referral entries and ad items. Clicks go to the callback.
 */
public class ControllerNavigation {
    /**
     * Five header clicks, all landing within 3000 ms of the first click of the series, trigger
     * onHeaderMultiClickComplete.
     */
    private static final int HEADER_CLICKS = 5;
    private static final long HEADER_CLICKS_WINDOW_MS = 3000;

    private final DrawerLayout _drawer;
    private final IControllerNavigationCallback _callback;
    private final TextView _txtProStatus;
    private final TextView _menuBeAPro;
    private final View _menuDiscount;
    private final View _menuReferrals;
    private final View _menuHiddenSettings;
    private final ViewGroup _adsContainer;

    /**
     * Header click series state; _headerClicks is 0 when no series is running, and
     * _firstHeaderClick is in elapsed-realtime milliseconds.
     */
    private int _headerClicks;
    private long _firstHeaderClick;
    private boolean _referralsActive;
    private ReferralStatusInfo _referralInfo;
    /**
     * Non-null only while the current tier is a promo with a sale; the discount click passes the
     * value held at click time.
     */
    private String _discountTierId;

    public ControllerNavigation(View mainView, IControllerNavigationCallback callback) {
        // The passed view must itself be the DrawerLayout, otherwise this cast throws
        // ClassCastException.
        _drawer = (DrawerLayout) mainView;
        _callback = callback;

        _txtProStatus = mainView.findViewById(R.id.txtNavProStatus);
        _menuBeAPro = mainView.findViewById(R.id.menuBeAPro);
        _menuDiscount = mainView.findViewById(R.id.menuDiscount);
        _menuReferrals = mainView.findViewById(R.id.menuReferrals);
        _menuHiddenSettings = mainView.findViewById(R.id.menuHiddenSettings);
        _adsContainer = mainView.findViewById(R.id.navAdsContainer);

        mainView.findViewById(R.id.navHeader).setOnClickListener(v -> onHeaderClicked());
        _menuBeAPro.setOnClickListener(v -> closeAnd(() -> _callback.openPurchases(DialogsUtilsPurchases.ESource.MENU)));
        _menuDiscount.setOnClickListener(v -> closeAnd(() -> _callback.getDiscount(_discountTierId)));
        _menuReferrals.setOnClickListener(v -> closeAnd(_callback::openReferrals));
        mainView.findViewById(R.id.menuOsmo).setOnClickListener(v -> closeAnd(_callback::openOsmoScreen));
        mainView.findViewById(R.id.menuSettings).setOnClickListener(v -> closeAnd(_callback::openSettings));
        mainView.findViewById(R.id.menuSupport).setOnClickListener(v -> closeAnd(_callback::openSupport));
        mainView.findViewById(R.id.menuTutorial).setOnClickListener(v -> closeAnd(() -> _callback.showTutorial(FragmentTutorial.ETutorialSource.Menu)));
        // Unlike the other items, this one does not close the drawer before calling back.
        _menuHiddenSettings.setOnClickListener(v -> _callback.openHiddenSettings());

        _drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The preference is read at each opening, so a change to it shows the next time
                // the drawer opens.
                _menuHiddenSettings.setVisibility(AppPreferences.INSTANCE.isShowHiddenSettings() ? View.VISIBLE : View.GONE);
                _callback.onNavigationOpened();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                _callback.onNavigationClosed();
            }
        });
        // Shows the free-status text until the host sends a purchase status.
        setProStatus(null);
    }

    private void closeAnd(Runnable action) {
        // The drawer is asked to close before the action runs, so the action starts while the
        // drawer animates shut.
        close();
        action.run();
    }

    /**
     * Several clicks on the header within a short time open the developer pass.
     */
    private void onHeaderClicked() {
        long now = SystemClock.elapsedRealtime();
        // A new series starts on the first click or once more than 3000 ms have passed since the
        // series' first click. With clicks at 0, 1000, 2000, 2500 and 2900 ms, the fifth click
        // reaches HEADER_CLICKS and fires. A click at 3100 ms after a series that began at 0
        // restarts the count at 1.
        if (_headerClicks == 0 || now - _firstHeaderClick > HEADER_CLICKS_WINDOW_MS) {
            _headerClicks = 0;
            _firstHeaderClick = now;
        }
        if (++_headerClicks >= HEADER_CLICKS) {
            // Resetting here makes the next click open a fresh series instead of firing again on
            // every further click.
            _headerClicks = 0;
            _callback.onHeaderMultiClickComplete();
        }
    }

    public void setProStatus(IPurchaseStatus status) {
        // Pro wins over trial; a null status, or one that is neither pro nor trial, shows the free
        // text.
        int text = status != null && status.isPro() ? R.string.nav_status_pro
                : status != null && status.isTrial() ? R.string.nav_status_trial : R.string.nav_status_free;
        _txtProStatus.setText(text);
    }

    /**
     * True while "Be a pro" is offered.
     */
    public void setBeAProStatus(Boolean show) {
        // A null Boolean counts as false and hides the item.
        _menuBeAPro.setVisibility(show != null && show ? View.VISIBLE : View.GONE);
    }

    public void updateReferralsStatus(boolean isActive) {
        _referralsActive = isActive;
        updateReferrals();
    }

    /**
     * The referral info exists once a drone has been connected; inviting needs it.
     */
    public void updateReferralsData(ReferralStatusInfo info) {
        _referralInfo = info;
        updateReferrals();
    }

    private void updateReferrals() {
        // Shown only while both the active flag and the info are present, whichever of the two
        // setters was called last.
        _menuReferrals.setVisibility(_referralsActive && _referralInfo != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the current offer's sale on the "Be a pro" item; a promo offer with a sale also gets
     * the discount item.
     */
    public void setTier(IModelTier tier) {
        // Any sale value above zero counts: a tier with sale value 20 puts its getSaleValueString
        // into the label. Zero, a negative value or a null tier shows the plain label.
        boolean sale = tier != null && tier.getSaleValue() > 0;
        if (sale) {
            _menuBeAPro.setText(_menuBeAPro.getContext().getString(R.string.nav_be_a_pro_sale, tier.getSaleValueString()));
        } else {
            _menuBeAPro.setText(R.string.nav_be_a_pro);
        }
        // Only a PROMO tier with a sale sets the id; every other case clears it, which also hides
        // the discount item.
        _discountTierId = sale && tier.getOfferType() == Offer.EOfferType.PROMO ? tier.getName() : null;
        _menuDiscount.setVisibility(_discountTierId != null ? View.VISIBLE : View.GONE);
    }

    /**
     * One menu row per ad item; a click opens its deep link.
     */
    public void updateAds(List<MenuAdItem> items) {
        // Old rows are removed first, so repeated calls replace the rows instead of adding to
        // them, and null leaves the container empty.
        _adsContainer.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(_adsContainer.getContext());
        for (MenuAdItem item : items) {
            TextView row = (TextView) inflater.inflate(R.layout.item_nav_ad, _adsContainer, false);
            row.setText(item.getTitle());
            // Each listener captures its own item, so a click opens that row's deep link.
            row.setOnClickListener(v -> closeAnd(() -> _callback.openAds(item.getDeepLink())));
            _adsContainer.addView(row);
        }
    }

    public void open() {
        _drawer.openDrawer(GravityCompat.START);
    }

    public void close() {
        _drawer.closeDrawer(GravityCompat.START);
    }

    public boolean isSlideMenuOpen() {
        return _drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * A disabled menu stays closed and cannot be swiped open.
     */
    public void setEnabled(boolean enabled) {
        // LOCK_MODE_UNLOCKED gives back both swipe opening and programmatic opening.
        _drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Implemented by the host screen; every method is called on the main thread, from a click or a
     * drawer event.
     */
    public interface IControllerNavigationCallback {
        void openSettings();

        void openPurchases(DialogsUtilsPurchases.ESource source);

        void openSupport();

        void onHeaderMultiClickComplete();

        void openHiddenSettings();

        void openReferrals();

        void getDiscount(String tierId);

        void openAds(String deepLink);

        void onNavigationOpened();

        void onNavigationClosed();

        void openOsmoScreen();

        void showTutorial(FragmentTutorial.ETutorialSource source);
    }
}
