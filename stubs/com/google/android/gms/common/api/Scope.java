// Stand-in for Google Play services' OAuth scope (Google's client library is not served here).
package com.google.android.gms.common.api;

public final class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
