/*
 * Info screen that only hands the Pro text to InfoActivity.
 */
package de.cytafen.med.icd10_11_lite;

public class ProInfoActivity extends InfoActivity {

    public ProInfoActivity() {
        super(R.string.info_pro);
    }
}
