/*
 * Base of the menu's info pages: a subclass constructor fixes one string resource id, and onCreate
 * puts that text into the layout's single text view. No other state is kept.
 */
package de.cytafen.med.icd10_11_lite;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one info text from strings.xml. Each info screen of the menu is a subclass that names its
 * text.
 */
public class InfoActivity extends AppCompatActivity {

    private final int textId;

    InfoActivity(int textId) {
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.tvInfo)).setText(textId);
    }
}
