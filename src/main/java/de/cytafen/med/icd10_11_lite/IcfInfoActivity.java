/*
 * Info screen that only hands the ICF text to InfoActivity.
 */
package de.cytafen.med.icd10_11_lite;

public class IcfInfoActivity extends InfoActivity {

    public IcfInfoActivity() {
        super(R.string.info_icf);
    }
}
