/*
 * Drives the main browse-and-search screen of an ICD code catalogue whose data comes from a local
 * database reached through DataBaseHelper. Each list method binds a cursor to one ListView through
 * a SimpleCursorAdapter with the same four-column row layout, and records the current level in
 * vEbene. A tap reads the row's code and context text and either opens the next level (chapter,
 * group, category) or loads the code's full row and opens DetailActivity. onBackPressed reads
 * vEbene together with vComingFrom, vComingFromKapitel and the activity title to rebuild the list
 * one level up, so the titles set with setTitle are part of the navigation state. The search-view
 * callbacks split the query into xSearchParam1 and xSearchParam2 and query the database, and
 * updateView highlights those terms in the visible rows.
 */
package de.cytafen.med.icd10_11_lite;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivityNew extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {


    /**
     * Keys for Intent extras and Bundle entries. onItemClick stores a code's database row under
     * many of them before starting DetailActivity, so each value must match the key used wherever
     * those extras are read.
     */
    public final static String KEY_Filter = "keySearchString";
    public final static String KEY_withFilter = "false";
    public static final String KEY_CODE = "keycode";
    public static final String KEY_Bez = "keybez";
    public static final String KEY_KapNrTitel = "KEY_KapNrTitel";
    public static final String KEY_xGrVonBisBez = "keyxGrVonBisBez";
    public static final String KEY_xEbeneNr = "keyxEbeneNr";
    public static final String KEY_x3stellerBez = "keyx3stellerBez";
    public static final String KEY_x4stellerBez = "keyx4stellerBez";
    public static final String KEY_x5stellerBez = "keyx5stellerBez";
    public static final String KEY_xMeldepfl = "keyxMeldepfl";
    public static final String KEY_kodierbarerEndpunkt = "keykodierbarerEndpunkt";
    public static final String KEY_xSynonyme = "keyxSynonyme";
    public static final String KEY_xVerwendungNachP295301 = "keyxVerwendungNachP295301";
    public static final String KEY_xEinschrAlterGeschl = "keyxEinschrAltGeschl";
    public static final String KEY_xfav = "xfav";
    public static final String KEY_Krankheit = "xKrankheit";
    public static final String KEY_Exot = "Exot";
    public static final String KEY_heilmittel = "xHeilmittel";
    public static final String KEY_alleHMGs = "xalleHMGs";
    public static final String KEY_alleDXGs = "xalleDXGs";
    public static final String KEY_dataType = "dataType";
    public static final String KEY_DestatisKH = "xDestatisKH";
    public static final String KEY_Hint_GrVonBis_incl_excl = "GrVonBis_Hint_incl_excl";
    public static final String KEY_Hint_ICD3_incl_excl = "ICD3_Hint_incl_excl";
    public static final String KEY_Hint_ICD4_incl_excl = "ICD4_Hint_incl_excl";
    public static final String KEY_Hint_ICD5_incl_excl = "ICD5_Hint_incl_excl";
    public static final String KEY_Hint_ICDend_incl_excl = "ICDend_Hint_incl_excl";
    /**
     * Schema changes for t200_Details_ICD: SQL001 to SQL004 add the icd4, xSortHaeufigk, xICD4Hint
     * and xICD5Hint columns, and the UPDATE statements after them fill those columns, so each
     * ALTER must run before any UPDATE that writes its column. onItemClick reads xICD4Hint and
     * xICD5Hint by name, and a cursor lacking them throws inside its try, which leads to the
     * update dialog.
     */
    private static final String SQL001 = "alter table t200_Details_ICD add icd4 text;";
    private static final String SQL002 = "alter table t200_Details_ICD add xSortHaeufigk text ;";
    private static final String SQL003 = "alter table t200_Details_ICD add xICD4Hint text";
    private static final String SQL004 = "alter table t200_Details_ICD add xICD5Hint text;";
    /**
     * Copies ICDendHintZZZ into the level's own hint column for level-4 and level-5 rows; SQL007
     * and SQL008 then replace the remaining nulls with '', so they must run after these two.
     */
    private static final String SQL005 = "UPDATE t200_Details_ICD SET xICD4Hint = ICDendHintZZZ WHERE xEbeneNr=\"4\";";
    private static final String SQL006 = "UPDATE t200_Details_ICD SET xICD5Hint = ICDendHintZZZ WHERE xEbeneNr=\"5\";";
    private static final String SQL007 = "UPDATE t200_Details_ICD SET xICD4Hint = '' WHERE xICD4Hint is null;";
    private static final String SQL008 = "UPDATE t200_Details_ICD SET xICD5Hint = '' WHERE xICD5Hint is null;";
    /**
     * Fills icd4 with the first four characters of ICD, for rows whose level is above 3.
     */
    private static final String SQL009 = "UPDATE t200_Details_ICD SET icd4 = substr(ICD,1,4) WHERE xEbenenr >3;";
    /**
     * Gives rows that are not codable end points the context 'Kategorie', the value on which
     * onItemClick opens the next list level instead of DetailActivity.
     */
    private static final String SQL010 = "UPDATE t200_Details_ICD SET xKontext= 'Kategorie' WHERE kodierbarerEndpunkt='N';";
    public final static String KEY_onBackpressedHint = "onBackpressedHint";
    public static final String KEY_xICD11 = "xICD11";
    public static final String KEY_GrVonBis = "xGrVonBis";
    public static final String KEY_xSearchParam1 = "xSearchParam1";
    public static final String KEY_xSearchParam2 = "xSearchParam2";
    /**
     * Intent that started the activity; onCreate reads an optional "icd" extra from it.
     */
    Intent savedIntent;
    /**
     * Adapter of the list currently shown; each list method replaces it with a new one bound to
     * its own cursor.
     */
    SimpleCursorAdapter curAdapter;
    public Integer anzSearchStrings = 1;
    public Integer anzFoundinICD = 0;
    /**
     * Created and opened in onCreate, then used by every list and detail query in this class.
     */
    private DataBaseHelper dbHelper = null;
    private Context context;
    private ListView lvwFoundDRGitems;
    /**
     * Opened in onResume and closed in onPause, so it is open only while the activity is in the
     * foreground.
     */
    private DataHandleIndex myDb;
    /**
     * Navigation level of the shown list. Every list method writes it, and onBackPressed switches
     * on its first eight characters, so each value must be at least eight characters long, e.g.
     * "ListeKap", "ListeGrp 01" or "Sucherge".
     */
    private String vEbene;
    private TextView tvwRowCount;
    /**
     * Activity title saved just before switching to the favourites, the Heilmittel groups or a
     * category list; onBackPressed parses it to find the list to return to.
     */
    private String vComingFrom;
    /**
     * Two-character chapter number of the last chapter row tapped; stays null until one is tapped.
     */
    private String vComingFromKapitel;
    /**
     * Current search terms: the highlighter marks them in the visible rows and onItemClick hands
     * them to DetailActivity. Both hold the same text unless a submitted query contained "&".
     */
    public String xSearchParam1;
    public String xSearchParam2;
    /**
     * Fetched in onCreate and used in onCreateOptionsMenu to attach this activity's searchable
     * configuration to the search view.
     */
    private SearchManager searchManager;
    /**
     * Search view from the options menu; it exists only once onCreateOptionsMenu has run, and both
     * query callbacks read its text.
     */
    private SearchView sw;
    /**
     * App-indexing client: built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        super.onCreate(savedInstanceState);
        context = this;


        dbHelper = new DataBaseHelper(this);

        setContentView(R.layout.activity_mainnew);
        getActionBar();


        // The database must be created and opened here, before treeRootICD and the list calls
        // below query it.
        dbHelper.createDatabase();
        dbHelper.openDataBase();

        myDb = new DataHandleIndex(this);


        // findViewById finds these only after setContentView above has inflated the layout.
        tvwRowCount = findViewById(R.id.tvRowCount);
        lvwFoundDRGitems = findViewById(R.id.lvFoundDRGitems);

        setTitle("ICD Kapitel");
        // treeRootICD runs right after this and replaces its adapter, so the first list shown is
        // the chapter list, with vEbene "ListeKap".
        listOfGroupItems("H10-H13");

        treeRootICD();


        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String myLocale = sharedPreferences.getString(Constants.LANGUAGE_PREF_KEY, "en");

        savedIntent = getIntent();
        String partnumber = "";
        if (savedIntent != null) {
            Log.d("#intentxxxxx", "savedIntent NOTT null");
            try {
                // getExtras returns null when the intent carries no extras; the
                // NullPointerException that follows is caught and partnumber stays empty.
                partnumber = savedIntent.getExtras().getString("icd");
            } catch (NullPointerException e) {
                Log.d("#intentxxxxx", "NullPointerException");
            }

        } else {
            Log.d("#intentxxxxx", "savedIntent echt null");
        }
        // When the extras lack "icd", getString returns null and length() throws here; the catch
        // below swallows it, so no search runs.
        try {
            // a code passed in by the starting intent is searched right away
            if (partnumber.length() > 0) {
                findICDs(partnumber, partnumber);
                // Back from the result list then goes to the chapter list.
                vEbene = "Sucherge";
            }
        } catch (NullPointerException e) {
            Log.d("#intentxxxxx", "NullPointerException");
        }


        // A tap reads the value in tvDRG4 (a code, chapter number or group range, depending on the
        // list) and the row type in tvKontext. Every list method maps xKontext into tvKontext, so
        // that text selects the branch below.
        lvwFoundDRGitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {


                final TextView drgTextView = view.findViewById(R.id.tvDRG4);
                String drg = drgTextView.getText().toString();

                TextView kontextTextView = view.findViewById(R.id.tvKontext);
                String kontext = kontextTextView.getText().toString();


                switch (kontext) {
                    case "ICD":
                        try {


                            // Fetches the full t200_Details_ICD row for the tapped code. Any
                            // exception in this block, including a column the installed database
                            // lacks, lands in the catch that offers the database update.
                            Cursor c1 = dbHelper.returnICD4Details("t200_Details_ICD", "xCode", drg);

                            // Only a found row opens the detail view; an empty result starts
                            // nothing.
                            if ((c1 != null) && c1.moveToFirst()) {


                                String xCode = c1.getString(c1.getColumnIndex("xCode"));

                                String xBez = c1.getString(c1.getColumnIndex("xBez"));


                                String xKapNrTitel = c1.getString(c1.getColumnIndex("xKapNrTitel"));

                                String xGrVonBisBez = c1.getString(c1.getColumnIndex("xGrVonBisBez"));
                                Log.d("#", "soweit 07a2");
                                String GrVonBisJoin = c1.getString(c1.getColumnIndex("GrVonBisJoin"));
                                String xEbeneNr = c1.getString(c1.getColumnIndex("xEbeneNr"));
                                String x3stellerBez = c1.getString(c1.getColumnIndex("x3stellerBez"));
                                String x4stellerBez = c1.getString(c1.getColumnIndex("x4stellerBez"));
                                String x5stellerBez = c1.getString(c1.getColumnIndex("x5stellerBez"));
                                String xVerwendungNachP295301 = c1.getString(c1.getColumnIndex("xVerwendungNachP295301"));
                                String xSynonyme = c1.getString(c1.getColumnIndex("xSynonyme"));
                                String xMeldepfl = c1.getString(c1.getColumnIndex("xMeldepfl"));
                                String kodierbarerEndpunkt = c1.getString(c1.getColumnIndex("kodierbarerEndpunkt"));
                                String xEinschraenkAlterGeschl = c1.getString(c1.getColumnIndex("xEinschraenkAlterGeschl"));


                                String xKrankheit = c1.getString(c1.getColumnIndex("xKrankheit"));
                                String xalleHMGs = c1.getString(c1.getColumnIndex("xalleHMGs"));
                                String xalleDXGs = c1.getString(c1.getColumnIndex("xalleDXGs"));
                                String xDestatisKH = c1.getString(c1.getColumnIndex("xDestatisKH"));


                                String xExot = c1.getString(c1.getColumnIndex("xExot"));
                                String xHeilmittel = c1.getString(c1.getColumnIndex("xHeilmittel"));
                                String GrHintZZZ = c1.getString(c1.getColumnIndex("GrHintZZZ"));
                                String ICD3HintZZZ = c1.getString(c1.getColumnIndex("ICD3HintZZZ"));

                                String xICD4HintZZZ = c1.getString(c1.getColumnIndex("xICD4Hint"));
                                String xICD5HintZZZ = c1.getString(c1.getColumnIndex("xICD5Hint"));
                                String xfav = c1.getString(c1.getColumnIndex("xfav"));
                                String xICD11 = c1.getString(c1.getColumnIndex("xWHOicd11"));


                                // These calls dereference GrHintZZZ and xSynonyme, so both are
                                // made "" first.
                                if (GrHintZZZ == null) { // from null to ""
                                    GrHintZZZ = "";
                                }
                                if (xSynonyme == null) { // from null to ""
                                    xSynonyme = "";
                                }
                                Log.d("#", "soweit zzz:" + GrHintZZZ.length());
                                Log.d("#", "soweit zzz-String=:" + GrHintZZZ);
                                Log.d("#", "soweit zzzsyn:" + xSynonyme.length());
                                Log.d("#", "soweit zzzsyn-String=:" + xSynonyme);


                                // The current search terms are passed along with the code's
                                // fields.
                                Bundle xBundle = new Bundle();
                                xBundle.putString(MainActivityNew.KEY_xSearchParam1, xSearchParam1);
                                xBundle.putString(MainActivityNew.KEY_xSearchParam2, xSearchParam2);

                                xBundle.putString(MainActivityNew.KEY_CODE, xCode);
                                xBundle.putString(MainActivityNew.KEY_Bez, xBez);
                                xBundle.putString(MainActivityNew.KEY_KapNrTitel, xKapNrTitel);
                                xBundle.putString(MainActivityNew.KEY_xGrVonBisBez, xGrVonBisBez);
                                xBundle.putString(MainActivityNew.KEY_GrVonBis, GrVonBisJoin);
                                xBundle.putString(MainActivityNew.KEY_xEbeneNr, xEbeneNr);
                                xBundle.putString(MainActivityNew.KEY_x3stellerBez, x3stellerBez);
                                xBundle.putString(MainActivityNew.KEY_x4stellerBez, x4stellerBez);
                                xBundle.putString(MainActivityNew.KEY_x5stellerBez, x5stellerBez);
                                xBundle.putString(MainActivityNew.KEY_xVerwendungNachP295301, xVerwendungNachP295301);
                                xBundle.putString(MainActivityNew.KEY_xEinschrAlterGeschl, xEinschraenkAlterGeschl);
                                xBundle.putString(MainActivityNew.KEY_xSynonyme, xSynonyme);
                                xBundle.putString(MainActivityNew.KEY_xMeldepfl, xMeldepfl);
                                xBundle.putString(MainActivityNew.KEY_kodierbarerEndpunkt, kodierbarerEndpunkt);
                                xBundle.putString(MainActivityNew.KEY_Krankheit, xKrankheit);
                                xBundle.putString(MainActivityNew.KEY_alleHMGs, xalleHMGs);
                                xBundle.putString(MainActivityNew.KEY_alleDXGs, xalleDXGs);
                                xBundle.putString(MainActivityNew.KEY_xICD11, xICD11);

                                xBundle.putString(MainActivityNew.KEY_Exot, xExot);


                                // These five values are made "" before they are stored, so the
                                // Bundle holds no null for them; the other fields may be stored as
                                // null.
                                if (xHeilmittel == null) { // from null to ""
                                    xHeilmittel = "";
                                }
                                if (ICD3HintZZZ == null) { // from null to ""
                                    ICD3HintZZZ = "";
                                }

                                if (xICD4HintZZZ == null) { // from null to ""
                                    xICD4HintZZZ = "";
                                }
                                if (xICD5HintZZZ == null) { // from null to ""
                                    xICD5HintZZZ = "";
                                }
                                if (xDestatisKH == null) { // from null to ""
                                    xDestatisKH = "";
                                }

                                xBundle.putString(MainActivityNew.KEY_DestatisKH, xDestatisKH);
                                xBundle.putString(MainActivityNew.KEY_heilmittel, xHeilmittel);

                                // The incl/excl hints for the group and for the three-, four- and
                                // five-character levels go under their own keys.
                                xBundle.putString(MainActivityNew.KEY_Hint_GrVonBis_incl_excl, GrHintZZZ);
                                xBundle.putString(MainActivityNew.KEY_Hint_ICD3_incl_excl, ICD3HintZZZ);
                                xBundle.putString(MainActivityNew.KEY_Hint_ICD4_incl_excl, xICD4HintZZZ);
                                xBundle.putString(MainActivityNew.KEY_Hint_ICD5_incl_excl, xICD5HintZZZ);
                                xBundle.putString(MainActivityNew.KEY_xfav, xfav);


                                // The Bundle becomes the extras of the intent that opens
                                // DetailActivity.
                                Intent xIntent = new Intent(MainActivityNew.this, DetailActivity.class);
                                xIntent.putExtras(xBundle);

                                startActivity(xIntent);


                            }
                            c1.close();
                            Log.d("#", "soweit 07b");

                        } catch (Exception e) {
                            // missing columns: offer the database update
                            new AlertDialog.Builder(context)
                                    .setTitle("Update")
                                    .setMessage("Aktualität:" + "\n" + "Integration neuer Diagnosen." +
                                            "\n\n" +
                                            "Das Datenbank-Update dauert ca. 20 Sekunden.")

                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                            dialog.dismiss();


                                            // sql_liste runs the database update after the dialog
                                            // is closed; the tap on the row is not repeated.
                                            dbHelper.sql_liste();


                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            Log.d("#", "soweit 07a case icd");
                        }
                        break;
                    case "Ergotherapie":
                        // These Heilmittel contexts only show a note in this version; the six
                        // cases differ only in the text they match.
                        Toast.makeText(context, "Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", Toast.LENGTH_LONG).show();
                        break;

                    case "Physiotherapie":
                        Toast.makeText(context, "Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", Toast.LENGTH_LONG).show();
                        break;

                    case "Podologie":
                        Toast.makeText(context, "Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", Toast.LENGTH_LONG).show();
                        break;

                    case "Ernährungstherapie":
                        Toast.makeText(context, "Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", Toast.LENGTH_LONG).show();
                        break;

                    case "Stimm-/Sprech-/Sprach/Schluckth.":
                        Toast.makeText(context, "Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", Toast.LENGTH_LONG).show();
                        break;
                    case "Stimm-/Sprech-/Sprachth.":
                        Toast.makeText(context, "Die PRO-Version würde jetzt passende Details aus dem Heilmittelkatalog zeigen.", Toast.LENGTH_LONG).show();
                        break;

                    case "Kapitel":
                        // The first two characters of the chapter number shown in the row select
                        // the chapter, e.g. "01"; the number is also kept in vComingFromKapitel
                        // for onBackPressed.
                        listOfGroups(drg.substring(0, 2));
                        vComingFromKapitel = drg.substring(0, 2);


                        setTitle("ICD Kapitel " + drg.substring(0, 2));
                        break;

                    case "Gruppe":
                        // For a group row, tvDRG4 holds its range, e.g. "H10-H13", which selects
                        // the codes of that group.
                        listOfGroupItems(drg);
                        setTitle("ICD Gruppe " + drg);
                        break;

                    case "Kategorie":
                        // Saved so that onBackPressed can return to the list this category was
                        // opened from.
                        vComingFrom = getTitle().toString();

                        // number of code characters without the markers * ! . -
                        int selLength = drg.substring(0, 5).replace("*", "").replace("!", "").replace(".", "").replace("-", "").length();


                        // A three-character category such as "H10.-" (stripped to "H10") lists its
                        // four-character codes; a four-character one such as "H10.0" (stripped to
                        // "H100") lists its five-character codes. substring(0, 5) needs a code of
                        // at least five characters.
                        if (selLength == 3) {
                            listOfItems_Ebene4(drg.substring(0, 3));
                        }

                        if (selLength == 4) {
                            listOfItems_Ebene5(drg.substring(0, 5).replace("*", "").replace("!", "").replace(".", "").replace("-", ""));
                        }
                        setTitle("Kategorie " + drg);
                        break;


                    default:

                        // Any other context text only shows a short note.
                        Toast.makeText(context, "noch nicht fertig", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });


        // Each scroll callback re-runs updateView, because rows coming into view are bound by the
        // adapter with plain text and so lose their highlights.
        lvwFoundDRGitems.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {


                this.currentScrollState = i;
                this.isScrollCompleted();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
                updateView();

            }

            private void isScrollCompleted() {

            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        // Puts a fixed plain-text string on the clipboard and confirms with a snackbar; nothing is
        // read from the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboardManager = (ClipboardManager) (getSystemService(Context.CLIPBOARD_SERVICE));

                String clipText = "Hello, stupid!";

                ClipData clip = ClipData.newPlainText("simple text", clipText);
                clipboardManager.setPrimaryClip(clip);


                Snackbar.make(view, "Von der Zwischenablage eingefügt", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();


            }
        });


        // Built here but connected only in onStart, which follows onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Registered on the search view in onCreateOptionsMenu; the switch has no cases, so such
     * clicks do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


    /**
     * Copies in 1 KB blocks until read returns 0 or -1, then flushes and closes both streams, so
     * the caller must not use either stream afterwards. An IOException is passed on to the caller.
     */
    public void copyDB(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        //---copy 1K bytes at a time---
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Shows a dialog without buttons; setCancelable(true) lets the user close it, e.g. with the
     * back key.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }


    /**
     * Rebinds the list to the top level for "ICD" or "Kapitel" (both show the chapter list) or to
     * the favourites; any other value rebinds the existing adapter unchanged. The row count line
     * is hidden in every case.
     */
    public void goHome(String param) {

        Cursor cursor = null;


        switch (param) {
            case "ICD":
                cursor = dbHelper.returnICD1Kapitel();

                String[] fromICD = new String[]{"_id", "xKapNr", "xKapTitel", "xKontext"};
                int[] toICD = new int[]{R.id.tvSearchID, R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};
                curAdapter = new SimpleCursorAdapter(this, R.layout.datadetail_list_founditems, cursor, fromICD, toICD, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                vEbene = "ListeKap";
                break;
            case "Kapitel":
                cursor = dbHelper.returnICD1Kapitel();

                String[] fromKapitel = new String[]{"_id", "xKapNr", "xKapTitel", "xKontext"};
                int[] toKapitel = new int[]{R.id.tvSearchID, R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};
                curAdapter = new SimpleCursorAdapter(this, R.layout.datadetail_list_founditems, cursor, fromKapitel, toKapitel, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                vEbene = "ListeKap";
                break;
            // listOfFavoritenItems sets curAdapter and vEbene itself; the setAdapter call below
            // binds that same adapter again.
            case "Favoriten":
                listOfFavoritenItems("1");
                break;

            default:
                break;
        }


        tvwRowCount.setText("");
        tvwRowCount.setVisibility(View.GONE);


        lvwFoundDRGitems.setAdapter(curAdapter);


    }


    /**
     * Searches for rows that match both terms and shows them, or clears the list and shows "Keine
     * Daten gefunden" when none match. The row count line is shown in either case.
     */
    public void findICDs(String searchParam1, String searchParam2) {
        Cursor cursorList = null;
        boolean bnotification_Suche2Begriffe = true;

        // Each term is surrounded by %, the SQL LIKE wildcard, e.g. "fieber" becomes "%fieber%",
        // so that under LIKE a term matches anywhere in the searched text.
        searchParam1 = "%" + searchParam1 + "%";
        searchParam2 = "%" + searchParam2 + "%";


        String[] selArgsListICDs = {searchParam1, searchParam2};
        // Passes two arguments joined with "and"; a single-term search passes the same term twice,
        // so the condition reduces to that term alone.
        cursorList = dbHelper.returnData_Conjunction(2, selArgsListICDs, "and");


        // getCount is called on the returned cursor right away, so returnData_Conjunction must
        // return a cursor, not null.
        tvwRowCount.setText(cursorList.getCount() + " Treffer");
        tvwRowCount.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bnotification_Suche2Begriffe = sharedPreferences.getBoolean("notifications_Suche2Begriffe", false);

        if (cursorList.getCount() == 0) {

            tvwRowCount.setText("Keine Daten gefunden");
            lvwFoundDRGitems.setAdapter(null);
        } else {


            //Assign adapter to ListView
            String[] dataFields = new String[]{"xID", "xCode", "xBez", "xKontext"};
            int[] toViewIDs = new int[]{R.id.tvSearchID, R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};

            // CursorAdapter requires an "_id" column in the cursor even when "_id" is not among the
            // mapped fields, as here.
            curAdapter = new SimpleCursorAdapter(this, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            lvwFoundDRGitems.setAdapter(curAdapter);
            setTitle("Suchergebnis");
        }

    }

    /**
     * Inflates the menu and configures the search view; sw is set only here, so the query
     * callbacks can run only after this method.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        sw = (SearchView) searchMenuItem.getActionView();
        // Ties the view to this activity's searchable configuration, looked up by its component
        // name.
        sw.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Starts collapsed to the search icon; setMaxWidth limits the expanded field to 550
        // pixels.
        sw.setIconifiedByDefault(true);


        sw.setOnClickListener(this);
        sw.setOnSearchClickListener(this);
        // Query changes and submits reach onQueryTextChange and onQueryTextSubmit of this
        // activity.
        sw.setOnQueryTextListener(this);
        sw.setMaxWidth(550);
        sw.setQueryHint("Code oder Begriff");


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Menu actions that swap the list (home, favourites, Heilmittel groups) also set the title;
     * the rest start other activities. Every case breaks, and the method returns super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.action_home:
                goHome("Kapitel");
                setTitle("ICD Kapitel");
                break;

            case R.id.action_pro:
                startActivity(new Intent(this, ProInfoActivity.class));
                break;

            case R.id.action_favoriten:
                // The old title is saved before the list and title change, since onBackPressed
                // parses vComingFrom to go back.
                vComingFrom = getTitle().toString();
                tvwRowCount.setText("");
                tvwRowCount.setVisibility(View.GONE);


                listOfFavoritenItems("1");


                setTitle("Favoriten");

                break;


            case R.id.action_heilmittelIndikGr:

                // Same as for the favourites: the saved title lets the "ListeHmi" case of
                // onBackPressed return to this list.
                vComingFrom = getTitle().toString();
                tvwRowCount.setText("");
                tvwRowCount.setVisibility(View.GONE);


                listOfHeilmittelIndikationsgruppen();

                setTitle("Heilmittel-Indikationsgruppen");

                break;

            case R.id.action_icd11:
                startActivity(new Intent(this, ICD11InfoActivity.class));
                break;


            case R.id.action_einstellungen:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.action_info_search:
                startActivity(new Intent(this, SearchInfoActivity.class));
                break;

            case R.id.action_icf:
                startActivity(new Intent(this, IcfInfoActivity.class));
                break;

            case R.id.action_quellen:
                startActivity(new Intent(this, SourceInfoActivity.class));
                break;

            case R.id.action_info:
                startActivity(new Intent(this, DokuInfoActivity.class));
                break;


            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Reloads the favourites list when it is on screen and reopens myDb, which onPause closed.
     */
    @Override
    protected void onResume() {

        if (getTitle() == "Favoriten") {
            listOfFavoritenItems("1");
        }
        super.onResume();


        myDb.open();
    }

    @Override
    protected void onPause() {

        // Closed before super.onPause, the reverse of the order in onResume.
        myDb.close();
        super.onPause();


    }


    /**
     * Connects the client before starting the view action; onStop ends an identical action before
     * disconnecting, so both methods must build the same Action.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://de.cytafen.med.icd10_11_lite/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://de.cytafen.med.icd10_11_lite/http/host/path")
        );
        // end runs before disconnect, while the client is still connected.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }


    // goes one level up, depending on the list currently shown (first 8 characters of vEbene)
    @Override
    public void onBackPressed() {


        // Every value this class assigns to vEbene has at least eight characters, so substring(0,
        // 8) succeeds; "Favoriten Favoriten", for example, gives "Favorite".
        String vEbeneSub8 = vEbene.substring(0, 8);
        switch (vEbeneSub8) {


            case "ListeHmi":
                // The first 9 characters of the earlier title pick the target. A title starting
                // with neither "ICD Grupp" nor "ICD Kapit", such as "Favoriten", leads to the
                // chapter list.
                String vEbeneHMI = vComingFrom.substring(0, 9);
                switch (vEbeneHMI) {
                    case "ICD Grupp":
                        // Strips the 11-character prefix "ICD Gruppe ", e.g. "ICD Gruppe H10-H13"
                        // gives "H10-H13".
                        String vComingFromGruppe = vComingFrom.substring(11, vComingFrom.length());
                        listOfGroupItems(vComingFromGruppe);
                        setTitle("ICD Gruppe " + vComingFromGruppe);
                        break;
                    case "ICD Kapit":
                        int kapLaenge = vComingFrom.length();
                        // "ICD Kapitel" alone or followed by a two-digit chapter number
                        switch (kapLaenge) {

                            // e.g. "ICD Kapitel 01" has 14 characters, and characters 12 and 13
                            // are "01".
                            case 14:
                                listOfGroups(vComingFrom.substring(12, 14));
                                setTitle("ICD Kapitel " + vComingFrom.substring(12, 14));
                                break;
                            case 11:
                                goHome("ICD");
                                setTitle("ICD Kapitel");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // opened from any other list: back to the chapter list
                        goHome("ICD");
                        setTitle("ICD Kapitel");
                        break;
                }
                break;


            // Back from a chapter's groups always goes to the chapter list, whichever chapter
            // follows in vEbene.
            case "ListeGrp":
                goHome("ICD");
                setTitle("ICD Kapitel");

                break;

            case "ListeICD":
                // vComingFromKapitel is only set by a click on a chapter row. Group lists opened
                // another way return to whatever chapter was opened last, or to the chapter list
                // if none was opened yet.
                if (vComingFromKapitel == null) {
                    goHome("ICD");
                    setTitle("ICD Kapitel");
                    break;
                }
                listOfGroups(vComingFromKapitel);
                setTitle("ICD Kapitel " + vComingFromKapitel);
                break;

            // The chapter list is the top level, so back closes the activity.
            case "ListeKap":
                finish();
                break;

            // Same rules as the "ListeHmi" case: the saved title picks a group list, a chapter's
            // groups or the chapter list.
            case "Favorite":
                String vComingFromRoot = vComingFrom.substring(0, 9);
                switch (vComingFromRoot) {
                    case "ICD Grupp":
                        String vComingFromGruppe = vComingFrom.substring(11, vComingFrom.length());
                        listOfGroupItems(vComingFromGruppe);
                        setTitle("ICD Gruppe " + vComingFromGruppe);
                        break;
                    case "ICD Kapit":
                        int kapLaenge = vComingFrom.length();
                        // "ICD Kapitel" alone or followed by a two-digit chapter number
                        switch (kapLaenge) {

                            case 14:
                                listOfGroups(vComingFrom.substring(12, 14));
                                setTitle("ICD Kapitel " + vComingFrom.substring(12, 14));
                                break;
                            case 11:
                                goHome("ICD");
                                setTitle("ICD Kapitel");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // opened from any other list: back to the chapter list
                        goHome("ICD");
                        setTitle("ICD Kapitel");
                        break;
                }
                break;


            case "Kategori":

                // Titles that start with anything other than "ICD Gruppe", such as "Favoriten",
                // fall through to the title check below.
                switch (vComingFrom.length() < 10 ? vComingFrom : vComingFrom.substring(0, 10)) {
                    case "ICD Gruppe":
                        // Takes the seven-character range after "ICD Gruppe ", e.g. "H10-H13". The
                        // title then starts with "ICD Gruppe", so the title check below matches
                        // nothing and this group list stays.
                        String vEbeneGruppe = vComingFrom.substring(11, 18);
                        listOfGroupItems(vEbeneGruppe);
                        setTitle(vComingFrom);

                }


                // The title is read again after the block above may have changed it; it still
                // starts with "Kategorie" only when vComingFrom was not a group title.
                String vTitleSub9 = getTitle().toString().substring(0, 9);
                switch (vTitleSub9) {
                    case "Kategorie":

                        // Counts the code characters after "Kategorie " without markers, e.g.
                        // "Kategorie H10.0" gives "H100" of length 4 and "Kategorie H10.-" gives
                        // "H10" of length 3.
                        int selvComingFromLength = getTitle().toString().substring(10).replace("!", "").replace("*", "").replace(".", "").replace("-", "").length();


                        switch (selvComingFromLength) {

                            case 4:
                                // In a 4-character code's list, vComingFrom holds the parent
                                // category title, e.g. "Kategorie A01.-". Opened from another
                                // list, such as the favourites or the search results, the parent
                                // title is built from the first three characters of the code in
                                // the title. Stripping it gives "A01", which rebuilds the level-4
                                // list.
                                if (!vComingFrom.startsWith("Kategorie ")) {
                                    vComingFrom = "Kategorie " + getTitle().toString().substring(10, 13) + ".-";
                                }
                                // The stripped parent code, e.g. "H10" from "Kategorie H10.-",
                                // rebuilds the level-4 list, and the parent title becomes the
                                // title again.
                                listOfItems_Ebene4(vComingFrom.substring(10).replace("!", "").replace("*", "").replace(".", "").replace("-", ""));
                                setTitle(vComingFrom);

                                break;

                            case 3:

                                // A three-character category goes back to its group, which the
                                // database looks up from the code; the group range is in the first
                                // column of the first row, e.g. "H10-H13".
                                Cursor cGrZu3st = dbHelper.returnGruppeZu3Steller(getTitle().toString().substring(10).replace("!", "").replace("*", "").replace(".", "").replace("-", ""));
                                cGrZu3st.moveToFirst();

                                listOfGroupItems(cGrZu3st.getString(0));

                                setTitle("ICD Gruppe " + cGrZu3st.getString(0));
                                cGrZu3st.close();
                                break;

                            default:
                                break;
                        }


                }
                break;


            // Search results always go back to the chapter list.
            case "Sucherge":
                goHome("ICD");
                setTitle("ICD Kapitel");
                break;


            default:
                break;


        }
    }



    public void onButtonKlick(String Taste, String parent, String ebene3, String ebene4) {
    }


    /**
     * Shows the chapter list, the top level: chapter number in tvDRG4, title in tvDRGbez and
     * xKontext in tvKontext, the value onItemClick switches on. vEbene "ListeKap" makes back close
     * the activity.
     */
    public void treeRootICD() {

        tvwRowCount.setText("");
        tvwRowCount.setVisibility(View.GONE);

        Cursor cursorList = dbHelper.returnICD1Kapitel();

        String[] dataFields = new String[]{
                "_id", "xKapNr", "xKapTitel", "xKontext"};

        int[] toViewIDs = new int[]
                {R.id.tvSearchID,
                        R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};


        curAdapter = new SimpleCursorAdapter(this, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        lvwFoundDRGitems.setAdapter(curAdapter);
        vEbene = "ListeKap";

    }


    /**
     * Shows the groups of one chapter, with each group's range in tvDRG4; vEbene keeps the chapter
     * number, e.g. "ListeGrp 01", and back goes to the chapter list.
     */
    public void listOfGroups(String kapnr) {
        Cursor cursorList;


        cursorList = dbHelper.returnICD2KapitelGruppen(kapnr);


        String[] dataFields = new String[]{
                "_id", "xGrVonBis",
                "xGrBez", "xKontext"};

        int[] toViewIDs = new int[]{
                R.id.tvSearchID,  // list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};


        curAdapter = new SimpleCursorAdapter(context, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        lvwFoundDRGitems.setAdapter(curAdapter);


        vEbene = "ListeGrp " + kapnr;
    }


    /**
     * Lists the codes of one group, given its range as shown in tvDRG4 of a group row, e.g.
     * "H10-H13". vEbene becomes e.g. "ListeICD H10-H13", and back returns to the groups of
     * vComingFromKapitel.
     */
    public void listOfGroupItems(String kapnr) {
        Cursor cursorList;

        cursorList = dbHelper.returnICD3GruppenItems(kapnr);

        String[] dataFields = new String[]{
                "_id", "xCode", "xBez", "xKontext"};
        int[] toViewIDs = new int[]{
                R.id.tvSearchID,// list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};

        curAdapter = new SimpleCursorAdapter(context, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        lvwFoundDRGitems.setAdapter(curAdapter);
        vEbene = "ListeICD "+kapnr;


    }


    /**
     * Lists the four-character codes below a three-character category given without markers, e.g.
     * "H10". vEbene starts with "Kategori", so back uses the title and vComingFrom to go up.
     */
    public void listOfItems_Ebene4(String searchInput) {


        Cursor cursorList = dbHelper.returnICD_Ebene4(searchInput);


        String[] dataFields = new String[]{"_id", "xCode", "xBez", "xKontext"};


        int[] toViewIDs = new int[]{
                R.id.tvSearchID,  // list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};

        curAdapter = new SimpleCursorAdapter(context, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        lvwFoundDRGitems.setAdapter(curAdapter);
        vEbene = "Kategorie " + searchInput;

    }

    /**
     * Same as listOfItems_Ebene4, one level lower: the argument is a four-character code without
     * markers, e.g. "H100".
     */
    public void listOfItems_Ebene5(String searchInput) {


        Cursor cursorList = dbHelper.returnICD_Ebene5(searchInput);


        String[] dataFields = new String[]{"_id", "xCode", "xBez", "xKontext"};


        int[] toViewIDs = new int[]{
                R.id.tvSearchID,  // list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};

        curAdapter = new SimpleCursorAdapter(context, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        lvwFoundDRGitems.setAdapter(curAdapter);
        vEbene = "Kategorie " + searchInput;

    }

    /**
     * Shows a cursor supplied by the caller with the same four-column mapping as the group lists;
     * the row count line is left as it is.
     */
    public void populateList(Cursor cursorList) {


        String[] dataFields = new String[]{"_id", "xCode", "xBez", "xKontext"};
        int[] toViewIDs = new int[]{R.id.tvSearchID,// list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};

        curAdapter = new SimpleCursorAdapter(context, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        lvwFoundDRGitems.setAdapter(curAdapter);
        // Back from this list returns to the groups of vComingFromKapitel, or to the chapters.
        vEbene = "ListeICD ";


    }


    /**
     * Shows the Heilmittel indication groups and hides the row count; back from this list (vEbene
     * "ListeHmi") uses the vComingFrom saved by onOptionsItemSelected.
     */
    public void listOfHeilmittelIndikationsgruppen() {
        Cursor cursorList;


        tvwRowCount.setText("");
        tvwRowCount.setVisibility(View.GONE);

        cursorList = dbHelper.returnHeilmittelliste();

        String[] dataFields = new String[]{"_id", "xCode", "xBez", "xKontext"};


        int[] toViewIDs = new int[]{
                R.id.tvSearchID,  // list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};


        curAdapter = new SimpleCursorAdapter(this, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        lvwFoundDRGitems.setAdapter(curAdapter);

        vEbene = "ListeHmi";

    }

    /**
     * Lists the favourites for the given value, which every caller in this class passes as "1".
     * vEbene "Favoriten Favoriten" matches the "Favorite" case of onBackPressed.
     */
    public void listOfFavoritenItems(String kapnr) {
        Cursor cursorList;


        cursorList = dbHelper.returnListeAlleFavoriten(kapnr);


        String[] dataFields = new String[]{"_id", "xCode", "xBez", "xKontext"};

        int[] toViewIDs = new int[]{
                R.id.tvSearchID,  // list row id
                R.id.tvDRG4, R.id.tvDRGbez, R.id.tvKontext};


        curAdapter = new SimpleCursorAdapter(context, R.layout.datadetail_list_founditems, cursorList, dataFields, toViewIDs, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        lvwFoundDRGitems.setAdapter(curAdapter);

        vEbene = "Favoriten Favoriten";

    }


    /**
     * Runs a two-term search on submit: "term1&term2" is split at the first "&" into the two
     * terms, and otherwise both hold the whole query. Returning false lets the search view also
     * handle the submit in its default way.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        if (sw.getQuery().toString().isEmpty()) {
            showMessage("", "Sie haben kein Suchwort eingegeben.");
        } else {

            // Without "&" both hold the same text, so the highlighter marks it in one colour.
            xSearchParam1 = sw.getQuery().toString();
            xSearchParam2 = sw.getQuery().toString();
            // "term1&term2" searches for both terms
            if (xSearchParam1.contains("&")) {
                // e.g. "Fieber&Kind" gives "Fieber" and "Kind"; a query ending in "&" leaves the
                // second term empty.
                xSearchParam1 = xSearchParam1.substring(0, xSearchParam1.indexOf("&"));
                xSearchParam2 = xSearchParam2.substring(xSearchParam2.indexOf("&") + 1, xSearchParam2.length());
            }
            findICDs(xSearchParam1, xSearchParam2);
            vEbene = "Sucherge";
        }

        return false;
    }


    /**
     * Searches as the user types, once the query is not empty. Queries naming Heilmittel
     * indication codes or Morbi-RSA elements only show a message; any other query is searched as
     * one term.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (!sw.getQuery().toString().isEmpty()) {

            String xSearchParam = sw.getQuery().toString();
            xSearchParam1 = xSearchParam;
            // Both names get the same text here, so without "&" only one highlight colour is
            // used.
            xSearchParam2 = xSearchParam;
            // Heilmittel indication codes and Morbi-RSA elements are only searchable in the pro version
            if (xSearchParam.contains("EN1") || xSearchParam.contains("EN2") || xSearchParam.contains("EN3") || xSearchParam.contains("EN4") ||
                    xSearchParam.contains("PS1") || xSearchParam.contains("PS2") || xSearchParam.contains("PS3") || xSearchParam.contains("PS4") || xSearchParam.contains("PS5") ||
                    xSearchParam.contains("SB1") || xSearchParam.contains("SB2") || xSearchParam.contains("SB3") || xSearchParam.contains("SB4") || xSearchParam.contains("SB5") || xSearchParam.contains("SB6") || xSearchParam.contains("SB7") ||
                    xSearchParam.contains("AT1") || xSearchParam.contains("AT2") || xSearchParam.contains("AT3") ||
                    xSearchParam.contains("EX1") || xSearchParam.contains("EX2") || xSearchParam.contains("EX3") ||
                    xSearchParam.contains("LY1") || xSearchParam.contains("LY2") || xSearchParam.contains("LY3") ||
                    xSearchParam.contains("SO1") || xSearchParam.contains("SO2") || xSearchParam.contains("SO3") || xSearchParam.contains("SO4") || xSearchParam.contains("SO5") ||
                    xSearchParam.contains("WS1") || xSearchParam.contains("WS2") ||
                    xSearchParam.contains("ZN1") || xSearchParam.contains("ZN2") ||
                    xSearchParam.contains("RE1") || xSearchParam.contains("RE2") ||
                    xSearchParam.contains("SC1") || xSearchParam.contains("SC2") ||
                    xSearchParam.contains("SP1") || xSearchParam.contains("SP2") || xSearchParam.contains("SP3") || xSearchParam.contains("SP4") || xSearchParam.contains("SP5") || xSearchParam.contains("SP6") ||
                    xSearchParam.contains("ST1") || xSearchParam.contains("ST2") || xSearchParam.contains("ST3") || xSearchParam.contains("ST4") ||
                    xSearchParam.contains("en1") || xSearchParam.contains("en2") || xSearchParam.contains("en3") || xSearchParam.contains("en4") ||
                    xSearchParam.contains("ps1") || xSearchParam.contains("ps2") || xSearchParam.contains("ps3") || xSearchParam.contains("ps4") || xSearchParam.contains("ps5") ||
                    xSearchParam.contains("sb1") || xSearchParam.contains("sb2") || xSearchParam.contains("sb3") || xSearchParam.contains("sb4") || xSearchParam.contains("sb5") || xSearchParam.contains("sb6") || xSearchParam.contains("sb7") ||
                    xSearchParam.contains("at1") || xSearchParam.contains("at2") || xSearchParam.contains("at3") ||
                    xSearchParam.contains("ex1") || xSearchParam.contains("ex2") || xSearchParam.contains("ex3") ||
                    xSearchParam.contains("ly1") || xSearchParam.contains("ly2") || xSearchParam.contains("ly3") ||
                    xSearchParam.contains("so1") || xSearchParam.contains("so2") || xSearchParam.contains("so3") || xSearchParam.contains("so4") || xSearchParam.contains("so5") ||
                    xSearchParam.contains("ws1") || xSearchParam.contains("ws2") ||
                    xSearchParam.contains("zn1") || xSearchParam.contains("zn2") ||
                    xSearchParam.contains("re1") || xSearchParam.contains("re2") ||
                    xSearchParam.contains("sc1") || xSearchParam.contains("sc2") ||
                    xSearchParam.contains("sp1") || xSearchParam.contains("sp2") || xSearchParam.contains("sp3") || xSearchParam.contains("sp4") || xSearchParam.contains("sp5") || xSearchParam.contains("sp6") ||
                    xSearchParam.contains("st1") || xSearchParam.contains("st2") || xSearchParam.contains("st3") || xSearchParam.contains("st4") ||
                    xSearchParam.contains("HMG") || xSearchParam.contains("DXG") || xSearchParam.contains("KRH")) {

                // The check matches substrings, so any query containing one of the listed
                // letter-digit pairs, in all capitals or all lower case, gets this message and no
                // search.
                showMessage("", "Nur in der Pro-Version möglich: Zu Heilmittelindikationen (EN1, EN2, AT1 etc.) oder zu Morbi-RSA-Elementen passende ICDs finden.");

            } else {

                // combining two terms with & is a pro feature: only the first term is searched
                if (xSearchParam.contains("&")) {
                    // e.g. "Fieber&Kind" searches "Fieber" alone after the message.
                    xSearchParam1 = xSearchParam.substring(0, xSearchParam.indexOf("&"));
                    showMessage("", "Nur in der Pro-Version möglich: 2 Begriffe mit & verbinden");
                    xSearchParam2 = xSearchParam.substring(xSearchParam.indexOf("&") + 1, xSearchParam.length());
                    // Both names now hold the same text, so markierenUrspruengSuchbegriffe skips
                    // its second highlight.
                    xSearchParam2 = xSearchParam1;
                }

                // Both terms need at least three characters, e.g. "Fi" shows the chapter list
                // again while "Fie" searches; both terms hold the same text here, so one length
                // decides.
                if (xSearchParam1.length() > 2 && xSearchParam2.length() > 2) {
                    findICDs(xSearchParam1, xSearchParam2);
                    vEbene = "Sucherge";
                } else {
                    // goHome("ICD") also resets vEbene to "ListeKap".
                    goHome("ICD");
                }
                // Re-marks the rows on screen with the new terms.
                updateView();
            }

        }
        return false;
    }







    private void updateView() { // only the rows currently on screen


        int anzZeilen = lvwFoundDRGitems.getCount();
        Log.d("#anzZeilen", "++" + anzZeilen);
        // getChildAt(i) is the row at the first visible position plus i, so the loop visits
        // exactly the visible rows. A row is marked only when both its text and xSearchParam1 pass
        // DetailActivity.isNullOrBlank as not blank.
        for (int i = 0; i <= lvwFoundDRGitems.getLastVisiblePosition() - lvwFoundDRGitems.getFirstVisiblePosition(); i++) {

            TextView icdBezTV = lvwFoundDRGitems.getChildAt(i).findViewById(R.id.tvDRGbez);
            String icdBez = icdBezTV.getText().toString();

            Log.d("#icdBez", "++" + icdBez);

            if (!DetailActivity.isNullOrBlank(icdBez) && !DetailActivity.isNullOrBlank(xSearchParam1)) {

                markierenUrspruengSuchbegriffe(icdBezTV, icdBez, xSearchParam1, xSearchParam2);
            }

        }
    }

    /**
     * Builds a SpannableString of the row text with a background span over the first match of each
     * term and puts it back into the TextView.
     */
    private void markierenUrspruengSuchbegriffe(TextView TV, String icdBez, String xSearchParam1, String xSearchParam2) {


        final SpannableString sbICDbezFarbSuchbegriffe = new SpannableString(icdBez);

        // highlights the first case-insensitive occurrence of each search term
        if (icdBez.toLowerCase().contains(xSearchParam1.toLowerCase())) {
            // The indices come from the lower-cased text, e.g. "Akute Bronchitis" with "bronch"
            // gives the span 6 to 12.
            sbICDbezFarbSuchbegriffe.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorBARMERgruen)), icdBez.toLowerCase().indexOf(xSearchParam1.toLowerCase()), icdBez.toLowerCase().indexOf(xSearchParam1.toLowerCase()) + xSearchParam1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // The second highlight is skipped when both parameters hold the same text.
        if (!xSearchParam1.equals(xSearchParam2)) {
            if (icdBez.toLowerCase().contains(xSearchParam2.toLowerCase())) {
                // The second term is marked in the other colour.
                sbICDbezFarbSuchbegriffe.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorMittelgruen)),
                        icdBez.toLowerCase().indexOf(xSearchParam2.toLowerCase()), icdBez.toLowerCase().indexOf(xSearchParam2.toLowerCase()) + xSearchParam2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        // setText replaces the plain text the adapter bound; the spans stay until the row is bound
        // again.
        TV.setText(sbICDbezFarbSuchbegriffe);

    }

    /**
     * Makes matches of the web-address pattern in originalText clickable; a tap opens a fixed web
     * address with ACTION_VIEW, whatever text was matched.
     */
    private void markierenHyperlinksWeb(TextView TV, String originalText) {


        final SpannableString s = new SpannableString(originalText);

        // The pattern is anchored with ^, so m.find() can match only at the start of the text, and
        // the loop below runs at most once.
        Pattern WEB_URL_PATTERN_GIT = Pattern.compile("^(?:http(s)?:\\/\\/)?[\\w.-]+(?:\\.[\\w\\.-]+)+[\\w\\-\\._~:/?#[\\]@!\\$&'\\(\\)\\*\\+,;=.]]");
        Matcher m = WEB_URL_PATTERN_GIT.matcher(originalText);

        Log.d("#clickableSTART", "clickableSTART");

        while (m.find()) {
            Log.d("#clickable", " m.start() m.end()=" + m.start() + " " + m.end());
            Log.d("#clickable substring", "originalText.substring" + originalText.substring(m.start(), m.end()));
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Log.d("#clickable onClick", "onClick goto playstore ");

                    Uri Link = Uri.parse("https://institute.example");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Link);
                    // NO_HISTORY keeps the opened activity off the back stack once the user leaves
                    // it, and MULTIPLE_TASK together with the other flag lets it start in a
                    // separate task.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(myIntent);
                    } catch (Exception noofficialmarket) {
                        // If the flagged intent cannot be started, the same address is tried again
                        // without the flags.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://institute.example")));
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(true);
                    // Links are underlined and drawn in the light orange colour instead of the
                    // default link colour.
                    paint.setColor(getResources().getColor(R.color.colorOrangeLight));
                }
            };

            s.setSpan(clickable, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TV.setText(s);
        // LinkMovementMethod passes taps on the text to the ClickableSpan objects; without it the
        // spans are drawn but do not react.
        TV.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
