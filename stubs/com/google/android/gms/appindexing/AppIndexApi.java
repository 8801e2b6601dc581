// Stand-in for Google Play services' AppIndexApi, which reports viewed app content through Play
// services: this one only logs each step under the tag "GoogleApiClient".
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    /**
     * Only logs; the library returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
        Log.i("GoogleApiClient", "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.i("GoogleApiClient", "end " + action);
    }
}
