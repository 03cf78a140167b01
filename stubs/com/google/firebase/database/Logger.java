// Stand-in for the Realtime Database log level holder.
package com.google.firebase.database;

public interface Logger {
    enum Level { DEBUG, INFO, WARN, ERROR, NONE }
}
