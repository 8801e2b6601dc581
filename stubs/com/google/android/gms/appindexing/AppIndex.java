// Stand-in for Google Play services' App Indexing entry point.
package com.google.android.gms.appindexing;

public final class AppIndex {

    /**
     * A string here, unlike the library's Api object.
     */
    public static final Object API = "AppIndex.API";

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
