// Stand-in for the task type returned by the listener-less database writes; it carries nothing.
package com.google.firebase.tasks;

public class Task<T> {
}
