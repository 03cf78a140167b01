// Stand-in for the Realtime Database error: a code and a message.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) { this.code = code; this.message = message; }

    public static DatabaseError fromException(Throwable e) { return new DatabaseError(-11, String.valueOf(e)); }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
