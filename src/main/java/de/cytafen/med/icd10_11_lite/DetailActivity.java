/*
 * Shows the detail screen for one ICD code, filling about thirty TextViews from string extras of
 * the launching Intent and switching sections on or off with switches from the default
 * SharedPreferences. onCreate trims the extras, builds spans that highlight search terms passed
 * from the search screen, and turns code-like tokens in the hint and synonym texts into clickable
 * spans whose click opens a dialog that leads to ProInfoActivity. A favourite star is stored per
 * code in column xfav of table t200_Details_ICD through DataBaseHelper; onPrepareOptionsMenu reads
 * it and onOptionsItemSelected toggles it. Both menu callbacks read the code from savedIntent,
 * which onCreate assigns first in the activity lifecycle. The DataBaseHelper held in dbHelper is
 * opened in onCreate and closed in onDestroy.
 */
package de.cytafen.med.icd10_11_lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that displays one code's details; every view reference below is looked up once in
 * onCreate and then only has its text, spans or visibility changed there.
 */
public class DetailActivity extends AppCompatActivity {
    private ScrollView svICDdetail;
    private Toolbar tb;

    private TextView tvICD_01;
    private TextView tvICD_02;
    private TextView tvICD_11;

    private TextView tvICD_02b;

    private TextView tvICD_03bez;
    private TextView tvICD_04bez;
    private TextView tvICD_06bez;
    private TextView tvICD_07bez;
    private TextView tvICD_09bez;
    private TextView tvICD_11bez;
    private TextView tvICD_18bez;
    private TextView tvICD_20bez;
    private TextView tvICD_03;
    private TextView tvICD_04;
    private TextView tvICD_11b;
    private TextView tvICD_11bbez;
    private TextView tvICD_11c;
    private TextView tvICD_11cbez;
    private TextView tvICD_11d;
    private TextView tvICD_11dbez;
    private TextView tvICD_06;
    private TextView tvICD_07;

    private TextView tvICD_08;
    private TextView tvICD08_c;
    private TextView tvICD_08bbez;
    private TextView tvICD_08b;

    private TextView tvICD_09;
    private TextView tvICD_10;
    private TextView tvICD_18;

    private TextView tvICD_12;

    private TextView tvICD_20;

    private TextView tvICD_21bez;
    private TextView tvICD_21;
    private TextView tvICD_22bez;
    private TextView tvICD_22;

    /**
     * The Intent that started the activity, kept so the menu callbacks can read KEY_CODE again
     * after onCreate.
     */
    Intent savedIntent;
    /**
     * Keys of the extras that onCreate and the menu code read. MainActivityNew puts them under its
     * own constants of the same values.
     */
    public final static String KEY_CODE="keycode";
    /**
     * The extras under this key and under KEY_xICD11 must be present, because onCreate calls
     * replace on them directly.
     */
    public final static String KEY_DestatisKH="xDestatisKH";
    public final static String KEY_x3stellerBez = "keyx3stellerBez";
    public final static String KEY_x4stellerBez = "keyx4stellerBez";
    public final static String KEY_x5stellerBez = "keyx5stellerBez";
    public final static String KEY_KapNrTitel="KEY_KapNrTitel";
    public final static String KEY_xEbeneNr = "keyxEbeneNr";
    public final static String KEY_GrVonBis = "xGrVonBis";
    public final static String KEY_xGrVonBisBez = "keyxGrVonBisBez";

    //Suchbegriffe/Suchbegriff markieren in Detailansicht
    public final static String KEY_Filter = "keySearchString";
    public final static String KEY_withFilter = "false";
    public final static String KEY_Bez="keybez";
    public final static String KEY_Kontext="keykontext";

    public final static String KEY_xVerwendungNachP295301="keyxVerwendungNachP295301";
    public final static String KEY_xEinschrAlterGeschl="keyxEinschrAltGeschl";
    public final static String KEY_xSynonyme="keyxSynonyme";
    public final static String KEY_xMeldepfl="keyxMeldepfl";
    public final static String KEY_kodierbarerEndpunkt="keykodierbarerEndpunkt";
    public final static String KEY_Krankheit="xKrankheit";
    public final static String KEY_alleHMGs="xalleHMGs";
    public final static String KEY_alleDXGs="xalleDXGs";
    public final static String KEY_xICD11="xICD11";
    public final static String KEY_onBackpressedHint="onBackpressedHint";
    public final static String KEY_Exot="Exot";
    public final static String KEY_icd_hyperlink="icd";

    //Kodierhinweise
    public final static String KEY_Hint_ICD3_incl_excl = "ICD3_Hint_incl_excl";
    public final static String KEY_Hint_ICD4_incl_excl = "ICD4_Hint_incl_excl";
    public final static String KEY_Hint_ICD5_incl_excl = "ICD5_Hint_incl_excl";
    public final static String KEY_Hint_GrVonBis_incl_excl = "GrVonBis_Hint_incl_excl";

    public final static String KEY_heilmittel="xHeilmittel";


    //favorisieren
    public final static String KEY_xfav="xfav";
    /**
     * Opened in onCreate and closed in onDestroy; the menu callbacks open their own helpers
     * instead of using this one.
     */
    private DataBaseHelper dbHelper = null;
    //favorisieren - Ende

