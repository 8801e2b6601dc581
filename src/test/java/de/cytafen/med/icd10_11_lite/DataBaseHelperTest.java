/*
 * Exercises DataBaseHelper and DataHandleIndex directly on the shipped database, without driving
 * any activity. Before each test a helper puts the database file in place and opens it, and after
 * the test it closes it. The read helper flattens cursors into pipe-joined strings, so whole
 * result sets compare as lists. The tests cover context overview counts, context hits, favourites,
 * single-value lookups, the level columns filled by sql_liste, the index table and the stream copy
 * used at install.
 */
package de.cytafen.med.icd10_11_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DataBaseHelperTest extends AppTestBase {

    private DataBaseHelper helper;

    /**
     * createDatabase comes first so that the database file exists under the linked data directory
     * before openDataBase opens it.
     */
    @Before
    public void openDatabase() {
        helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        helper.createDatabase();
        helper.openDataBase();
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    /** Every row of the cursor as its columns joined by "|", closing the cursor. */
    private static List<String> read(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString returns null for SQL NULL, and append writes that as "null". This is
                // how an unfilled icd4 shows in the expected rows, while empty hint columns show
                // as nothing between the pipes.
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void overviewContextHitsAndFavouritesQueries() {
        // Both entries carry the same LIKE pattern. The last assertion of this test checks that
        // none of the queries rewrote the array.
        String[] args = {"%Fußsyndrom%", "%Fußsyndrom%"};
        // One row per context with its hit count: one ICD hit and one Podologie hit for this term.
        assertEquals(List.of("ICD|1", "Podologie|1"), read(helper.returnOverview(2, args, "and")));
        assertEquals(List.of("DF|DF|Diabetisches Fußsyndrom|Podologie|2021"),
                read(helper.returnData_Conjunction_Kontext(2, args, "and", "Podologie")).stream().map(r -> r.substring(r.indexOf('|') + 1)).toList());
        assertArrayEquals(new String[]{"%Fußsyndrom%", "%Fußsyndrom%"}, args);

        // Writes xfav "1" for E41. The favourites query for "1" then returns that code, and the
        // single-value lookup reads the same flag back.
        helper.getFav("t200_Details_ICD", "xCode", "E41", "xfav", "1");
        assertEquals(List.of("E41|Alimentärer Marasmus|ICD"),
                read(helper.returnICDFavoriten("1")).stream().map(r -> r.substring(r.indexOf('|') + 1)).toList());
        assertEquals("1", helper.getValueFromDB("t200_Details_ICD", "xfav", "xCode", "E41"));
    }

    @Test
    public void getValueFromDBGivesErrorOnZeroOrSeveralMatches() {
        // No row has code Z99.9, so zero matches give "Error".
        assertEquals("Error", helper.getValueFromDB("t200_Details_ICD", "xBez", "xCode", "Z99.9"));
        // The database is opened again before the second lookup. ICD3 E11 matches several rows,
        // the other case that yields "Error".
        helper.openDataBase();
        assertEquals("Error", helper.getValueFromDB("t200_Details_ICD", "xBez", "ICD3", "E11"));
    }

    @Test
    public void sqlListeAddsAndFillsTheLevelColumns() {
        // sql_liste fills icd4 with the code's first four characters without the dot; for example
        // E11.90 and E11.9- both give E119, and E44.0 gives E440. Codes ending in ".-" and the
        // three-character A46 keep icd4 null. Four-character codes get their hint in xICD4Hint and
        // five-character ones in xICD5Hint. The run ends with the update-finished toast.
        helper.sql_liste();

        assertEquals(List.of(
                        "A46|null|||ICD",
                        "E11.9-|E119|||Kategorie",
                        "E11.90|E119||Die fünfte Stelle 0 gibt an, dass der Diabetes nicht als entgleist bezeichnet ist.|ICD",
                        "E44.-|null|||Kategorie",
                        "E44.0|E440|Gewichtsverlust auf 2 bis unter 3 Standardabweichungen unter dem Mittelwert der Referenzpopulation||ICD"),
                read(helper.dbSqlite.rawQuery("select xCode, icd4, xICD4Hint, xICD5Hint, xKontext from t200_Details_ICD"
                        + " where xCode in ('A46', 'E11.9-', 'E11.90', 'E44.-', 'E44.0') order by xCode", null)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das Update ist nun beendet."));
    }

    @Test
    public void dataHandleIndexWorksOnTheSameDatabaseFile() {
        // DataHandleIndex opens its own connection to the same file. The row it inserts is read
        // back through the helper's connection by the returned id.
        DataHandleIndex index = new DataHandleIndex(RuntimeEnvironment.getApplication()).open();
        long id = index.insertData("Z99", "Z99.9");

        assertEquals(List.of("Z99.9"), read(helper.dbSqlite.rawQuery("select xCode from tIndex_AllCodes where _id = ?",
                new String[]{String.valueOf(id)})));
        // The count of 30 includes the row just inserted.
        assertEquals(30, read(index.returnallData()).size());
        assertEquals(4, read(index.returnData(new String[]{"%Cholera%"})).size());
        List<String> both = read(index.returnData_Conjunction(2, new String[]{"%Diabetes%", "%entgleist%"}, "and"));
        // The third column holds the code; only rows matching both patterns remain.
        assertEquals(List.of("E11.74", "E11.90", "E11.91"), both.stream().map(r -> r.split("\\|")[2]).toList());
        index.close();
    }

    @Test
    public void copyDBCopiesTheWholeStream() throws Exception {
        // 2500 is no multiple of 1024, so a copy loop with a power-of-two buffer has to end on a
        // partial read. The fixed seed makes the bytes repeatable.
        byte[] data = new byte[2500];
        new Random(7).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // copyDB needs no started activity, so a bare MainActivityNew instance is enough.
        new MainActivityNew().copyDB(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }
}
