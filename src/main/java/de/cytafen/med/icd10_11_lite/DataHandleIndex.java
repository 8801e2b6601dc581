package de.cytafen.med.icd10_11_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * Diese Klasse kümmert sich um alles, was mit der Datenbank zu tun hat.
 * */

public class DataHandleIndex {

	// Diese Klasse benutzt unsere Klasse
	// DataBaseHelper.
	DataBaseHelper dbhelper;

	// Das Kontext Object wird benötigt um
	// die Datenbank zu öffnen, aber auch
	// um die Daten, die von der Datenbank kommen
	// richtig anzuzeigen
	Context ctx;

	// Statische Variablen. Sie werden für
	// unsere Datenbank benötigt.
	public static final String DATA_BASE_NAME = "dbmedCodes";
	/**
	 * Must equal DataBaseHelper.TABLE_NAME because both query the same file.
	 */
	public static final String TABLE_NAME = "tIndex_AllCodes";
	public static final int DATA_BASE_VERSION = 1;
	public static final String All__ID = "_id";
	public static final String ALL_xID = "xID";
	public static final String ALL_xCode = "xCode";
	public static final String All_xBez = "xBez";
	public static final String All_xKontext = "xKontext";
	public static final String All_xGueltigkeit = "xGueltigkeit";

	public static final String TABLE_CREATE_SQL = "CREATE TABLE `tIndex_AllCodes` (_id integer primary key autoincrement,xID text null ,xCode text null, xBez text null, xKontext text null, xGueltigkeit text null);";

	// Die Datenbank wird erst in open() geöffnet.
	SQLiteDatabase db;

	/**
	 * Works through DataBaseHelper, so it uses that helper's bundled database file and upgrade
	 * behaviour.
	 */
	public DataHandleIndex(Context context) {

		// Wird für spätere Anweisungen benutzt.
		this.ctx = context;

		// Hier wird unsere Klasse DataBaseHelper mit dem Kontext erzeugt.
		dbhelper = new DataBaseHelper(ctx);

	}
	
	// Diese Methode öffnet die Datenbank.
	// Wenn irgendetwas falsch läuft will sie eine Exception zurückgeben
	// (das muss man sich gerade nicht anschauen)
	public DataHandleIndex open() {
		// Hier wird die Datenbank schreibbar geöffnet.

		db = dbhelper.getWritableDatabase();
		
		// Returning this allows new DataHandleIndex(ctx).open() in one expression.
		return this;
	}

	// Diese Methode schließt die Datenbank.
	public void close() {
		// Closes the helper's handle. db still references it and cannot be queried until open()
		// runs again.
		dbhelper.close();
	}

	// Methode, um Daten in einzelne Spalten zu speichern. xID und xCode

	public long insertData(String id, String code) {
		// Hier wird ein Datensatz aus dem übergebenen Schlüssel und Wert in
		// ein Objekt new ContentValues() eingefügt und anschliessend in die
		// Tabelle geschrieben.
		final ContentValues contentValues = new ContentValues();
		contentValues.put(ALL_xID, id);
		contentValues.put(ALL_xCode, code);
		// Throws SQLException on failure instead of returning -1. Otherwise returns the new row
		// id.
		return db.insertOrThrow(TABLE_NAME,null,contentValues);
	}

	// Diese Methode gibt den kompletten Inhalt der Tabelle zurück.
	public Cursor returnallData() {

		return db.query(TABLE_NAME, new String[] { All__ID,
				ALL_xID, ALL_xCode, All_xBez, All_xKontext,
				All_xGueltigkeit }, null, null, null, null, null);

	}

	// Diese Methode gibt die passenden Daten aus der Tabelle wider.
	// Die Daten werden ohne Sortierung zurückgegeben.
	public Cursor returnData(String[] arguments) {

		// arguments must hold exactly one value for the single placeholder.
		return db.query(TABLE_NAME, new String[] { All__ID,
						ALL_xID, ALL_xCode, All_xBez, All_xKontext,
						All_xGueltigkeit }, "xSuchfeld like ?", arguments, null, null, null);

	}


	// Methode mit übergebenem SQL-Operator zwischen den Suchbegriffen
	public Cursor returnData_Conjunction(int parts, String[] arguments, String operator)
	{
		// operator becomes SQL text between the two LIKE terms. arguments must hold two values.
		String selection="xSuchfeld like ? "+operator+" xSuchfeld like ?";
		return db.query(TABLE_NAME, new String[] { All__ID,
				ALL_xID, ALL_xCode, All_xBez, All_xKontext,
				All_xGueltigkeit }, selection, arguments, null, null, ALL_xCode);
	}
}
