// Stand-in for Google Play services' call result (Google's client library is not served here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
