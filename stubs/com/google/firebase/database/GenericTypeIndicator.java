// Stand-in for the type marker of DataSnapshot.getValue(GenericTypeIndicator): the value comes back as maps/lists.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
