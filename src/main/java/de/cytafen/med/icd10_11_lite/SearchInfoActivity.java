/*
 * Info screen that only hands the search help text to InfoActivity.
 */
package de.cytafen.med.icd10_11_lite;

public class SearchInfoActivity extends InfoActivity {

    public SearchInfoActivity() {
        super(R.string.info_search);
    }
}
