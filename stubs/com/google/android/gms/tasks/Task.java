// Stand-in for the Play services task: runs its work on the main thread, then calls its listeners there.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.*;
import java.util.*;
import java.util.concurrent.Callable;

public class Task<TResult> {
	private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
	private boolean done;
	private TResult result;
	private Exception error;

	public Task(Callable<TResult> work) {
		post(() -> {
			try { result = work.call(); } catch (Exception e) { error = e; }
			done = true;
			listeners.forEach(l -> l.onComplete(this));
		});
	}

	private void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

	public Task<TResult> addOnCompleteListener(Activity a, OnCompleteListener<TResult> l) {
		if (done) post(() -> l.onComplete(this)); else listeners.add(l);
		return this;
	}

	public boolean isSuccessful() { return done && error == null; }
	/**
	 * Returns null on failure or before completion, where Play services throws instead.
	 */
	public TResult getResult() { return result; }
	public Exception getException() { return error; }
}
