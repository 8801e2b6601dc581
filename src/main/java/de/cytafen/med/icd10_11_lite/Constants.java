/*
 * Holds two public string constants that other classes can reference by name.
 */
package de.cytafen.med.icd10_11_lite;

public class Constants {

    public static final String SHOW_START_INFO = "prefGeneral_switch_starthinweis";
    public static final String LANGUAGE_PREF_KEY = "list_pref_languageOK";

}
