/*
 * Drives MainActivityNew through every route a user has. These are the first start and database
 * replacement, browsing chapter, group and category lists, search with its gates, routing by a
 * result's context, the favourites and Heilmittel lists, home, settings, the info screens, the
 * floating button and the app indexing log. One ListView and the title change with the state, and
 * back steps up one level from whatever is shown, so most tests assert the title and the rows
 * after each move. Tests that open details or category lists run updateDatabase first.
 */
package de.cytafen.med.icd10_11_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.SwitchPreference;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityNewTest extends AppTestBase {

    /**
     * The whole top level of the shipped data. Tests compare against it to prove that back or home
     * reached the chapter overview.
     */
    private static final List<String> CHAPTERS = Arrays.asList(
            "01 Bestimmte infektiöse und parasitäre Krankheiten",
            "04 Endokrine, Ernährungs- und Stoffwechselkrankheiten");

    @Test
    public void startCopiesTheDatabaseAndShowsTheChapters() {
        MainActivityNew main = startMain();

        // The first start copies the packaged database under the fixed data path, which
        // AppTestBase links to the test's data directory.
        assertTrue(new File("/data/data/de.cytafen.med.icd10_11_lite/databases/medCodesX_lite.db").isFile());
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));
        // At the top level there is nothing to climb to, so back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startReplacesAnOlderInstalledDatabaseAndShowsTheUpdateNotice() {
        // Installs the current database, stars E40 and lowers the version to 34, so the start
        // finds an older install that still holds user data.
        DataBaseHelper installed = new DataBaseHelper(RuntimeEnvironment.getApplication());
        installed.createDatabase();
        installed.openDataBase();
        installed.writeFav("t200_Details_ICD", "xCode", "E40", "xfav", "1");
        installed.dbSqlite.setVersion(34);
        installed.close();

        MainActivityNew main = startMain();
        // The older version makes the start replace the file and show the notice dialog.
        assertTrue(latestDialogMessage().startsWith("ICD-10 GM 2021:"));
        assertEquals(CHAPTERS, rows(main));
        menu(main, R.id.action_favoriten);
        // The favourites list is empty, so the starred E40 did not survive the replacement.
        assertEquals(0, rows(main).size());
        installed.openDataBase();
        // integrity_check returns the single row "ok" for a sound file, showing the copy is
        // complete; the replaced file carries version 35.
        Cursor check = installed.dbSqlite.rawQuery("pragma integrity_check", null);
        check.moveToFirst();
        assertEquals("ok", check.getString(0));
        assertEquals(35, installed.dbSqlite.getVersion());
        check.close();
        installed.close();
    }

    @Test
    public void browsesChapterThenGroupAndBackUpOneLevelEachTime() {
        MainActivityNew main = startMain();

        // Titles follow the level: "ICD Kapitel" alone at the top, then the chapter number after a
        // tap, then "ICD Gruppe" with the group code one level down.
        tapRow(main, "01");
        assertEquals("ICD Kapitel 01", main.getTitle().toString());
        assertEquals(Arrays.asList("A00-A09 Infektiöse Darmkrankheiten", "A30-A49 Sonstige bakterielle Krankheiten"), rows(main));
        tapRow(main, "A00-A09");
        assertEquals("ICD Gruppe A00-A09", main.getTitle().toString());
        assertEquals("A00.- Cholera", rows(main).get(0));
        assertEquals(1, rows(main).size());

        // Each back press restores the level directly above, not the top.
        main.onBackPressed();
        assertEquals("ICD Kapitel 01", main.getTitle().toString());
        assertEquals(2, rows(main).size());
        main.onBackPressed();
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));
    }

    @Test
    public void updateDialogRunsTheUpdateThenTheCodeOpensItsDetail() {
        MainActivityNew main = startMain();
        tapRow(main, "04");
        tapRow(main, "E40-E46");
        // Before the update a tap on a code only raises the dialog; nothing starts until the
        // dialog is confirmed and the code is tapped again.
        tapRow(main, "E40");

        assertTrue(latestDialogMessage().contains("Das Datenbank-Update dauert ca. 20 Sekunden."));
        assertNull(shadowOf(main).getNextStartedActivity());
        confirmLatestDialog();
        // The end toast is already there once confirmLatestDialog's idle returns, so the update
        // has finished before the code is tapped again.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das Update ist nun beendet."));

        tapRow(main, "E40");
        DetailActivity detail = startNext(main, DetailActivity.class);
        assertEquals("E40", text(detail.getWindow().getDecorView(), R.id.tvICD01).getText().toString());
    }

    @Test
    public void categoriesDrillDownToLevelFourAndFiveAndBack() {
        MainActivityNew main = startMain();
        updateDatabase(main);
        tapRow(main, "04");
        tapRow(main, "E10-E14");
        // After the update E10-E14 holds only the category E11.-, and tapping it opens a sub-list
        // rather than a detail.
        assertEquals(Arrays.asList("E11.- Diabetes mellitus, Typ 2"), rows(main));

        // Codes ending in "-" are categories: E11.- lists its four-character categories, and
        // E11.9- lists the five-character codes.
        tapRow(main, "E11.-");
        assertEquals("Kategorie E11.-", main.getTitle().toString());
        assertEquals(Arrays.asList("E11.7- Diabetes mellitus, Typ 2: Mit multiplen Komplikationen",
                "E11.9- Diabetes mellitus, Typ 2: Ohne Komplikationen"), rows(main));
        tapRow(main, "E11.9-");
        assertEquals("Kategorie E11.9-", main.getTitle().toString());
        assertEquals(Arrays.asList("E11.90 Diabetes mellitus, Typ 2: Ohne Komplikationen: Nicht als entgleist bezeichnet",
                "E11.91 Diabetes mellitus, Typ 2: Ohne Komplikationen: Als entgleist bezeichnet"), rows(main));

        // Back from a five-character list returns to its four-character parent and then to the
        // group, so every category level is remembered.
        main.onBackPressed();
        assertEquals("Kategorie E11.-", main.getTitle().toString());
        assertEquals(2, rows(main).size());
        main.onBackPressed();
        assertEquals("ICD Gruppe E10-E14", main.getTitle().toString());
        assertEquals(1, rows(main).size());

        // Marking E11.7- as a category in the index routes its search hit to a category list. Back
        // then lands on the parent E11.- rather than on the search results.
        changeData("update tIndex_AllCodes set xKontext = 'Kategorie' where xCode = 'E11.7-'");
        search(main, "E11.7", false);
        tapRow(main, "E11.7-");
        assertEquals("Kategorie E11.7-", main.getTitle().toString());
        main.onBackPressed();
        assertEquals("Kategorie E11.-", main.getTitle().toString());
        assertEquals(2, rows(main).size());
    }

    @Test
    public void searchListsCountsAndHighlightsHitsAndBackShowsTheChapters() {
        MainActivityNew main = startMain();
        // The lower-case query still finds the entries named "Cholera".
        search(main, "cholera", false);

        TextView rowCount = main.findViewById(R.id.tvRowCount);
        assertEquals("4 Treffer", rowCount.getText().toString());
        assertEquals("Suchergebnis", main.getTitle().toString());
        assertEquals("A00.- Cholera", rows(main).get(0));
        // getChildAt reads the row as bound on screen. The mark runs from 0 to 7, the length of
        // "Cholera".
        Spanned firstName = (Spanned) text(list(main).getChildAt(0), R.id.tvDRGbez).getText();
        BackgroundColorSpan mark = firstName.getSpans(0, firstName.length(), BackgroundColorSpan.class)[0];
        assertEquals(0, firstName.getSpanStart(mark));
        assertEquals(7, firstName.getSpanEnd(mark));

        // Without hits the adapter is removed rather than emptied, which is why rows() checks for
        // a null adapter.
        search(main, "xyzzy", false);
        assertEquals("Keine Daten gefunden", rowCount.getText().toString());
        assertNull(list(main).getAdapter());

        // Back from search results shows the chapter overview.
        main.onBackPressed();
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));
    }

    @Test
    public void searchGatesShortInputProTermsAmpersandAndEmptySubmit() {
        MainActivityNew main = startMain();
        search(main, "cholera", false);
        // Two characters are too short: the list returns to the chapters and the counter is
        // hidden, even right after a search with hits.
        search(main, "ch", false);
        assertEquals(CHAPTERS, rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.tvRowCount).getVisibility());

        // EN1 counts as a Pro-only term, so the notice appears and the list stays on the chapters.
        search(main, "EN1", false);
        assertTrue(latestDialogMessage().startsWith("Nur in der Pro-Version möglich: Zu Heilmittelindikationen"));
        assertEquals(CHAPTERS, rows(main));

        // Without submit, a query with "&" shows the Pro notice yet still lists 7 hits. With
        // submit, only the 3 rows that match both terms remain.
        search(main, "Diabetes&entgleist", false);
        assertEquals("Nur in der Pro-Version möglich: 2 Begriffe mit & verbinden", latestDialogMessage());
        assertEquals("7 Treffer", ((TextView) main.findViewById(R.id.tvRowCount)).getText().toString());

        search(main, "Diabetes&entgleist", true);
        assertEquals("3 Treffer", ((TextView) main.findViewById(R.id.tvRowCount)).getText().toString());

        // The field is cleared without submitting and the submit callback is then called with an
        // empty string, which answers with a dialog instead of a list.
        searchView(main).setQuery("", false);
        main.onQueryTextSubmit("");
        assertEquals("Sie haben kein Suchwort eingegeben.", latestDialogMessage());
    }

    @Test
    public void searchResultsRouteByTheirContext() {
        MainActivityNew main = startMain();
        updateDatabase(main);
        // The context of each hit picks the route. A chapter hit opens that chapter's groups and a
        // group hit opens the group's codes. DF only toasts the Pro notice, b280 toasts that it is
        // not ready, and an ICD code opens its detail.
        search(main, "Endokrine", false);
        tapRow(main, "04");
        assertEquals("ICD Kapitel 04", main.getTitle().toString());
        assertEquals(2, rows(main).size());

        search(main, "Mangelernährung", false);
        tapRow(main, "E40-E46");
        assertEquals("ICD Gruppe E40-E46", main.getTitle().toString());
        assertEquals(4, rows(main).size());

        search(main, "Fußsyndrom", false);
        tapRow(main, "DF");
        assertEquals("Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", ShadowToast.getTextOfLatestToast());

        search(main, "Schmerz", false);
        tapRow(main, "b280");
        assertEquals("noch nicht fertig", ShadowToast.getTextOfLatestToast());

        search(main, "Fußsyndrom", false);
        tapRow(main, "E11.74");
        // substring(4) drops the "ICD " prefix of the detail's title.
        assertEquals("E11.74", startNext(main, DetailActivity.class).getSupportActionBar().getTitle().toString().substring(4));
    }

    @Test
    public void intentWithCodeOpensOnItsSearchResults() {
        // The "icd" extra makes the screen open on the search results for its value instead of on
        // the chapters.
        MainActivityNew main = start(MainActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class).putExtra("icd", "E11.90"));

        assertEquals("Suchergebnis", main.getTitle().toString());
        assertEquals(Arrays.asList("E11.90 Diabetes mellitus, Typ 2: Ohne Komplikationen: Nicht als entgleist bezeichnet"), rows(main));
        // Back from these start-up results still leads to the chapters.
        main.onBackPressed();
        assertEquals(CHAPTERS, rows(main));
    }

    @Test
    public void favouritesListHoldsStarredCodesReloadsOnReturnAndBackReturns() {
        // The controller is kept so the test can pause and resume main, as returning from another
        // screen does.
        ActivityController<MainActivityNew> controller = controller(MainActivityNew.class, null);
        MainActivityNew main = controller.get();
        updateDatabase(main);
        tapRow(main, "04");
        tapRow(main, "E40-E46");
        tapRow(main, "E40");
        menu(startNext(main, DetailActivity.class), R.id.action_fav);

        menu(main, R.id.action_favoriten);
        assertEquals("Favoriten", main.getTitle().toString());
        assertEquals(Arrays.asList("E40 Kwashiorkor"), rows(main));

        tapRow(main, "E40");
        menu(startNext(main, DetailActivity.class), R.id.action_fav);
        // Removing the star in the detail leaves main's list untouched until main resumes; the
        // resumed list then reloads and is empty.
        controller.pause().resume();
        idle();
        assertEquals(0, rows(main).size());

        // Back from favourites returns to the list shown before them, here group E40-E46 with its
        // four codes.
        main.onBackPressed();
        assertEquals("ICD Gruppe E40-E46", main.getTitle().toString());
        assertEquals(4, rows(main).size());

        // Favourites opened from search results lead back to the chapters, not to the results.
        search(main, "cholera", false);
        menu(main, R.id.action_favoriten);
        main.onBackPressed();
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));
    }

    @Test
    public void heilmittelGroupsListTapGivesProToastAndBackReturns() {
        MainActivityNew main = startMain();
        // Five indication groups in this fixed order; a tap only toasts the Pro notice.
        menu(main, R.id.action_heilmittelIndikGr);

        assertEquals("Heilmittel-Indikationsgruppen", main.getTitle().toString());
        assertEquals(Arrays.asList("WS Erkrankungen der Wirbelsäule", "LY Lymphabflussstörungen", "DF Diabetisches Fußsyndrom",
                "SAS Seltene angeborene Stoffwechselerkrankungen", "CF Mukoviszidose"), rows(main));
        tapRow(main, "CF");
        assertEquals("Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));

        // As with favourites, back from a Heilmittel list opened over search results skips the
        // results and shows the chapters.
        search(main, "cholera", false);
        menu(main, R.id.action_heilmittelIndikGr);
        main.onBackPressed();
        assertEquals(CHAPTERS, rows(main));
    }

    @Test
    public void backFromHeilmittelFavouritesAndSearchedGroupsReturnsToChapterGroupsOrGroup() {
        MainActivityNew main = startMain();
        // Back from a group opened through search goes to the chapter last browsed, or to the
        // overview when none has been browsed yet. Later in this test the same move lands on
        // chapter 01, because that chapter was browsed earlier.
        search(main, "Darmkrankheiten", false);
        tapRow(main, "A00-A09");
        main.onBackPressed();
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));

        tapRow(main, "01");
        // The Heilmittel and favourites lists return to the list they replaced, whether a
        // chapter's groups or a group's codes.
        menu(main, R.id.action_heilmittelIndikGr);
        main.onBackPressed();
        assertEquals("ICD Kapitel 01", main.getTitle().toString());
        assertEquals(2, rows(main).size());

        tapRow(main, "A00-A09");
        menu(main, R.id.action_heilmittelIndikGr);
        main.onBackPressed();
        assertEquals("ICD Gruppe A00-A09", main.getTitle().toString());
        assertEquals(Arrays.asList("A00.- Cholera"), rows(main));

        main.onBackPressed();
        menu(main, R.id.action_favoriten);
        main.onBackPressed();
        assertEquals("ICD Kapitel 01", main.getTitle().toString());
        assertEquals(2, rows(main).size());

        main.onBackPressed();
        menu(main, R.id.action_favoriten);
        main.onBackPressed();
        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));

        search(main, "Diabetes mellitus", false);
        tapRow(main, "E10-E14");
        main.onBackPressed();
        assertEquals("ICD Kapitel 01", main.getTitle().toString());
        assertEquals(2, rows(main).size());

        main.onBackPressed();
        updateDatabase(main);
        search(main, "E11.-", false);
        tapRow(main, "E11.-");
        // From search results E11.- opens a detail, where it is starred; from the favourites list
        // the same code opens its category list instead.
        menu(startNext(main, DetailActivity.class), R.id.action_fav);
        menu(main, R.id.action_favoriten);
        tapRow(main, "E11.-");
        assertEquals("Kategorie E11.-", main.getTitle().toString());
        // Back from that category list climbs to its group E10-E14 even though the group was never
        // shown on this path.
        main.onBackPressed();
        assertEquals("ICD Gruppe E10-E14", main.getTitle().toString());
        assertEquals(Arrays.asList("E11.- Diabetes mellitus, Typ 2"), rows(main));

        search(main, "E11.7", false);
        tapRow(main, "E11.7-");
        menu(startNext(main, DetailActivity.class), R.id.action_fav);
        menu(main, R.id.action_favoriten);
        // The same holds one level deeper: back from E11.7- goes through its parent E11.- to the
        // group.
        tapRow(main, "E11.7-");
        assertEquals("Kategorie E11.7-", main.getTitle().toString());
        main.onBackPressed();
        assertEquals("Kategorie E11.-", main.getTitle().toString());
        assertEquals(Arrays.asList("E11.7- Diabetes mellitus, Typ 2: Mit multiplen Komplikationen",
                "E11.9- Diabetes mellitus, Typ 2: Ohne Komplikationen"), rows(main));
        main.onBackPressed();
        assertEquals("ICD Gruppe E10-E14", main.getTitle().toString());
        assertEquals(Arrays.asList("E11.- Diabetes mellitus, Typ 2"), rows(main));
    }

    @Test
    public void homeShowsTheChapters() {
        MainActivityNew main = startMain();
        tapRow(main, "04");
        tapRow(main, "E10-E14");
        // Home resets to the chapter overview from any depth.
        menu(main, R.id.action_home);

        assertEquals("ICD Kapitel", main.getTitle().toString());
        assertEquals(CHAPTERS, rows(main));
    }

    @Test
    public void settingsHoldTheDetailSwitchesAndOneOffHidesItsSection() {
        MainActivityNew main = startMain();
        menu(main, R.id.action_einstellungen);
        SettingsActivity settings = startNext(main, SettingsActivity.class);

        String[] keys = {"KapitelGruppe", "Kodierhinweise", "Meldepflicht", "Zugelassen", "MRSA", "Heilmittel", "ICD11mapping"};
        for (String key : keys) {
            // All seven detail switches start checked.
            assertTrue(key, ((SwitchPreference) settings.findPreference("prefGeneral_switch_" + key)).isChecked());
        }
        assertEquals(View.VISIBLE, openDetail("Fußsyndrom", "E11.74").findViewById(R.id.tvICD18).getVisibility());
        ((SwitchPreference) settings.findPreference("prefGeneral_switch_Heilmittel")).setChecked(false);

        // Switching Heilmittel off through the preference itself hides the context section in the
        // next detail, so both screens read the same stored value.
        assertEquals(View.GONE, detailFromSearch(startMain(), "Fußsyndrom", "E11.74").findViewById(R.id.tvICD18).getVisibility());
    }

    @Test
    public void infoMenuItemsOpenTheirScreensWithTheirTexts() {
        MainActivityNew main = startMain();
        // Each entry pairs a menu item with the info screen it must start and the string that
        // screen must show.
        Object[][] screens = {
                {R.id.action_pro, ProInfoActivity.class, R.string.info_pro},
                {R.id.action_icd11, ICD11InfoActivity.class, R.string.info_icd11},
                {R.id.action_info_search, SearchInfoActivity.class, R.string.info_search},
                {R.id.action_icf, IcfInfoActivity.class, R.string.info_icf},
                {R.id.action_quellen, SourceInfoActivity.class, R.string.info_sources},
                {R.id.action_info, DokuInfoActivity.class, R.string.info_doku}};
        for (Object[] screen : screens) {
            menu(main, (Integer) screen[0]);
            // The cast is unchecked because the table holds classes as Object; startNext still
            // checks the started class by name.
            @SuppressWarnings("unchecked")
            InfoActivity info = startNext(main, (Class<InfoActivity>) screen[1]);
            assertEquals(main.getString((Integer) screen[2]), text(info.getWindow().getDecorView(), R.id.tvInfo).getText().toString());
        }
    }

    @Test
    public void floatingButtonCopiesItsTextAndShowsSnackbar() {
        MainActivityNew main = startMain();
        // The floating button puts a fixed text on the clipboard and confirms with a snackbar.
        main.findViewById(R.id.fab).performClick();
        idle();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello, stupid!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Von der Zwischenablage eingefügt",
                text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text).getText().toString());
    }

    @Test
    public void appIndexingConnectsStartsEndsAndDisconnects() {
        ActivityController<MainActivityNew> controller = controller(MainActivityNew.class, null);
        // Stopping main ends the app-indexing session. Each entry under the log tag starts with
        // the name of its step.
        controller.pause().stop();
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleApiClient")) {
            steps.add(item.msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList("connect", "start", "end", "disconnect"), steps);
        // The start entry carries the page title.
        assertTrue(ShadowLog.getLogsForTag("GoogleApiClient").get(1).msg.contains("Main Page"));
        // Started and resumed again, so that destroyActivities can pause, stop and destroy it in a
        // valid order.
        controller.start().resume();
    }
}
