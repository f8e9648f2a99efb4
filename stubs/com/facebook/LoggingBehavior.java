// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS, APP_EVENTS, DEVELOPER_ERRORS
}
