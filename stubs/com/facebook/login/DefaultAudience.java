// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.login;

public enum DefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
