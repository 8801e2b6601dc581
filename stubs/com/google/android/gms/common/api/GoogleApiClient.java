// Stand-in for Google Play services' GoogleApiClient, which talks to Play services on a device:
// this one only logs each step under the tag "GoogleApiClient".
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {

    public void connect() {
        Log.i("GoogleApiClient", "connect");
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect");
    }

    public static class Builder {

        /**
         * Ignores context.
         */
        public Builder(Context context) {
        }

        /**
         * Drops the API; the library registers it for connect.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
