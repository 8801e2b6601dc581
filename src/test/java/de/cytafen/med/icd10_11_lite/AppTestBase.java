/*
 * Shared Robolectric harness for the app tests. Each test first links the hard-coded data
 * directory, then starts activities through controller(), which records every activity so it is
 * torn down after the test. The helpers drive the UI as a user would: they tap list rows by their
 * code column, fire toolbar menu items and type into the search view. Each helper drains the main
 * looper, so queued work has finished before any assertion. Tests that open code details must run
 * updateDatabase first, because before the update a tap on a code raises the update dialog instead
 * of opening the detail.
 */
package de.cytafen.med.icd10_11_lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app's activities the way the device would, on the shipped database: the fixed data
 * directory /data/data/de.cytafen.med.icd10_11_lite is linked to the test application's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every controller started in this test, kept so destroyActivities can take each one down in
     * start order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void linkDataDirectory() throws IOException {
        // A link left behind by an earlier test is deleted first, because createSymbolicLink fails
        // when the path already exists. createDirectories supplies the parent /data/data when it
        // is missing.
        Path link = Paths.get("/data/data/de.cytafen.med.icd10_11_lite");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            // Pausing before stopping and destroying follows the lifecycle order a real teardown
            // takes, so every started activity ends in the destroyed state.
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> ActivityController<T> controller(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // shown. idle() then runs whatever the activity posted to the main looper during those
        // steps.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        idle();
        return controller;
    }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // Shortcut for tests that need only the activity, not its controller; the activity is
        // still registered for teardown.
        return controller(activityClass, intent).get();
    }

    MainActivityNew startMain() {
        // With a null intent Robolectric builds a default one, so no extra such as "icd" is
        // present and the chapter overview opens.
        return start(MainActivityNew.class, null);
    }

    /** Starts the activity that the given one asked for last. */
    <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // startNext consumes one start request. If nothing was started, next is null and the
        // following line throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        // The captured intent is replayed into a new controller, so the started activity receives
        // the same extras the app put in.
        return start(expected, next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity main) {
        return main.findViewById(R.id.lvFoundDRGitems);
    }

    static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    /** The list's rows as "code name". */
    static List<String> rows(Activity main) {
        ListView list = list(main);
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass because a search without hits leaves the list with
        // no adapter. In that case the result is an empty list rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter instead of read from on-screen children, so
            // rows outside the visible area are included too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tvDRG4).getText() + " " + text(row, R.id.tvDRGbez).getText());
        }
        return rows;
    }

    /** Taps the row whose code column shows the given code. */
    static void tapRow(Activity main, String code) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tvDRG4).getText().toString().equals(code)) {
                // performItemClick goes through the list's item click listener with the adapter's
                // own id, as a real tap on that position would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reaching this point means no row matched; the message lists the current rows to show
        // what the list held instead.
        throw new AssertionError(code + " not in " + rows(main));
    }

    static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The item is triggered through the toolbar's menu, the path a tap on the toolbar takes.
        // idle() then lets any dialog, list reload or started screen settle.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static SearchView searchView(Activity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar's search item, so this works only
        // after the toolbar menu has been inflated.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    static void search(Activity main, String query, boolean submit) {
        // With submit false only the text-change callback fires; with true the submit callback
        // follows it. The tests use true only where the two paths differ.
        searchView(main).setQuery(query, submit);
        idle();
    }

    /** Changes the installed database as another version of its data would have it. */
    static void changeData(String sql) {
        // A fresh helper opens the installed file directly, so the change is already in place when
        // a running activity next queries it.
        DataBaseHelper data = new DataBaseHelper(RuntimeEnvironment.getApplication());
        data.openDataBase();
        // The statement runs unchecked; malformed SQL fails the calling test with the SQLite
        // exception.
        data.dbSqlite.execSQL(sql);
        data.close();
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown, so callers can test for absence as
        // well as for text.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void confirmLatestDialog() {
        // Throws NullPointerException when no dialog has been shown; callers use it only right
        // after an action that opens one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the app's database update the way a user does: tap a code, confirm the dialog. */
    static void updateDatabase(MainActivityNew main) {
        // Chapter 04, then group E40-E46, then code E40 is the path the tests use to raise the
        // update dialog. Tapping the code before the update asks for the update instead of opening
        // a detail.
        tapRow(main, "04");
        tapRow(main, "E40-E46");
        tapRow(main, "E40");
        confirmLatestDialog();
        // Two back presses climb from the group's codes to chapter 04 and then to the chapter
        // overview, leaving main where startMain left it.
        main.onBackPressed();
        main.onBackPressed();
    }

    /** Opens a code's detail from the search results for the term, after the database update. */
    DetailActivity openDetail(String searchTerm, String code) {
        MainActivityNew main = startMain();
        // Each call starts a fresh MainActivityNew and runs the update again, so a test may call
        // openDetail more than once.
        updateDatabase(main);
        return detailFromSearch(main, searchTerm, code);
    }

    DetailActivity detailFromSearch(MainActivityNew main, String searchTerm, String code) {
        // Submitting is not needed, because the results list already fills on text change.
        search(main, searchTerm, false);
        tapRow(main, code);
        return startNext(main, DetailActivity.class);
    }
}
