// Stand-in for the Adjust Android SDK's LogLevel (adjust-android is not served).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
