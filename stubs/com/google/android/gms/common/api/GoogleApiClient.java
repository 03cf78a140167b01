// Stand-in for the Play services API client: connect() succeeds, calling onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.*;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import java.util.*;

public class GoogleApiClient {
	public interface ConnectionCallbacks { void onConnected(Bundle hint); void onConnectionSuspended(int cause); }
	public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private boolean connected;

	public boolean isConnected() { return connected; }

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!connected) { connected = true; callbacks.forEach(c -> c.onConnected(null)); }
		});
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) { }
		public Builder addApi(Object api, GoogleSignInOptions options) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks c) { client.callbacks.add(c); return this; }
		/**
		 * The listener is dropped, so onConnectionFailed is never called; Play services calls it
		 * when a connection fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
		public GoogleApiClient build() { return client; }
	}
}
