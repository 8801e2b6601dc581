/*
 * Checks what DetailActivity shows for a code opened from search results. This covers the record's
 * fields, the chapter and group lines, context hits, links in hint texts, search-term marks, the
 * sections hidden by settings switches and the favourite star. Every detail is reached as a user
 * reaches it, through MainActivityNew after the database update, so these tests depend on the
 * update and on the shipped data. Spans on the text views tell marked search terms (background
 * colour spans) apart from tappable codes (clickable spans).
 */
package de.cytafen.med.icd10_11_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends AppTestBase {

    /**
     * Multi-line fields join their parts with the platform line separator, so expected texts are
     * built with it rather than with a literal newline.
     */
    private static final String LINE = System.getProperty("line.separator");

    private static String shown(Activity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    private static <T> T[] spans(Activity detail, int id, Class<T> kind) {
        // The cast holds only for views the activity filled with styled text; a plain String there
        // fails with ClassCastException.
        Spanned text = (Spanned) ((TextView) detail.findViewById(id)).getText();
        return text.getSpans(0, text.length(), kind);
    }

    @Test
    public void detailShowsTheRecordWithLinksAndProNotices() {
        // "Fußsyndrom" both selects E11.74 in the results and is the term the detail must mark
        // inside the name.
        DetailActivity detail = openDetail("Fußsyndrom", "E11.74");

        assertEquals("ICD E11.74", detail.getSupportActionBar().getTitle().toString());
        assertEquals("E11.74", shown(detail, R.id.tvICD01));
        assertEquals("04 Endokrine, Ernährungs- und Stoffwechselkrankheiten", shown(detail, R.id.tvICD03));
        assertEquals("E10-E14 Diabetes mellitus", shown(detail, R.id.tvICD04));
        assertEquals("Diabetes mellitus, Typ 2", shown(detail, R.id.tvICD06));
        assertEquals("Zur Primärverschlüsselung nach § 295 und § 301 SGB V zugelassen", shown(detail, R.id.tvICD09));
        // The context line gives the Heilmittel group found for this code under its context
        // heading.
        assertEquals("Podologie:" + LINE + "DF Diabetisches Fußsyndrom", shown(detail, R.id.tvICD18));
        assertEquals("Diabetes mellitus", shown(detail, R.id.tvICD20));
        assertEquals(View.VISIBLE, visibility(detail, R.id.tvICD21));
        assertEquals("Diabetisches Fußsyndrom bei Typ-2-Diabetes," + LINE + "als entgleist bezeichnet: E11.75", shown(detail, R.id.tvICD12));
        Spanned name = (Spanned) ((TextView) detail.findViewById(R.id.tvICD02)).getText();
        // Only the first background span is checked; it must cover exactly the search term within
        // the name.
        BackgroundColorSpan mark = name.getSpans(0, name.length(), BackgroundColorSpan.class)[0];
        assertEquals("Fußsyndrom", name.subSequence(name.getSpanStart(mark), name.getSpanEnd(mark)).toString());

        // The hint holds a single link, and tapping it opens the Pro-Version dialog instead of
        // another detail.
        ClickableSpan[] links = spans(detail, R.id.tvICD12, ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(detail.findViewById(R.id.tvICD12));
        idle();
        assertEquals("Pro-Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming the dialog starts ProInfoActivity, and startNext checks that class.
        confirmLatestDialog();
        startNext(detail, ProInfoActivity.class);

        // Copying is a Pro feature here, so the button shows a snackbar instead of exporting.
        detail.findViewById(R.id.fabCopy).performClick();
        idle();
        assertEquals("Export der Details nur in der Pro-Version möglich.",
                text(detail.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text).getText().toString());

        // Tapping the ICD-11 mapping line starts an intent carrying a store URI instead of opening
        // a screen of the app.
        detail.findViewById(R.id.tvICD08_b).performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals("market://details?id=com.example.icd11", store.getData().toString());

        // Once both source columns of A46 are null, the hint text must come out empty rather than
        // as "null".
        changeData("update t200_Details_ICD set GrHintZZZ = null, xSynonyme = null where xCode = 'A46'");
        detail = detailFromSearch(startMain(), "Erysipel", "A46");
        assertEquals("A46", shown(detail, R.id.tvICD01));
        assertEquals("", shown(detail, R.id.tvICD12));
    }

    @Test
    public void sectionsShowWhileTheirSwitchIsOnAndHideWhenOff() {
        DetailActivity detail = openDetail("Cholera", "A00.0");
        // Each of these views belongs to one of the seven switches below, and all are visible for
        // A00.0 while every switch is on.
        int[] sections = {R.id.tvICD02b, R.id.tvICD03bez, R.id.tvICD03, R.id.tvICD04, R.id.tvICD06, R.id.tvICD08_b,
                R.id.tvICD09bez, R.id.tvICD09, R.id.tvICD11, R.id.tvICD11c, R.id.tvICD20bez, R.id.tvICD20};
        for (int id : sections) {
            assertEquals(detail.getResources().getResourceEntryName(id), View.VISIBLE, visibility(detail, id));
        }
        assertEquals("Meldepflicht nach § 6 IfSG", shown(detail, R.id.tvICD02b));
        assertEquals("MorbiRSA:", shown(detail, R.id.tvICD20bez));
        assertEquals("nicht enthalten", shown(detail, R.id.tvICD20));
        // These two are gone for A00.0 even with all switches on, so they are left out of the
        // switch check.
        assertEquals(View.GONE, visibility(detail, R.id.tvICD21));
        assertEquals(View.GONE, visibility(detail, R.id.tvICD18));

        String[] keys = {"KapitelGruppe", "Kodierhinweise", "Meldepflicht", "Zugelassen", "MRSA", "Heilmittel", "ICD11mapping"};
        for (String key : keys) {
            // commit writes synchronously, so the next DetailActivity already sees the
            // switched-off values when it is created.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("prefGeneral_switch_" + key, false).commit();
        }
        // The open detail is not checked again; a fresh one is built after the switches change.
        detail = detailFromSearch(startMain(), "Cholera", "A00.0");
        for (int id : sections) {
            assertEquals(detail.getResources().getResourceEntryName(id), View.GONE, visibility(detail, id));
        }
    }

    @Test
    public void hintLabelsNameTheLevelAndEmptyHintsAreHidden() {
        DetailActivity detail = openDetail("Diabetes", "E11.90");
        // Each label names the hint level and its code: group E10-E14, three-character E11 and
        // five-character E11.90. E11.90 has no four-character hint, so that label is gone.
        assertEquals("Kodierhinweise auf Gruppenebene E10-E14:", shown(detail, R.id.tvICD11bez));
        assertTrue(shown(detail, R.id.tvICD11).contains(":" + LINE + ".7 Mit multiplen Komplikationen"));
        assertEquals("Kodierhinweise zu 3steller E11:", shown(detail, R.id.tvICD11bbez));
        assertEquals(View.GONE, visibility(detail, R.id.tvICD11cbez));
        assertEquals("Kodierhinweise zu 5steller E11.90:", shown(detail, R.id.tvICD11dbez));

        // E44.0 is the opposite case: it shows the four-character hint label, while the three- and
        // five-character hint texts are hidden.
        detail = detailFromSearch(startMain(), "Mäßige", "E44.0");
        assertEquals(View.GONE, visibility(detail, R.id.tvICD11b));
        assertEquals("Kodierhinweise zu 4steller E44.0:", shown(detail, R.id.tvICD11cbez));
        assertEquals(View.GONE, visibility(detail, R.id.tvICD11d));
    }

    @Test
    public void hintsLinkCodesAndMarkSearchTermsUnlessFirstFoundAfterExcl() {
        DetailActivity detail = openDetail("Diabetes", "E11.90");
        // In E11's hint three codes become links and three occurrences of the term are marked.
        assertEquals(3, spans(detail, R.id.tvICD11b, ClickableSpan.class).length);
        assertEquals(3, spans(detail, R.id.tvICD11b, BackgroundColorSpan.class).length);
        assertEquals(1, spans(detail, R.id.tvICD11d, BackgroundColorSpan.class).length);

        // For this term the group hint of E44.0 still links two codes, but it carries no
        // background mark at all.
        detail = detailFromSearch(startMain(), "Eiweißmangelernährung", "E44.0");
        assertEquals(2, spans(detail, R.id.tvICD11, ClickableSpan.class).length);
        assertEquals(0, spans(detail, R.id.tvICD11, BackgroundColorSpan.class).length);
    }

    @Test
    public void starTogglesTheFavouriteWithIconAndToast() {
        DetailActivity detail = openDetail("Kwashiorkor", "E40");
        // The first tap on the star stores xfav "1" and shows a toast; favourite() reads the
        // stored value back from the file.
        menu(detail, R.id.action_fav);
        assertEquals("E40 als Favorit gespeichert.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", favourite("E40"));

        // A new detail of the same code must open with the filled star, so the icon follows the
        // stored value. A second tap swaps the icon on the same MenuItem and writes "0".
        detail = detailFromSearch(startMain(), "Kwashiorkor", "E40");
        MenuItem star = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_fav);
        assertEquals(R.drawable.ic_star_white_full, shadowOf(star.getIcon()).getCreatedFromResId());
        menu(detail, R.id.action_fav);
        assertEquals("E40 defavorisiert.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_border_white, shadowOf(star.getIcon()).getCreatedFromResId());
        assertEquals("0", favourite("E40"));
    }

    /**
     * Uses its own helper and closes it, so the check shares no connection with the running
     * activities.
     */
    private static String favourite(String code) {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        helper.openDataBase();
        String value = helper.getValueFromDB("t200_Details_ICD", "xfav", "xCode", code);
        helper.close();
        return value;
    }
}
