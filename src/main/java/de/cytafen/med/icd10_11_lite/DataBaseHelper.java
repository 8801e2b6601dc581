package de.cytafen.med.icd10_11_lite;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Serves a prebuilt SQLite file copied from the app's assets. Queries go through dbSqlite, so
 * openDataBase must run before any of them.
 */
public class DataBaseHelper extends SQLiteOpenHelper
{
    // The Android's default system path of your application database.
    private static final String DATABASE_PATH = "/data/data/de.cytafen.med.icd10_11_lite/databases/";

    private static final String DATABASE_NAME = "medCodesX_lite.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an installed file with a lower
     * version. That recopies the bundled asset and discards local edits such as xfav favourites.
     */
    private static final int SCHEMA_VERSION = 35;

    //Tabelle tbl_images
    public static final String COLUMN_ID = "_id";
    /**
     * These run in sql_liste's order. The four ALTERs must precede the UPDATEs that fill the new
     * columns.
     */
    private static final String SQL001 = "alter table t200_Details_ICD add icd4 text;";
    private static final String SQL002 = "alter table t200_Details_ICD add xSortHaeufigk text ;";
    private static final String SQL003 = "alter table t200_Details_ICD add xICD4Hint text";
    private static final String SQL004 = "alter table t200_Details_ICD add xICD5Hint text;";
    private static final String SQL005 = "UPDATE t200_Details_ICD SET xICD4Hint = ICDendHintZZZ WHERE xEbeneNr=\"4\";";
    private static final String SQL006 = "UPDATE t200_Details_ICD SET xICD5Hint = ICDendHintZZZ WHERE xEbeneNr=\"5\";";
    /**
     * Run after SQL005/SQL006, so every row not filled from ICDendHintZZZ ends with '' rather than
     * null.
     */
    private static final String SQL007 = "UPDATE t200_Details_ICD SET xICD4Hint = '' WHERE xICD4Hint is null;";
    private static final String SQL008 = "UPDATE t200_Details_ICD SET xICD5Hint = '' WHERE xICD5Hint is null;";
    /**
     * SQLite substr is 1-based, so rows below level 3 get the first four characters, e.g. 'ABCDEF'
     * gives 'ABCD'. returnICD_Ebene5 filters on this column.
     */
    private static final String SQL009 = "UPDATE t200_Details_ICD SET icd4 = substr(ICD,1,4) WHERE xEbenenr >3;";
    private static final String SQL010 = "UPDATE t200_Details_ICD SET xKontext= 'Kategorie' WHERE kodierbarerEndpunkt='N';";

    /**
     * Null until openDataBase runs. getValueFromDB closes it, so it must be reopened after that
     * call.
     */
    public SQLiteDatabase dbSqlite;

    //Tabelle tIndex_AllCodes
    public static final String TABLE_NAME = "tIndex_AllCodes";
    public static final String ALL_xID = "xID";
    public static final String ALL_xCode = "xCode";
    public static final String All_xBez = "xBez";
    public static final String All_xKontext = "xKontext";
    public static final String All_xGueltigkeit = "xGueltigkeit";
    public static final String All__ID = "_id";

    // We are going to access and handle database through a context.
    private final Context myContext;

    /**
     * Set by onUpgrade. createDB copies the bundled asset once the helper's connection is closed.
     */
    private boolean upgradeFromResource = false;

    /**
     * Constructor.
     * This will take in the reference to the calling context and save it.
     * @param context
     */
    public DataBaseHelper(Context context) {
        // No cursor factory. The stored version is compared with SCHEMA_VERSION on the first
        // getReadableDatabase or getWritableDatabase.
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        this.myContext = context;
    }