    //Kopieren zum Export
    private Context myContext;
    /**
     * Set in onCreate to "ICD " plus the code, a line separator and the description.
     */
    private String sExportDetails="";

    /**
     * Reads every extra, applies the preference switches and fills the layout section by section,
     * then installs the toolbar and the copy button handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail2);

        getActionBar();

        //Save a reference to the DataBaseHelper object
        dbHelper = new DataBaseHelper(this);
        //favorisieren
        dbHelper.createDatabase();
        // createDatabase runs before openDataBase, the same order each DataBaseHelper use in this
        // class follows.
        dbHelper.openDataBase();


        // oben in der ToolBar wird auf jeden Fall das ICD angezeigt => ICD finden
        savedIntent = getIntent();

        /*Suchbegriffe/Suchbegriff kann aus Suchmaske mitgegeben werden, um diese in der Detailansicht zu markieren */
        String searchParam1 = savedIntent.getExtras().getString(MainActivityNew.KEY_xSearchParam1);
        // getExtras() must return a Bundle, so the activity can only be started with extras; the
        // search parameters may be missing and are replaced by "" further down.
        String searchParam2 = savedIntent.getExtras().getString(MainActivityNew.KEY_xSearchParam2);
        String xICD1 = savedIntent.getExtras().getString(KEY_CODE);
        String xICD2 = savedIntent.getExtras().getString(KEY_Bez);
        String xKapNrTitel = savedIntent.getExtras().getString(KEY_KapNrTitel);
        String xGrVonBisBez = savedIntent.getExtras().getString(KEY_xGrVonBisBez);
        String xGrVonBis = savedIntent.getExtras().getString(KEY_GrVonBis);
        String x3stellerBez = savedIntent.getExtras().getString(KEY_x3stellerBez);
        String xVerwendungNachP295301 = savedIntent.getExtras().getString(KEY_xVerwendungNachP295301);
        // The stored text holds a literal backslash followed by n, not a newline; for synonyms
        // each such pair becomes a comma plus a real line break, e.g. "Asthma\nAsthma bronchiale"
        // turns into "Asthma," and "Asthma bronchiale" on two lines.
        xVerwendungNachP295301 = xVerwendungNachP295301.replace("\\n", "," + System.getProperty("line.separator"));
        String xEinschrAlterGeschl = savedIntent.getExtras().getString(KEY_xEinschrAlterGeschl);
        String xSynonyme = savedIntent.getExtras().getString(KEY_xSynonyme);
        xSynonyme = xSynonyme.replace("\\n", "," + System.getProperty("line.separator"));
        String xMeldepfl = savedIntent.getExtras().getString(KEY_xMeldepfl);

        String xKrankheit = savedIntent.getExtras().getString(KEY_Krankheit);
        savedIntent.getExtras().getString(KEY_xICD11).replace("\\n", System.getProperty("line.separator"));
        String xExot = savedIntent.getExtras().getString(KEY_Exot);
        savedIntent.getExtras().getString(KEY_DestatisKH).replace("\\n", System.getProperty("line.separator"));
        String xKodierhinweisGrVonBis = savedIntent.getExtras().getString(KEY_Hint_GrVonBis_incl_excl);
        // The coding hints and the Heilmittel text get a plain line break for each literal
        // backslash-n pair, with no comma; a null extra here makes replace throw
        // NullPointerException.
        xKodierhinweisGrVonBis = xKodierhinweisGrVonBis.replace("\\n", System.getProperty("line.separator"));
        String xKodierhinweisGrv3 = savedIntent.getExtras().getString(KEY_Hint_ICD3_incl_excl);
        xKodierhinweisGrv3 = xKodierhinweisGrv3.replace("\\n", System.getProperty("line.separator"));
        String xKodierhinweisGrv4 = savedIntent.getExtras().getString(KEY_Hint_ICD4_incl_excl);
        xKodierhinweisGrv4 = xKodierhinweisGrv4.replace("\\n", System.getProperty("line.separator"));
        String xKodierhinweisGrv5 = savedIntent.getExtras().getString(KEY_Hint_ICD5_incl_excl);
        xKodierhinweisGrv5 = xKodierhinweisGrv5.replace("\\n", System.getProperty("line.separator"));
        String xHeilmittel = savedIntent.getExtras().getString(KEY_heilmittel);
        xHeilmittel = xHeilmittel.replace("\\n", System.getProperty("line.separator"));

        // Every switch defaults to true, so a section is shown until the user turns its preference
        // off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Set to true here, so in every check below only the preference switch decides.
        Boolean isPro = true;
        Boolean prefGeneral_switch_KapitelGruppe = prefs.getBoolean("prefGeneral_switch_KapitelGruppe", true);
        Boolean prefGeneral_switch_Kodierhinweise = prefs.getBoolean("prefGeneral_switch_Kodierhinweise", true);
        Boolean prefGeneral_switch_Meldepflicht = prefs.getBoolean("prefGeneral_switch_Meldepflicht", true);
        Boolean prefGeneral_switch_Zugelassen = prefs.getBoolean("prefGeneral_switch_Zugelassen", true);
        Boolean prefGeneral_switch_MRSA = prefs.getBoolean("prefGeneral_switch_MRSA", true);
        Boolean prefGeneral_switch_Heilmittel = prefs.getBoolean("prefGeneral_switch_Heilmittel", true);
        Boolean prefGeneral_switch_ICD11mapping = prefs.getBoolean("prefGeneral_switch_ICD11mapping", true);

