// Stand-in for Google Play services' API key (Google's client library is not served here).
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