    /**
     * Left empty because the schema and data come from the asset copy, not from SQL here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // new database; createDB replaces the current database with the bundled one after
            // this connection, still in its upgrade transaction here, is closed
            try {
                upgradeFromResource = true;
                // setVersion records SCHEMA_VERSION so the next open does not upgrade again.
                db.setVersion(SCHEMA_VERSION);
            } catch (SQLiteException se) {
                Log.e("SqlHelper","database not found:" + DATABASE_NAME);
            }

        }
        new AlertDialog.Builder(myContext)
                .setTitle("Update")
                .setMessage("ICD-10 GM 2021:"+"\n"+
                        "Sie erhalten KOSTENLOS das Update auf den deutschen ICD-Katalog 2021. Bitte haben Sie Geduld."+"\n"+
                        "Falls irgendetwas nicht funktioniert, einfach die App deinstallieren und wieder neu aus dem PlayStore installieren."+"\n\n"+
                        "Bitte schliessen Sie jetzt die App KOMPLETT (wichtig), die Datenbank wird beim Neustart konfiguriert.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                                               @Override
                                               public void onClick(DialogInterface dialog, int which)
                                               {
                                                   return;
                                               }
                                           }
                        ).show();
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDatabase() {
        createDB();
    }

    /**
     * Copies when no openable file exists or onUpgrade found an older one. getReadableDatabase
     * creates the databases directory and file first, so FileOutputStream has a path to write to,
     * and its connection is closed before the copy.
     */
    private void createDB(){
        boolean dbExist = DBExists(DATABASE_NAME);
        // create empty database, or run onUpgrade on an older one
        this.getReadableDatabase().close();
    if (!dbExist || upgradeFromResource) {
        // copy from Resource
        copyDBFromResource(DATABASE_NAME);
    }
}
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean DBExists(String dbname) {

        // A file that exists but cannot be opened read-write also counts as missing and will be
        // overwritten by the copy.
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DATABASE_PATH + dbname;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.setLocale(Locale.getDefault());
        } catch (SQLiteException e) {
            Log.e("SqlHelper","database not found:" + dbname);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDBFromResource( String dbname) {
        // Reads 1024-byte chunks until read returns -1. FileOutputStream truncates any existing
        // file. An IOException becomes an Error, which callers catching Exception will not catch.
        InputStream mInput=null ;
        OutputStream mOutput=null;
        String outFileName = DATABASE_PATH + dbname;
        try {
            mInput = myContext.getAssets().open(dbname);
            mOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = mInput.read(buffer)) > 0)
                mOutput.write(buffer, 0, size);

            mOutput.flush();
            mOutput.close();
            mInput.close();
        } catch (IOException e) {
            throw new Error("Problem copying database from resource file.");
        }
    }

     /**
      * Opens the file directly, bypassing the helper's version check. Must be called before any
      * query method.
      */
     public void openDataBase() throws SQLException {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        dbSqlite = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
    @Override
    public synchronized void close() {
        // dbSqlite is null if openDataBase never ran. It is a separate handle from the one
        // SQLiteOpenHelper manages, so both are closed.
        if (dbSqlite != null)
            dbSqlite.close();
        super.close();
    }
 /**
  * Can succeed only once per database file: a second ALTER TABLE add of an existing column throws
  * and stops the list. The Toast needs a thread with a Looper, normally the main thread.
  */
 public void sql_liste() throws SQLException {
        dbSqlite.execSQL(SQL001);
        dbSqlite.execSQL(SQL002);
        dbSqlite.execSQL(SQL003);
        dbSqlite.execSQL(SQL004);
        dbSqlite.execSQL(SQL005);
        dbSqlite.execSQL(SQL006);
        dbSqlite.execSQL(SQL007);
        dbSqlite.execSQL(SQL008);
        dbSqlite.execSQL(SQL009);
        dbSqlite.execSQL(SQL010);
     Toast.makeText(myContext, "Das Update ist nun beendet. Unterhalb der Gruppenebene ist die Navigation nun intuitiver. Gehen Sie zurück zur Gruppe und überzeugen Sie sich selbst.", Toast.LENGTH_LONG).show();
    }

     /**
      * Like every query method here, returns an open Cursor that the caller must close.
      */
     public Cursor returnHeilmittelliste()  {
         return dbSqlite.query(
                 "tbl_images", //Tabelle zum öffnen
                 new String[]{COLUMN_ID, "xCode", "xBez", "xKontext"}, // SpaltenArray
                 null, // where
                 null, // SpaltenArray where-Argumente
                 null, // groupby
                 null, // having
                 null // orderby
         );
     }
     public Cursor returnICD1Kapitel()  {
         return dbSqlite.query(
                 "t201_ICD_Kapitel", //Tabelle zum öffnen
                 new String[]{COLUMN_ID, "xKapNr", "xKapTitel", "xKontext"}, // SpaltenArray
                 null, // where
                 null, // SpaltenArray where-Argumente
                 null, // groupby
                 null, // having
                 null // orderby
         );
     }

    /**
     * The chapter number is bound as an argument, so any string is safe to pass.
     */
    public Cursor returnICD2KapitelGruppen(String kapitelnr)
    {
        String where = " xKapNr = ? ";
        String[] where_args = { kapitelnr } ;

        return dbSqlite.query(
                "t202_ICD_Kapitel_Gruppen",//Tabelle zum öffnen
                new String[]{COLUMN_ID, "xGrVonBis", "xGrBez", "xKontext"}, // SpaltenArray
                where, // where
                where_args, // SpaltenArray where-Argumente
                null, // groupby
                null, // having
                null // orderby
        );
    }

    /**
     * The level is bound as the string "3". Rows come sorted by xCode for display order.
     */
    public Cursor returnICD3GruppenItems(String gruppen)
    {
        String where = " GrVonBisJoin = ? and xEbeneNr = ? ";
        String[] where_args = { gruppen,"3" } ;
        return dbSqlite.query(
                "t200_Details_ICD", //Tabelle zum öffnen
                new String[]{COLUMN_ID, "xCode", "xBez", "xKontext"}, // SpaltenArray
                where, // where
                where_args, // SpaltenArray where-Argumente
                null, // groupby
                null, // having
                "xCode" // orderby
        );
    }

    /**
     * Drill-down step: the level 4 rows under one three-character code.
     */
    public Cursor returnICD_Ebene4(String s_icd3)
    {
        String where = " ICD3 = ? and xEbeneNr = ? ";
        String[] where_args = {  s_icd3, "4" };
        return dbSqlite.query(
                "t200_Details_ICD", //Tabelle zum öffnen
                new String[]{COLUMN_ID, "xCode", "xBez", "xKontext"}, // SpaltenArray
                where, // where
                where_args, // SpaltenArray where-Argumente
                null, // groupby
                null, // having
                "xCode" // orderby
        );
    }

    /**
     * Matches on the icd4 column filled by SQL009. Rows are empty until sql_liste has run.
     */
    public Cursor returnICD_Ebene5(String s_icd4)
    {
        String where = " ICD4 = ? and xEbeneNr = ? ";
        String[] where_args = { s_icd4 , "5" } ;
        return dbSqlite.query(
                "t200_Details_ICD", //Tabelle zum öffnen
                new String[]{COLUMN_ID, "xCode", "xBez", "xKontext"}, // SpaltenArray
                where, // where
                where_args, // SpaltenArray where-Argumente
                null, // groupby
                null, // having
                "xCode" // orderby
        );
    }

/**
 * tabelle and icdstelle are pasted into the SQL text, so they must be fixed table and column
 * names. Only the value is bound. xICD4Hint and xICD5Hint exist only after sql_liste.
 */
public Cursor returnICD4Details(String tabelle, String icdstelle, String icdstellevalue )
{
    String where = icdstelle + " = ? " ;
    String[] where_args = { icdstellevalue };
    return dbSqlite.query(
            tabelle, //Tabelle zum öffnen
            new String[]{"xQuelleID", "xCode", "xBez", "xKapNrTitel", "xGrVonBisBez", "GrVonBisJoin", "xEbeneNr",
                    "x3stellerBez", "x4stellerBez", "x5stellerBez", "xVerwendungNachP295301", "xEinschraenkAlterGeschl", "xExot", "xKrankheit",
                    "xalleHMGs", "xalleDXGs", "xDestatisKH" , "GrHintZZZ", "ICD3HintZZZ", "ICDendHintZZZ", "xHeilmittel", "xBem", "xfav", "xWHOicd11", "xEinschraenkAlterGeschl", "xSynonyme",
                    "xMeldepfl", "kodierbarerEndpunkt", "xICD4Hint", "xICD5Hint" }, // SpaltenArray
            where, // where
            where_args, // SpaltenArray where-Argumente
            null, // groupby
            null, // having
            null // orderby
    );
}

/**
 * GROUP BY yields one row per distinct GrVonBisJoin among rows with that ICD3. The cursor can hold
 * more than one row.
 */
public Cursor returnGruppeZu3Steller(String s_icd3)
{
    String where = " ICD3 = ?  " ;
    String[] where_args = { s_icd3 };
    return dbSqlite.query(
            "t200_Details_ICD", //Tabelle zum öffnen
            new String[]{"GrVonBisJoin" }, // SpaltenArray
            where, // where
            where_args, // SpaltenArray where-Argumente
            "GrVonBisJoin", // groupby
            null, // having
            null // orderby
    );
}

/**
 * Updates every row whose icdstelle equals the value, not just the first. table, icdstelle and fav
 * become SQL text.
 */
public void writeFav(String table,String icdstelle, String icdstellevalue,String fav, String favValue)
{
    String where = icdstelle + " = ? ";
    String[] where_args = {icdstellevalue};
    ContentValues cv = new ContentValues();
    // new value for one column
    cv.put(fav, favValue);
    dbSqlite.update(table, cv, where, where_args);
}

/**
 * Despite its name this writes value into column fav, exactly like writeFav, and returns nothing.
 */
public void getFav(String table,String icdstelle, String icdstellevalue,String fav, String value)
{
        String where = icdstelle + " = ? ";
        String[] where_args = {icdstellevalue};
        ContentValues cv = new ContentValues();
        // new value for one column
        cv.put(fav, value);
        dbSqlite.update(table, cv, where, where_args);
}

/**
 * Filters on the given xfav value, sorted by xCode.
 */
public Cursor returnICDFavoriten(String fav )
{
    String where = " xfav = ? ";
    String[] where_args = { fav };
    return dbSqlite.query(
            "t200_Details_ICD", //Tabelle zum öffnen
            new String[]{COLUMN_ID, "xCode", "xBez", "xKontext"}, // SpaltenArray
            where, // where
            where_args, // SpaltenArray where-Argumente
            null, // groupby
            null, // having
            "xCode" // orderby
    );
}

/**
 * Lists rows with xfav = '1', ordered by xKontext and then xCode.
 */
public Cursor returnListeAlleFavoriten(String favoriten)
{
    String where = "select * from (select _id, xCode, xBez, xKontext from t200_Details_ICD where xfav = ?) as xx order by xKontext, xCode";
    String[] where_args = { "1" } ;
    return dbSqlite.rawQuery(where,where_args);
}

    /**
     * Returns "Error" for zero or several matches. Closes dbSqlite afterwards, so openDataBase
     * must run again before the next query.
     */
    public String getValueFromDB(String table, String column, String selection, String selectionArg){
        String value="";
        Cursor cursor = dbSqlite.query(table, new String[] { column, }, selection+"=?", new String[] { String.valueOf(selectionArg) }, null, null, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(column));
        } else {
// kein oder mehr als ein Treffer
            value = "Error";
        }
        cursor.close();
        dbSqlite.close();
        Log.d("xxxxx getFav", column + "=" + value);
        return value;
}

    /**
     * Returns one row per xKontext with its hit count in column anz. selArg must hold two values
     * for the two placeholders. selectoperator becomes SQL text, e.g. "and" or "or".
     */
    public Cursor returnOverview(int parts, String[] selArg, String selectoperator)
    {
        String selection="xSuchfeld like ? "+selectoperator+" xSuchfeld like ?";
        Log.d("#", "soweit 05 returnData_Conjunction");
        return dbSqlite.query(
                TABLE_NAME, //Tabelle zum öffnen
                new String[]{"xKontext", "count(*) as anz" }, // SpaltenArray
                selection, // where
                selArg, // SpaltenArray where-Argumente
                "xKontext", // groupby
                null, // having
                "xKontext" // orderby
        );
    }

    public Cursor returnData_Conjunction_Kontext(int parts, String[] selArg, String selectoperator, String kontext)
    {
        String selection="xSuchfeld like ? "+selectoperator+" xSuchfeld like ?";
        Log.d("#", "soweit 22 returnData_Conjunction_Kontext");
        selection=selection+" and xKontext = ?";
        // Kontext als zusätzliches where-Argument anhängen
        int argCount = selArg == null ? 0 : selArg.length;
        // Copies rather than modifying the caller's array. E.g. {"%a%","%b%"} with kontext "K"
        // becomes {"%a%","%b%","K"}, matching the three placeholders.
        String[] args = Arrays.copyOf(selArg == null ? new String[0] : selArg, argCount + 1);
        args[argCount] = String.valueOf(kontext);
        return dbSqlite.query(
                TABLE_NAME, //Tabelle zum öffnen
                new String[]{All__ID, ALL_xID, ALL_xCode, All_xBez, All_xKontext, All_xGueltigkeit}, // SpaltenArray
                selection, // where
                args, // SpaltenArray where-Argumente
                null, // groupby
                null, // having
                ALL_xCode // orderby
        );

    }

       /**
        * Same search as returnOverview, but returns the matching rows sorted by xCode instead of
        * counts.
        */
       public Cursor returnData_Conjunction(int parts, String[] selArg, String selectoperator)
    {
        String selection="xSuchfeld like ? "+selectoperator+" xSuchfeld like ?";
        Log.d("#", "soweit 05 returnData_Conjunction");
        return dbSqlite.query(
                TABLE_NAME, //Tabelle zum öffnen
                new String[]{All__ID, ALL_xID, ALL_xCode, All_xBez, All_xKontext, All_xGueltigkeit}, // SpaltenArray
                selection, // where
                selArg, // SpaltenArray where-Argumente
                null, // groupby
                null, // having
                ALL_xCode // orderby
        );
    }}