        // Null or blank search terms become "", so the highlighting methods can call toLowerCase
        // and contains on them without a null check.
        if(isNullOrBlank(searchParam1)) searchParam1 ="";
        if(isNullOrBlank(searchParam2)) searchParam2 ="";

        //Kopieren zum Export
        sExportDetails = "ICD " + xICD1 + System.getProperty("line.separator") + xICD2;


        //###################################################
        tb = findViewById(R.id.toolbar);
        // The toolbar title always carries the code, whether or not the body sections are shown.
        tb.setTitle("ICD " + xICD1);

        //###################################################
        tvICD_01 = findViewById(R.id.tvICD01);
        tvICD_01.setText(xICD1);

        tvICD_02 = findViewById(R.id.tvICD02);
        tvICD_02.setText(xICD2);

        //ICD Suchbegriff/Suchbegriff markieren
        if (!isNullOrBlank(xICD2)) {
            // Highlights only the first occurrence of each search term in the description, and
            // only when that occurrence comes before any "Excl.:" marker.
            markierenUrspruenglSuchbegriffe(tvICD_02, xICD2, searchParam1, searchParam2);
        }

        //###################################################
        tvICD_02b = findViewById(R.id.tvICD02b);
        tvICD_02b.setText(xMeldepfl);
        // The reporting-duty line is shown only when its switch is on and the text is non-empty; a
        // null text also counts as empty.
        if (isPro && prefGeneral_switch_Meldepflicht) {
            if (xMeldepfl == null || xMeldepfl.length() == 0) {
                tvICD_02b.setVisibility(View.GONE);
                Log.d("#", "soweit 08a2");
            } else {
                tvICD_02b.setVisibility(View.VISIBLE);
                Log.d("#", "soweit 08a3");
            }
        } else {
            tvICD_02b.setVisibility(View.GONE);
            Log.d("#", "soweit 08a4");
        }

        //###################################################
        tvICD_03bez = findViewById(R.id.tvICD03bez);
        tvICD_03 = findViewById(R.id.tvICD03);
        tvICD_03.setText(xKapNrTitel);

        //###################################################
        tvICD_04bez = findViewById(R.id.tvICD04bez);
        tvICD_04 = findViewById(R.id.tvICD04);
        tvICD_04.setText(xGrVonBisBez);

        //###################################################
        tvICD_06bez = findViewById(R.id.tvICD06bez);
        tvICD_06 = findViewById(R.id.tvICD06);
        tvICD_06.setText(x3stellerBez);
        // One switch controls the chapter, group and three-character labels and values together.
        if (isPro && prefGeneral_switch_KapitelGruppe) {
            tvICD_03bez.setVisibility(View.VISIBLE);
            tvICD_04bez.setVisibility(View.VISIBLE);
            tvICD_06bez.setVisibility(View.VISIBLE);
            tvICD_03.setVisibility(View.VISIBLE);
            tvICD_04.setVisibility(View.VISIBLE);
            tvICD_06.setVisibility(View.VISIBLE);
        } else {
            tvICD_03bez.setVisibility(View.GONE);
            tvICD_04bez.setVisibility(View.GONE);
            tvICD_06bez.setVisibility(View.GONE);
            tvICD_03.setVisibility(View.GONE);
            tvICD_04.setVisibility(View.GONE);
            tvICD_06.setVisibility(View.GONE);
        }

        //###################################################
        tvICD_07bez = findViewById(R.id.tvICD07bez);
        tvICD_07 = findViewById(R.id.tvICD07);
        tvICD_07.setText("In der Pro-Version werden Häufigkeiten (ambulant, stationär) aus 3 Quellen angezeigt (destatis, KV Nordrhein, BARMER).");

        //###################################################
        tvICD_08 = findViewById(R.id.tvICD08);
        tvICD_08.setText(xExot);

        tvICD08_c = findViewById(R.id.tvICD08_c);

        tvICD_08bbez = findViewById(R.id.tvICD08_bbez);
        tvICD_08b = findViewById(R.id.tvICD08_b);
        tvICD_08b.setText("Die Pro-Version zeigt die entsprechenden ICD-11-Codes der WHO.");
        // tvICD08_c is hidden in both branches; only tvICD_08bbez and tvICD_08b follow the ICD-11
        // switch.
        if (isPro && prefGeneral_switch_ICD11mapping) {
            tvICD_08bbez.setVisibility(View.VISIBLE);
            tvICD_08b.setVisibility(View.VISIBLE);
            tvICD08_c.setVisibility(View.GONE);
        } else {
            tvICD_08bbez.setVisibility(View.GONE);
            tvICD_08b.setVisibility(View.GONE);
            tvICD08_c.setVisibility(View.GONE);
        }

