// Stand-in for Google Play services' API client (Google's client library and its sign-in are not
// served here): it holds the APIs and scopes it was built with; the game services it reaches are
// the in-memory stand-ins in com.google.android.gms.games.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final List<Api> apis;
    public final List<Scope> scopes;

    private GoogleApiClient(List<Api> apis, List<Scope> scopes) {
        this.apis = apis;
        this.scopes = scopes;
    }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return addApi(api);
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, scopes);
        }
    }
}
