/*
 * Not an assertion test: it renders MainActivityNew and dumps its state for a person to look at.
 * The optional "icd" extra takes the same route as in intentWithCodeOpensOnItsSearchResults, so
 * the screen opens on the search results for that value. NATIVE graphics mode lets draw() produce
 * real pixels for the PNG.
 */
package de.cytafen.med.icd10_11_lite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Plays the launcher: starts MainActivityNew (with the extra "icd" when -Dicd=... is given), prints
 * the title and the list rows and saves the screen as target/screen.png. Not part of the test run:
 * mvn test -Dtest=LauncherExample [-Dicd=Cholera]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class);
        if (System.getProperty("icd") != null) {
            intent.putExtra("icd", System.getProperty("icd"));
        }
        MainActivityNew main = start(MainActivityNew.class, intent);

        System.out.println(main.getTitle());
        for (String row : rows(main)) {
            System.out.println("  " + row);
        }
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which exists because start() ran
        // setup() through to visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist. The stream is closed even if compress throws.
        try (OutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved as target/screen.png");
    }
}