        //###################################################
        tvICD_09bez = findViewById(R.id.tvICD09bez);
        tvICD_09 = findViewById(R.id.tvICD09);
        tvICD_09.setText(xVerwendungNachP295301);

        //###################################################
        tvICD_10 = findViewById(R.id.tvICD10);
        tvICD_10.setText(xEinschrAlterGeschl);
        // This switch hides or shows only tvICD_09 and its label; tvICD_10 keeps the visibility
        // the layout gives it.
        if (isPro && prefGeneral_switch_Zugelassen) {
            tvICD_09bez.setVisibility(View.VISIBLE);//Zulassung/Berechtigung:
            tvICD_09.setVisibility(View.VISIBLE);//xVerwendungNachP295301
        } else {
            tvICD_09bez.setVisibility(View.GONE);//Zulassung/Berechtigung:
            tvICD_09.setVisibility(View.GONE);//xVerwendungNachP295301
        }

        //###################################################
        tvICD_11bez = findViewById(R.id.tvICD11bez);
        tvICD_11 = findViewById(R.id.tvICD11);

        tvICD_11bbez = findViewById(R.id.tvICD11bbez);
        tvICD_11b = findViewById(R.id.tvICD11b);

        tvICD_11cbez = findViewById(R.id.tvICD11cbez);
        tvICD_11c = findViewById(R.id.tvICD11c);

        tvICD_11dbez = findViewById(R.id.tvICD11dbez);
        tvICD_11d = findViewById(R.id.tvICD11d);



        // Each of the four hint blocks (group, three-, four- and five-character level) is shown
        // only when its text is non-empty, and all are hidden when the switch is off.
        if (isPro && prefGeneral_switch_Kodierhinweise) {
            if (xKodierhinweisGrVonBis == null || xKodierhinweisGrVonBis.length() == 0) {
                tvICD_11bez.setVisibility(View.GONE);
                tvICD_11.setVisibility(View.GONE);
            } else {
                tvICD_11bez.setVisibility(View.VISIBLE);
                tvICD_11.setVisibility(View.VISIBLE);
                // The group range from KEY_GrVonBis becomes part of the heading, e.g.
                // "Kodierhinweise auf Gruppenebene J40-J47:".
                tvICD_11bez.setText("Kodierhinweise auf Gruppenebene " + xGrVonBis + ":");

                tvICD_11.setText(xKodierhinweisGrVonBis);
                // The gate is the description xICD2, not the hint text; with a blank description
                // the hint keeps its plain text with no links or highlights.
                if (!isNullOrBlank(xICD2)) {
                    markierenHyperlinksUndSuchbegriffe(tvICD_11, xKodierhinweisGrVonBis, searchParam1, searchParam2);
                }
            }
            Log.d("#", "soweit 08a4b");


            if (xKodierhinweisGrv3 == null || xKodierhinweisGrv3.length() == 0) {
                tvICD_11bbez.setVisibility(View.GONE);
                tvICD_11b.setVisibility(View.GONE);
                Log.d("#", "soweit 08a4b3");
            } else {
                tvICD_11bbez.setVisibility(View.VISIBLE);
                // Needs a code of at least three characters; for "J45.01" the heading names "J45".
                tvICD_11bbez.setText("Kodierhinweise zu 3steller " + xICD1.substring(0,3) +":");
                tvICD_11b.setVisibility(View.VISIBLE);
                tvICD_11b.setText(xKodierhinweisGrv3);
                if (!isNullOrBlank(xICD2)) {
                    markierenHyperlinksUndSuchbegriffe(tvICD_11b, xKodierhinweisGrv3, searchParam1, searchParam2);
                }
            }
            Log.d("#", "soweit 08a4c");

            if (xKodierhinweisGrv4 == null || xKodierhinweisGrv4.length() == 0) {
                tvICD_11cbez.setVisibility(View.GONE);
                tvICD_11c.setVisibility(View.GONE);
                Log.d("#", "soweit 4stellgone");
            } else {
                tvICD_11cbez.setVisibility(View.VISIBLE);
                // Needs at least five characters; for "J45.01" substring(0,5) gives "J45.0", and a
                // shorter code makes substring throw StringIndexOutOfBoundsException.
                tvICD_11cbez.setText("Kodierhinweise zu 4steller " + xICD1.substring(0,5) + ":");
                tvICD_11c.setVisibility(View.VISIBLE);
                tvICD_11c.setText(xKodierhinweisGrv4);
                if (!isNullOrBlank(xICD2)) {
                    markierenHyperlinksUndSuchbegriffe(tvICD_11c, xKodierhinweisGrv4, searchParam1, searchParam2);
                }
            }

            if (xKodierhinweisGrv5 == null || xKodierhinweisGrv5.length() == 0) {
                tvICD_11dbez.setVisibility(View.GONE);
                tvICD_11d.setVisibility(View.GONE);
                Log.d("#", "soweit 5stellgone");
            } else {
                tvICD_11dbez.setVisibility(View.VISIBLE);
                // Needs at least six characters; for "J45.01" substring(0,6) gives the whole
                // "J45.01".
                tvICD_11dbez.setText("Kodierhinweise zu 5steller " + xICD1.substring(0,6) + ":");
                tvICD_11d.setVisibility(View.VISIBLE);
                tvICD_11d.setText(xKodierhinweisGrv5);
                if (!isNullOrBlank(xICD2)) {
                    markierenHyperlinksUndSuchbegriffe(tvICD_11d, xKodierhinweisGrv5, searchParam1, searchParam2);
                }
            }
        } else {
            tvICD_11bez.setVisibility(View.GONE);
            tvICD_11.setVisibility(View.GONE);
            tvICD_11bbez.setVisibility(View.GONE);
            tvICD_11b.setVisibility(View.GONE);
            tvICD_11cbez.setVisibility(View.GONE);
            tvICD_11c.setVisibility(View.GONE);
            tvICD_11dbez.setVisibility(View.GONE);
            tvICD_11d.setVisibility(View.GONE);
        }
        //###################################################
        tvICD_18 = findViewById(R.id.tvICD18);
        tvICD_18.setText(xHeilmittel);
        tvICD_18bez = findViewById(R.id.tvICD18bez);
        // Spans are set before the visibility check, so the text is ready even if the section
        // stays hidden.
        if (!isNullOrBlank(xICD2)) {
            markierenHyperlinksUndSuchbegriffe(tvICD_18, xHeilmittel, searchParam1, searchParam2);
        }

