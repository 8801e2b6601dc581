/*
 * Info screen that only hands the sources text to InfoActivity.
 */
package de.cytafen.med.icd10_11_lite;

public class SourceInfoActivity extends InfoActivity {

    public SourceInfoActivity() {
        super(R.string.info_sources);
    }
}
