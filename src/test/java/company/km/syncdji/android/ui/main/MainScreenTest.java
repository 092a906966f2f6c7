/*
 * Drives the real main activity under Robolectric, puts library items in through the hidden
 * settings' view model, and checks the tab stack, the library list's rows, selection, pick and
 * reject marks, colours, filters, deletion, the navigation drawer and back handling. Each test
 * calls start() first, because every helper finds its views through the controller that start()
 * sets. Helpers read only views inside the library panel, click by id, and advance the paused main
 * looper with pass(). waitFor polls both real time and the looper for work that finishes on
 * background threads. setUp clears two static singletons so snackbars and broadcast receivers from
 * one test cannot reach the next.
 */
package company.km.syncdji.android.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import company.km.syncdji.android.R;
import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.Sync4DjiRepository;
import company.km.syncdji.android.help_classes.ViewModelSettingsHidden;
import company.km.syncdji.android.model.MediaObject;
import company.km.syncdji.android.ui.activity.main.MainActivity;
import company.km.syncdji.android.ui.activity.settings.ActivityHiddenSettings;
import company.km.syncdji.android.ui.activity.settings.ActivitySync4DjiSettings;
import company.km.syncdji.android.ui.fragment.filter.ListFilters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static company.km.syncdji.android.ui.activity.main.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen through the real MainActivity, with library items imported as the hidden
 * settings' "add custom media" does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** 2024-05-01 12:00 UTC: the same day in any time zone from UTC-11 to UTC+11. */
    private static final long DAY1 = 1714564800000L;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86 400 000); subtracting it from DAY1 puts an
     * item into the previous day's group.
     */
    private static final long DAY = 86_400_000L;

    /**
     * The test application context; files for imported items are written to its cache directory,
     * and preferences are edited through it.
     */
    private final Context _app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); recreate() swaps the activity that get() returns, so helpers always fetch
     * the activity anew instead of keeping the first one.
     */
    private ActivityController<MainActivity> _controller;

    @Before
    public void setUp() throws Exception {
        // Material's snackbar manager is static, one per JVM: each test starts with none, and
        // with no local broadcast receivers that earlier tests' activities left registered.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        // The snackbar manager field is private and static, so it is opened by reflection and set
        // with a null target.
        manager.setAccessible(true);
        manager.set(null, null);
        // LocalBroadcastManager keeps its single instance in a private static field; clearing it
        // drops every registration made by activities of earlier tests.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /**
     * setup() runs the launcher intent through create, start and resume, then 200 ms of looper
     * time lets posted start-up work settle before the live activity is returned.
     */
    private MainActivity start() {
        _controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        pass(200);
        return _controller.get();
    }

    /**
     * Robolectric's paused main looper runs posted and delayed tasks only when advanced; idleFor
     * moves its clock forward by ms and runs every task due in that span.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each of up to 250 rounds sleeps 20 ms of real time so background threads can finish, then
     * advances the looper 20 ms so their posted results reach the views, about five seconds in
     * all; the last assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            pass(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Imports files named like "a.jpg" or "b.mp4", dated dates[i]. */
    private void addToLibrary(String names, long... dates) throws Exception {
        List<MediaObject> media = new ArrayList<>();
        // Names are split on single spaces, so "a.jpg b.mp4" gives two items; dates needs at least
        // as many values as names, or dates[i] throws.
        String[] list = names.split(" ");
        for (int i = 0; i < list.length; i++) {
            File file = new File(_app.getCacheDir(), list[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file holds its own name's bytes, so no imported file is empty.
                out.write(list[i].getBytes());
            }
            MediaObject item = new MediaObject();
            item.path = file.getPath();
            item.name = list[i];
            // Only a ".mp4" ending makes a video; every other name is stored as a JPEG image.
            item.mimeType = list[i].endsWith(".mp4") ? "video/mp4" : "image/jpeg";
            item.date = dates[i];
            media.add(item);
        }
        new ViewModelSettingsHidden().addCustomMedia(media);
        // The import finishes off the main thread, so the wait ends once the list shows one item
        // row per name given.
        waitFor(() -> items().size() == list.length);
    }

    private RecyclerView list() {
        // The library and device panels each hold their own views, so the list is looked up inside
        // pnlLibrary.
        return _controller.get().findViewById(R.id.pnlLibrary).findViewById(R.id.lstMedia);
    }

    /** The texts of the library list's rows: group titles and item marks. */
    private List<String> rows() {
        // Letting 50 ms pass first lays out pending adapter updates before the rows are read.
        pass(50);
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Group titles are bare TextViews; item rows are read through txtMark, which stays
            // empty for a plain photo and reads "✓", "✗" or "VIDEO" in the tests below.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.txtMark);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /** The item views of the library list. */
    private List<View> items() {
        List<View> items = new ArrayList<>();
        RecyclerView list = list();
        pass(20);
        // Group titles are skipped, so index 0 is the first item even when a title stands above
        // it; a missing list yields an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (!(list.getChildAt(i) instanceof TextView))
                items.add(list.getChildAt(i));
        return items;
    }

    private void click(int id) {
        // After the click, 100 ms of looper time lets the click's posted work run.
        _controller.get().findViewById(R.id.pnlLibrary).findViewById(id).performClick();
        pass(100);
    }

    private String text(int id) {
        return ((TextView) _controller.get().findViewById(R.id.pnlLibrary).findViewById(id)).getText().toString();
    }

    /** Runs the drawer's slide animation frame by frame. */
    private static void slide(DrawerLayout drawer) {
        // Sixty 16 ms frames give about one second; computeScroll is called by hand each frame
        // because the drawer's settle animation otherwise steps only when the view is drawn.
        for (int i = 0; i < 60; i++) {
            pass(16);
            drawer.computeScroll();
        }
    }

    private String tab() {
        // Throws when no tab is current, which is why the test that expects no tab reads
        // getCurrentTab() directly.
        return _controller.get().getCurrentTab().getTag();
    }

    /** The newest snackbar's text: one that is leaving may still stand before it. */
    private String snackbar() {
        ViewGroup root = _controller.get().findViewById(R.id.contentRoot);
        // Children are searched from last to first, so the most recently added snackbar wins over
        // one still leaving; null when no child holds snackbar text.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            TextView text = root.getChildAt(i).findViewById(R.id.snackbar_text);
            if (text != null)
                return text.getText().toString();
        }
        return null;
    }

    private EntityBlob entity(Sync4DjiRepository repository, String name) {
        // A linear scan of the repository's local blobs by file name; returns null when none
        // matches.
        for (EntityBlob entity : repository.getBlobs().getLocal())
            if (name.equals(entity.FileName))
                return entity;
        return null;
    }

    @Test
    public void tabsPushGoBackReplacePopAndSurviveRecreation() {
        MainActivity activity = start();
        // Two tabs are pushed, the activity is recreated, and the top tab must come back; after
        // recreation a single pop goes from filter settings straight to the media libraries tab.
        activity.pushTab(TAB_FRAGMENT_TASKS);
        activity.pushTab(TAB_FRAGMENT_FILTER_SETTINGS, null, 4);
        assertEquals(TAB_FRAGMENT_FILTER_SETTINGS, tab());

        _controller.recreate();
        pass(200);
        assertEquals(TAB_FRAGMENT_FILTER_SETTINGS, tab());
        _controller.get().popTab();
        assertEquals(TAB_FRAGMENT_MEDIA_LIBRARIES, tab());

        _controller.get().pushTab(TAB_FRAGMENT_TASKS);
        _controller.get().pushTab(TAB_FRAGMENT_FILTER_SETTINGS);
        // Pushing media libraries with a Bundle and 1, then popping it, leaves no current tab.
        _controller.get().pushTab(TAB_FRAGMENT_MEDIA_LIBRARIES, new Bundle(), 1);
        assertEquals(TAB_FRAGMENT_MEDIA_LIBRARIES, tab());
        _controller.get().popTab();
        assertNull(_controller.get().getCurrentTab());

        // A new intent carrying a "Tab" extra switches straight to that tab.
        _controller.newIntent(new Intent().putExtra("Tab", TAB_FRAGMENT_TASKS));
        assertEquals(TAB_FRAGMENT_TASKS, tab());
    }

    @Test
    public void listsShowTheLibraryByDayAndTheDeviceList() throws Exception {
        MainActivity activity = start();
        // a falls one minute after DAY1, b a day earlier, c at DAY1, so the expected rows are the
        // newer day's title with a and c unmarked, then the older day's title with b marked VIDEO.
        addToLibrary("a.jpg b.mp4 c.jpg", DAY1 + 60_000, DAY1 - DAY, DAY1);

        assertEquals(List.of("01.05.2024", "", "", "30.04.2024", "VIDEO"), rows());

        activity.findViewById(R.id.rbDevice).performClick();
        pass(100);
        // Choosing the device source hides the library panel and shows the device panel's empty
        // label.
        assertEquals(6, activity.getViewModel().getCurrentStorage());
        assertFalse(activity.findViewById(R.id.pnlLibrary).isShown());
        assertTrue(activity.findViewById(R.id.pnlDevice).findViewById(R.id.txtEmpty).isShown());
    }

    @Test
    public void selectItemGroupAllAndLeaveLocksTheDrawer() throws Exception {
        MainActivity activity = start();
        // a and b share a day and c lies a day earlier, so the list shows title, a, b, title, c.
        addToLibrary("a.jpg b.jpg c.jpg", DAY1, DAY1 - 60_000, DAY1 - DAY);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        // A long click starts selection with that one item and locks the drawer closed.
        items().get(0).performLongClick();
        pass(100);
        assertEquals("1 selected", text(R.id.txtSelectedCount));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // Child 0 is the first day's title; clicking it adds the rest of that day, moving the
        // count from one to two, while the group selection flag read for 1 stays false until
        // select-all.
        list().getChildAt(0).performClick();
        pass(100);
        assertEquals("2 selected", text(R.id.txtSelectedCount));
        assertFalse(activity.getViewModel().getLiveGroupSelection(1).getValue());

        click(R.id.btnSelectAll);
        assertEquals("3 selected", text(R.id.txtSelectedCount));
        assertTrue(activity.getViewModel().getLiveGroupSelection(1).getValue());

        // Cancelling clears the select mode and the selection, hides the selection panel and
        // unlocks the drawer.
        click(R.id.btnCancelSelection);
        assertFalse(activity.getViewModel().getLiveSelectMode(1).getValue());
        assertEquals(0, activity.getViewModel().selectedCount());
        assertFalse(activity.findViewById(R.id.pnlSelection).isShown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void pickRejectAndColourAreSavedAndShown() throws Exception {
        start();
        addToLibrary("a.jpg b.jpg", DAY1, DAY1 - 60_000);
        Sync4DjiRepository repository = new Sync4DjiRepository(_app);

        items().get(0).performLongClick();
        // Picking stores Flag 2 in the repository and shows "✓" on a, while b keeps an empty mark.
        click(R.id.btnLike);
        waitFor(() -> entity(repository, "a.jpg").Flag == 2);
        waitFor(() -> List.of("01.05.2024", "\u2713", "").equals(rows()));

        click(R.id.btnColor);
        // The colour dialog's second entry must store "red" as a's tag and paint its mark red.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> "red".equals(entity(repository, "a.jpg").Tag));
        pass(50);
        assertEquals(Color.RED, ((ColorDrawable) items().get(0).findViewById(R.id.txtMark).getBackground()).getColor());

        // Rejecting replaces a's pick with Flag 4 and "✗"; b, never selected, keeps Flag 0.
        click(R.id.btnReject);
        waitFor(() -> entity(repository, "a.jpg").Flag == 4);
        waitFor(() -> List.of("01.05.2024", "\u2717", "").equals(rows()));
        assertEquals(0, entity(repository, "b.jpg").Flag);
    }

    @Test
    public void bottomActionsReachTheActivity() throws Exception {
        MainActivity activity = start();
        // With approve_actions off, delete removes at once instead of opening the confirmation tab
        // used in the test further down.
        PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean("approve_actions", false).commit();
        addToLibrary("a.jpg b.jpg", DAY1, DAY1 - 60_000);

        items().get(0).performLongClick();
        // Edit and share each open their own tab; popping returns to the library before the next
        // selection starts.
        click(R.id.btnEdit);
        assertEquals(TAB_FRAGMENT_BLOB_STYLE_GRID, tab());
        activity.popTab();

        items().get(0).performLongClick();
        click(R.id.btnShare);
        assertEquals(TAB_FRAGMENT_EXPORT_SETTINGS, tab());
        activity.popTab();

        items().get(1).performLongClick();
        // The removal's own "deleted" snackbar may take this one's place at once, and may itself
        // be collected before it shows: the snackbars are caught as they are added.
        List<String> shown = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.contentRoot)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                TextView text = child.findViewById(R.id.snackbar_text);
                if (text != null)
                    shown.add(text.getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        click(R.id.btnDelete);
        // The first snackbar caught must be the deleted message, even if another replaced it
        // before being drawn.
        assertEquals(_app.getString(R.string.deleted_snack), shown.get(0));
        waitFor(() -> items().size() == 1);

        // Outside selection mode a plain click on an item opens the gallery tab.
        items().get(0).performClick();
        pass(100);
        assertEquals(TAB_FRAGMENT_GALLERY, tab());
    }

    @Test
    public void filtersAndSearchFilterTheList() throws Exception {
        MainActivity activity = start();
        // Unchecking videos and applying hides b, leaving a and c, and the hidden-count label
        // reports one file.
        addToLibrary("a.jpg b.mp4 c.jpg", DAY1, DAY1 - 60_000, DAY1 - 120_000);

        click(R.id.btnFilters);
        assertEquals(TAB_FRAGMENT_FILTER_SETTINGS, tab());
        ((CheckBox) activity.findViewById(R.id.chkVideos)).setChecked(false);
        activity.findViewById(R.id.btnApply).performClick();
        pass(200);
        assertEquals(TAB_FRAGMENT_MEDIA_LIBRARIES, tab());
        waitFor(() -> "Filters applied".equals(snackbar()));
        assertEquals(2, items().size());
        assertEquals("1 files hidden by filters", text(R.id.txtHiddenByFilter));

        ((EditText) activity.findViewById(R.id.pnlLibrary).findViewById(R.id.edtSearch)).setText("C.J");
        // Searching "C.J" leaves only c.jpg, so the match ignores case.
        waitFor(() -> items().size() == 1);
        ((EditText) activity.findViewById(R.id.pnlLibrary).findViewById(R.id.edtSearch)).setText("");

        click(R.id.btnFilters);
        ((CheckBox) activity.findViewById(R.id.chkVideos)).setChecked(true);
        // Back leaves filter settings without applying the checkbox change, so b stays hidden.
        activity.findViewById(R.id.btnBack).performClick();
        pass(200);
        assertEquals(2, items().size());

        // A snackbar shown while another stands waits its turn only weakly held, and may be lost.
        waitFor(() -> snackbar() == null);
        // Applying with videos checked again shows all three items and hides the hidden-count
        // label.
        click(R.id.btnFilters);
        ((CheckBox) activity.findViewById(R.id.chkVideos)).setChecked(true);
        activity.findViewById(R.id.btnApply).performClick();
        pass(200);
        waitFor(() -> "All files shown".equals(snackbar()));
        assertEquals(3, items().size());
        assertFalse(activity.findViewById(R.id.txtHiddenByFilter).isShown());
    }

    @Test
    public void markFiltersHideItemsTheirEmptyGroupAndTheirSelection() throws Exception {
        MainActivity activity = start();
        // a is picked; then a is deselected and b selected and rejected, and c is added, leaving b
        // and c selected.
        addToLibrary("a.jpg b.jpg c.mp4", DAY1, DAY1 - 60_000, DAY1 - DAY);
        items().get(0).performLongClick();
        click(R.id.btnLike);
        items().get(0).performClick();
        items().get(1).performClick();
        click(R.id.btnReject);
        waitFor(() -> rows().equals(List.of("01.05.2024", "\u2713", "\u2717", "30.04.2024", "VIDEO")));
        items().get(2).performClick();
        assertEquals(2, activity.getViewModel().selectedCount());

        // The location's filter object is changed in place, and updateFilters(null) applies it.
        ListFilters filters = activity.getViewModel().filterForLocation(1);
        filters.HideRejected = true;
        // Hiding rejected items removes b's row and its selection, so one item stays selected.
        activity.getViewModel().updateFilters(null);
        assertEquals(List.of("01.05.2024", "\u2713", "\u2713 30.04.2024", "VIDEO"), rows());
        assertEquals(1, activity.getViewModel().selectedCount());

        filters.OnlyPicked = true;
        // Keeping only picked items removes c and its emptied group, drops the last selection and
        // counts two hidden items.
        activity.getViewModel().updateFilters(null);
        assertEquals(List.of("01.05.2024", "\u2713"), rows());
        assertEquals(0, activity.getViewModel().selectedCount());
        assertEquals(2, activity.getViewModel().getHiddenByFilterItemsCount(1));
    }

    @Test
    public void deleteAsksFirstAndCopesWithoutALocation() throws Exception {
        MainActivity activity = start();
        addToLibrary("a.jpg b.jpg c.jpg", DAY1, DAY1 - 60_000, DAY1 - 120_000);

        items().get(0).performLongClick();
        // With approve_actions at its default, delete opens a confirmation tab whose message names
        // the count of one; confirming returns to the library.
        click(R.id.btnDelete);
        assertEquals(TAB_FRAGMENT_DELETE_FILES, tab());
        assertTrue(((TextView) activity.findViewById(R.id.txtDeleteMessage)).getText().toString().contains("1"));
        activity.findViewById(R.id.btnDeleteConfirm).performClick();
        pass(100);
        assertEquals(TAB_FRAGMENT_MEDIA_LIBRARIES, tab());
        waitFor(() -> items().size() == 2);

        Bundle args = new Bundle();
        // The delete tab is pushed by hand with only an "Items" list of identifiers; delete-local
        // starts checked and confirming still removes c.
        args.putStringArrayList("Items", new ArrayList<>(List.of(entity(new Sync4DjiRepository(_app), "c.jpg").Identifier)));
        activity.pushTab(TAB_FRAGMENT_DELETE_FILES, args);
        assertTrue(((CheckBox) activity.findViewById(R.id.chkDeleteLocal)).isChecked());
        activity.findViewById(R.id.btnDeleteConfirm).performClick();
        waitFor(() -> items().size() == 1);
    }

    @Test
    public void drawerShowsStatusRoutesItemsAndGuardsTheHiddenSettings() throws Exception {
        MainActivity activity = start();
        // Badge reason 1 is stored, and opening the drawer must reset it to 0.
        _app.getSharedPreferences("app.config", Context.MODE_PRIVATE).edit().putInt("main_menu_badge_reasons", 1).commit();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        activity.findViewById(R.id.btnMenu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, _app.getSharedPreferences("app.config", Context.MODE_PRIVATE).getInt("main_menu_badge_reasons", -1));
        assertEquals("Free", ((TextView) activity.findViewById(R.id.txtNavProStatus)).getText().toString());

        // Choosing settings closes the drawer and starts the settings activity.
        activity.findViewById(R.id.menuSettings).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(ActivitySync4DjiSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Five header clicks open a password dialog, which closes after either password; only
        // "0808" starts hidden settings, and no further start follows.
        for (String pass : new String[]{"1234", "0808"}) {
            for (int i = 0; i < 5; i++)
                activity.findViewById(R.id.navHeader).performClick();
            pass(100);
            View dialog = activity.getActiveMenuDialog().findViewById(R.id.edtDevPass);
            ((EditText) dialog).setText(pass);
            activity.getActiveMenuDialog().findViewById(R.id.btnDevPassOk).performClick();
            pass(100);
            assertNull(activity.getActiveMenuDialog());
        }
        assertEquals(ActivityHiddenSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backPopsLeavesSelectionClosesTheDrawerThenExitsOnTheSecondPress() throws Exception {
        MainActivity activity = start();
        addToLibrary("a.jpg", DAY1);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        activity.pushTab(TAB_FRAGMENT_TASKS);
        // Back first pops a pushed tab.
        activity.onBackPressed();
        assertEquals(TAB_FRAGMENT_MEDIA_LIBRARIES, tab());

        items().get(0).performLongClick();
        // With a selection active, back ends select mode instead of leaving.
        activity.onBackPressed();

        pass(100);
        assertFalse(activity.getViewModel().isSelectMode(1));

        activity.findViewById(R.id.btnMenu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it and the activity stays.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // At the root, the first back only shows a toast, and a second back finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
