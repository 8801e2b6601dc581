/*
 * Info screen that only hands the documentation text to InfoActivity.
 */
package de.cytafen.med.icd10_11_lite;

public class DokuInfoActivity extends InfoActivity {

    public DokuInfoActivity() {
        super(R.string.info_doku);
    }
}
