// Stand-in for Google+ sign-in's API constants (Google's client library is not served here).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final class PlusOptions {
        public static PlusOptions builder() {
            return new PlusOptions();
        }

        public PlusOptions build() {
            return this;
        }
    }
}
