// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, NATIVE_ONLY, WEB_ONLY
}