        // The single & evaluates both sides; xHeilmittel is non-null here because replace was
        // already called on it, so length() cannot throw.
        if (isPro && prefGeneral_switch_Heilmittel & xHeilmittel.length()>0) {
            tvICD_18bez.setVisibility(View.VISIBLE);
            tvICD_18.setVisibility(View.VISIBLE);
        } else {
            tvICD_18bez.setVisibility(View.GONE);
            tvICD_18.setVisibility(View.GONE);
        }

        //###################################################
        tvICD_20bez = findViewById(R.id.tvICD20bez);
        tvICD_20bez.setText("MorbiRSA-Krankheit:");
        tvICD_20 = findViewById(R.id.tvICD20);
        tvICD_20.setText(xKrankheit);

        //###################################################
        tvICD_21bez = findViewById(R.id.tvICD21bez);
        tvICD_21bez.setText("MorbiRSA-Morbiditätsgruppe:");
        tvICD_21 = findViewById(R.id.tvICD21);
        tvICD_21.setText("Nur in der Pro-Version.");

        //###################################################
        tvICD_22bez = findViewById(R.id.tvICD22bez);
        tvICD_22bez.setText("MorbiRSA-Diagnosegruppe:");
        tvICD_22 = findViewById(R.id.tvICD22);
        tvICD_22.setText("Nur in der Pro-Version.");

        //###################################################
        Log.d("#", "soweit 08a5");
        // With the switch on and no disease text, the first line reads "nicht enthalten" and the
        // two group lines are hidden; with a disease text all three lines stay visible, the group
        // lines keeping their fixed notices.
        if (isPro && prefGeneral_switch_MRSA) {
            if (xKrankheit == null || xKrankheit.length() == 0) {
                tvICD_20bez.setText("MorbiRSA:");
                tvICD_20.setText("nicht enthalten");

                tvICD_21.setVisibility(View.GONE);
                tvICD_21bez.setVisibility(View.GONE);
                tvICD_22.setVisibility(View.GONE);
                tvICD_22bez.setVisibility(View.GONE);
            }
        } else {
            tvICD_20bez.setVisibility(View.GONE);
            tvICD_21bez.setVisibility(View.GONE);
            tvICD_22bez.setVisibility(View.GONE);

            tvICD_20.setVisibility(View.GONE);
            tvICD_21.setVisibility(View.GONE);
            tvICD_22.setVisibility(View.GONE);
        }

        //###################################################
        //Hyperlinks in Synonymen
        tvICD_12 = findViewById(R.id.tvICD12);
        tvICD_12.setText(xSynonyme);
        if (!isNullOrBlank(xICD2)) {
            markierenHyperlinksUndSuchbegriffe(tvICD_12, xSynonyme, searchParam1, searchParam2);
        }

        //###################################################
        Log.d("TAG", "" + xICD1); //logt ICD

        // The toolbar becomes the support action bar, which the options menu of this activity is
        // inflated into.
        setSupportActionBar(tb);

