// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
