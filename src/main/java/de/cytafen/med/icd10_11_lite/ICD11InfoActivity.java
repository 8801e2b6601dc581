/*
 * Info screen that only hands the ICD-11 text to InfoActivity.
 */
package de.cytafen.med.icd10_11_lite;

public class ICD11InfoActivity extends InfoActivity {

    public ICD11InfoActivity() {
        super(R.string.info_icd11);
    }
}