        //##################################################
        //Kopieren zum Export
        FloatingActionButton btnCopy = findViewById(R.id.fabCopy);
        // The copy button only shows a Snackbar notice; the action given to it has no listener.
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Export der Details nur in der Pro-Version möglich.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });


    }

    /**
     * Shows the dialog that a click on a linked code leads to; its OK button opens ProInfoActivity
     * and dismissing it does nothing else.
     */
    public void DetailActivityStartenMitICD(String sssICD) {
        myContext = this;
        AlertDialog.Builder builder0 = new AlertDialog.Builder(myContext);
        builder0.setTitle("Pro-Version");

        builder0.setMessage("Günstiger als Kino-Popcorn:"+ "\n" +
                "Die Pro-Version kann Hyperlinks, Export, Häufigkeiten, Suche mit 2 Begriffen u.v.a.m." +
                "\n\n");

        // android.R.string.ok gives the platform's localized OK label.
        builder0.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent myIntent = new Intent(DetailActivity.this, ProInfoActivity.class);
                        startActivity(myIntent);
                    }
                });
        builder0.setIcon(R.mipmap.ic_full_version_demo1);
        builder0.show();

    }

    /**
     * A cancelable dialog with title and message and no buttons, closed by back or a touch
     * outside.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    //bei Begriff suchen:
    //Suchwort in OriginalText und Vorkommen markieren
    public void markierenUrspruenglSuchbegriffe(TextView itemTextView, String originalText, String searchstart1, String searchstart2) {

        //Original Text to SpannedString
        SpannableString itemSpannableString = new SpannableString(originalText);

        // Highlights at most one occurrence per term and replaces the TextView's text, so any
        // earlier spans on that view are lost; the first term gets the colour named
        // colorMittelgruen, the second the other green.
        Boolean vSUCHBEGRIFF_contained;
        //wenn
        //  searchstart1 vorkommt
        //und
        //  NICHT Excl. eher oder weiter hinten als searchStart1 steht

        if (!(originalText.toLowerCase().contains(searchstart1.toLowerCase()))) {
            vSUCHBEGRIFF_contained = false;
        } else {
            // The term's position is taken case-insensitively but "Excl.:" is matched
            // case-sensitively; e.g. in "Asthma bronchiale Excl.: akutes Asthma" a search for
            // "asthma" finds index 0, which is not after index 18 of "Excl.:", so the first word
            // is highlighted.
            vSUCHBEGRIFF_contained = !originalText.contains("Excl.:") || ((originalText.toLowerCase().indexOf(searchstart1.toLowerCase())) <= (originalText.indexOf("Excl.:")));
        }

        if (vSUCHBEGRIFF_contained) {
            int colorMittelgruen = ContextCompat.getColor(getApplicationContext(), R.color.colorMittelgruen);

            // The span starts at the first case-insensitive match and is as long as the search
            // term.
            itemSpannableString.setSpan(new BackgroundColorSpan(colorMittelgruen),
                    originalText.toLowerCase().indexOf(searchstart1.toLowerCase()),
                    originalText.toLowerCase().indexOf(searchstart1.toLowerCase()) + searchstart1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //analog searchstart2:
        if (!searchstart1.equals(searchstart2)) {

            // Skipped when both terms are equal, so the same text is not covered by two colours.
            Boolean vSUCHBEGRIFF_contained2;
            if (!(originalText.toLowerCase().contains(searchstart2.toLowerCase()))) {
                vSUCHBEGRIFF_contained2 = false;
            } else {
                vSUCHBEGRIFF_contained2 = !originalText.contains("Excl.:") || ((originalText.toLowerCase().indexOf(searchstart2.toLowerCase())) <= (originalText.indexOf("Excl.:")));
            }
            if (vSUCHBEGRIFF_contained2) {
                int colorBARMERgruen = ContextCompat.getColor(getApplicationContext(), R.color.colorBARMERgruen);

                itemSpannableString.setSpan(new BackgroundColorSpan(colorBARMERgruen),
                        originalText.toLowerCase().indexOf(searchstart2.toLowerCase()),
                        originalText.toLowerCase().indexOf(searchstart2.toLowerCase()) + searchstart2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //Set text view with string
        itemTextView.setText(itemSpannableString);
    }


    //ICD-11-Codes als Hyperlinks darstellen (Verweis auf den Play Store)
    private void markierenHyperlinksICD11(TextView itemTextView, String originalText) {

        // Turns tokens shaped like ICD-11 codes into underlined clickable spans that open another
        // app's store page.
        SpannableString itemSpannableString = new SpannableString(originalText);
        // Matches four to seven characters at word boundaries: letter or digit, letter, digit,
        // letter or digit, then an optional dot or alphanumeric, an optional alphanumeric and an
        // optional one of A-F, Y, Z or a digit; "1A00" and "BA00.1" both match.
        final Pattern ICD_REGEX = Pattern.compile("(\\b[A-Z0-9][A-Z][0-9][A-Z0-9]([.A-Z0-9]){0,1}([A-Z0-9]){0,1}([ABCDEFYZ0-9]){0,1}\\b)");

        Matcher m = ICD_REGEX.matcher(originalText);
        Log.d("#clickableSTART", "clickableSTART");
        // Each match gets its own ClickableSpan covering exactly m.start() to m.end().
        while (m.find()) {
            Log.d("#clickable", " m.start() m.end()=" + m.start() + " " + m.end());
            Log.d("#clickable substring", "originalText.substring" + originalText.substring(m.start(), m.end()));

            itemSpannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Log.d("#clickable onClick", "onClick goto playstore ");
                    // The market: scheme is handled by an installed store app when there is one.
                    Uri uri = Uri.parse("market://details?id=com.example.icd11");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // If no activity handles the market: URI, startActivity throws and the same
                    // page is opened over http in whatever handles web links.
                    try {
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.example.icd11")));
                    }
                }


                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    // Links are drawn underlined in the colour named colorOrangeLight instead of
                    // the default link colour.
                    ds.setUnderlineText(true); // set to false to remove underline
                    ds.setColor(getResources().getColor(R.color.colorOrangeLight));
                }
            }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Set text view with string
        itemTextView.setText(itemSpannableString);
        // Without LinkMovementMethod the TextView would draw the spans but not pass taps to their
        // onClick.
        itemTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Makes code references in a text clickable and then highlights every occurrence of the search
     * terms; it replaces the TextView's whole text, so it must run after setText on that view and
     * before any other span code on it.
     */
    private void markierenHyperlinksUndSuchbegriffe(TextView itemTextView, String originalText, String searchstart1, String searchstart2) {

        //Hyperlinks, also ICD Codes, jetzt als Clickable Link dargestellt
        SpannableString itemSpannableString = new SpannableString(originalText);
        // The first alternative matches a letter, two digits and optionally a dot with up to four
        // digits, e.g. "A09", "J45.0" or "E11.90"; the second matches only the fixed list of short
        // tokens and needs no word boundary, so it also matches inside longer words.
        final Pattern ICD_REGEX = Pattern.compile("(\\b[A-Z]\\d{2}(\\.[0-9]{0,4})?\\b)|(AT1|AT2|AT3|CF|CS|DF|EN1|EN2|EN3|EN4|EX1|EX2|EX3|GE|LY1|LY2|LY3|PN|PS1|PS2|PS3|PS4|PS5|RE1|RE2|SAS|SB1|SB2|SB3|SB4|SB5|SB6|SB7|SC1|SC2|SF|SO1|SO2|SO3|SO4|SO5|SP1|SP2|SP3|SP4|SP5|SP6|ST1|ST2|ST3|ST4|WS1|WS2|ZN1|ZN2)");
        Matcher m = ICD_REGEX.matcher(originalText);
        Log.d("#clickableSTART", "clickableSTART");

        // Matches never overlap, since find continues after the end of the previous match.
        while (m.find()) {
            Log.d("#clickable", " m.start() m.end()=" + m.start() + " " + m.end());
            Log.d("#clickable substring", "originalText.substring" + originalText.substring(m.start(), m.end()));

            // Copied into a final local so the anonymous span can use the matched text when
            // clicked.
            final String xICD = originalText.substring(m.start(), m.end());
            itemSpannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Log.d("#clickable onClick", "onClick" + xICD);
                    // Every link, whatever code it holds, opens the same dialog.
                    DetailActivityStartenMitICD(xICD);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    // Colours are read from resources at draw time, so the link colour follows the
                    // theme resources.
                    ds.setColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //wenn
        //  searchstart1 vorkommt
        //und
        //  NICHT Excl. eher oder weiter hinten als searchStart1 steht


        if ((searchstart1 != "") && (originalText.toLowerCase().contains(searchstart1.toLowerCase()))
                && (!originalText.contains("Excl.:") || ((originalText.toLowerCase().indexOf(searchstart1.toLowerCase())) <= (originalText.indexOf("Excl.:")))
        )) {
            // Reached only when term 1 is non-empty, occurs anywhere and its first occurrence is
            // not after "Excl.:"; once this passes, every later occurrence is highlighted,
            // including those after "Excl.:".
            Log.d("#spannIterativ", "originalText:" + originalText );
            int start = originalText.toLowerCase().indexOf(searchstart1.toLowerCase());
            Log.d("#spannIterativ", "start1:" + start );
            int spanStartChecked;
            int spanEndChecked;
            // Worked example: in "Asthma, Asthma" with term "asthma" the spans are 0-6 and 8-14,
            // the next search from 14 returns -1 and the loop ends.
            while(start >= 0) {
                Log.d("#spannIterativ", "while beginn" );
                // start is a found index and therefore already inside the text; the end is clamped
                // so a term whose lowercase form changes length cannot push the span past the
                // text's end.
                spanStartChecked = Math.min(start, originalText.length());
                Log.d("#spannIterativ", "spanStart:" + spanStartChecked );

                spanEndChecked = Math.min(start + searchstart1.length(), originalText.length());
                Log.d("#spannIterativ", "spanEnd:" + spanEndChecked );

                itemSpannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorBARMERgruen)),
                        spanStartChecked,
                        spanEndChecked,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Searching on from the span end guarantees progress and keeps matches from
                // overlapping.
                start = originalText.toLowerCase().indexOf(searchstart1.toLowerCase(), spanEndChecked);
                Log.d("#spannIterativ", "startN:" + start );
            }
        }

        //wenn nicht leer und searchstart2 vorkommt:
        Log.d("#Suchbegriff 1", "searchParam1:" + searchstart1);
        Log.d("#Suchbegriff 2", "searchParam2:" + searchstart2);
        // Term 2 is handled only when it differs from term 1; its colours are the reverse of those
        // used in markierenUrspruenglSuchbegriffe.
        if (searchstart2 != "" && (!searchstart1.equals(searchstart2))) {
            Log.d("#Suchbegriff2_nun", "jetzt searchParam2:" + searchstart2);
            if  (
                    (originalText.toLowerCase().contains(searchstart2.toLowerCase()))
                            && (!originalText.contains("Excl.:") || ((originalText.toLowerCase().indexOf(searchstart2.toLowerCase())) <= (originalText.indexOf("Excl.:")))
                    ))
            {
                Log.d("#spannIterativ", "originalText:" + originalText );
                // Same first-occurrence test and loop as for term 1, with the other colour.
                int start = originalText.toLowerCase().indexOf(searchstart2.toLowerCase());
                Log.d("#spannIterativ", "start1:" + start );
                int spanStartChecked;
                int spanEndChecked;
                while(start >= 0) {
                    Log.d("#spannIterativ", "while beginn" );
                    spanStartChecked = Math.min(start, originalText.length());
                    Log.d("#spannIterativ", "spanStart:" + spanStartChecked );
                    spanEndChecked = Math.min(start + searchstart2.length(), originalText.length());
                    Log.d("#spannIterativ", "spanEnd:" + spanEndChecked );
                    itemSpannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorMittelgruen)),

                            spanStartChecked,
                            spanEndChecked,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    start = originalText.toLowerCase().indexOf(searchstart2.toLowerCase(), spanEndChecked);
                    Log.d("#spannIterativ", "startN:" + start );;


                }
            }
        }
        // Search highlights set after the link spans overlay them, so a code that is also a search
        // term is both clickable and highlighted.
        itemTextView.setText(itemSpannableString);
        // Needed for the clickable spans to react to taps.
        itemTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClickHeilmittel(View view){
    }

    /**
     * Has the public (View) signature that a layout's android:onClick attribute needs, and opens
     * the same store page as the ICD-11 links.
     */
    public void onClickPlayStore(View view){
        Uri uri = Uri.parse("market://details?id=com.example.icd11");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the back stack; NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as its own task in the recents list.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Falls back to the web page when no app handles the market: scheme.
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.icd11")));
        }
    }


    //favorisieren
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //ICD Element auf Favoriten prüfen und Stern entsprechend setzen
        //holen von xfav aus Datenbank..
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        // A new helper is created and opened on every menu preparation to read the current
        // favourite state.
        myDbHelper.createDatabase();
        myDbHelper.openDataBase();

        String xCode = savedIntent.getExtras().getString(KEY_CODE);


        // Reads column xfav of the row in t200_Details_ICD whose xCode equals the code of this
        // screen.
        String xfavVal = myDbHelper.getValueFromDB("t200_Details_ICD", "xfav", "xCode", xCode);
        MenuItem menuItemFav = menu.findItem(R.id.action_fav);

        // Only "1" changes the icon to the full star; any other value keeps the icon from the menu
        // resource. A null result makes the switch throw NullPointerException.
        switch(xfavVal) {
            case "1":
                menuItemFav.setIcon(getResources().getDrawable(R.drawable.ic_star_white_full));
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detailactivity, menu);
        // The inflated menu contains the action_fav item that onPrepareOptionsMenu and
        // onOptionsItemSelected look up.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toggles the favourite flag of the shown code in the database and updates the star icon and a
     * Toast to match.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String xCode = "";

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_fav) {

            // The current value is read fresh from the database, so the toggle follows the stored
            // state, not the icon.
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            myDbHelper.createDatabase();
            myDbHelper.openDataBase();

            xCode = savedIntent.getExtras().getString(KEY_CODE);

            String xfavVal = myDbHelper.getValueFromDB("t200_Details_ICD", "xfav", "xCode", xCode);

            // Only "0" and "1" are handled; any other stored value leaves both the row and the
            // icon unchanged.
            switch (xfavVal) {
                // "0" becomes "1" with a separate helper that is closed right after the write,
                // then the full star is shown.
                case "0":
                    DataBaseHelper myDbHelper2 = new DataBaseHelper(this);
                    myDbHelper2.createDatabase();
                    myDbHelper2.openDataBase();
                    myDbHelper2.writeFav("t200_Details_ICD", "xCode", xCode, "xfav", "1");
                    myDbHelper2.close();

                    item.setIcon(getResources().getDrawable(R.drawable.ic_star_white_full));
                    Toast.makeText(this, xCode + " als Favorit gespeichert.", Toast.LENGTH_SHORT).show();
                    break;

                // "1" becomes "0" and the outlined star replaces the full one.
                case "1":
                    DataBaseHelper myDbHelper3 = new DataBaseHelper(this);
                    myDbHelper3.createDatabase();
                    myDbHelper3.openDataBase();
                    myDbHelper3.writeFav("t200_Details_ICD", "xCode", xCode, "xfav", "0");
                    myDbHelper3.close();

                    item.setIcon(getResources().getDrawable(R.drawable.ic_star_border_white));
                    Toast.makeText(this, xCode + " defavorisiert.", Toast.LENGTH_SHORT).show();
                    break;
            }

        }

        // Passing every item to super lets the base class handle items this method does not, such
        // as Home/Up.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the helper opened in onCreate before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Whitespace-only input counts as blank, e.g. "  " gives true; trim removes every character up
     * to U+0020.
     */
    public static boolean isNullOrBlank(String param) {
        return param == null || param.trim().equals("");
    }

}
