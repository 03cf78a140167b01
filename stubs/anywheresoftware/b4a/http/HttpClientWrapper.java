// Stand-in for the B4A HTTP library: requests over HttpURLConnection off the main thread, results raised on it.
package anywheresoftware.b4a.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import anywheresoftware.b4a.BA;

public class HttpClientWrapper {
	public static final AtomicInteger inFlight = new AtomicInteger();
	private String eventName;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
	}

	/** Queued on the main thread, so headers set in the same turn are sent; raises _ResponseSuccess or _ResponseError. */
	public void Execute(final BA ba, final HttpUriRequestWrapper req, final int taskId) {
		inFlight.incrementAndGet();
		BA.handler.post(() -> new Thread(() -> {
			Object[] result;
			String event = "_responseerror";
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(req.url).openConnection();
				c.setConnectTimeout(req.timeout);
				c.setReadTimeout(req.timeout);
				for (java.util.Map.Entry<String, String> h : req.headers.entrySet())
					c.setRequestProperty(h.getKey(), h.getValue());
				if (req.data != null) {
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(req.data);
					}
				}
				int code = c.getResponseCode();
				if (code / 100 == 2) {
					try (InputStream in = c.getInputStream()) {
						// ResponseSuccess gets the body as a UTF-8 string. ResponseError gets the
						// reason, the status code and the task id, with no response object. B4A's
						// HttpClient passes an HttpResponse object to both events instead.
						result = new Object[] { new String(in.readAllBytes(), StandardCharsets.UTF_8), taskId };
					}
					event = "_responsesuccess";
				} else
					result = new Object[] { code + " " + c.getResponseMessage(), code, taskId };
			} catch (Exception e) {
				result = new Object[] { e.toString(), -1, taskId };
			}
			final Object[] r = result;
			final String ev = eventName + event;
			BA.handler.post(() -> ba.raiseEvent2(null, true, ev, false, r));
			inFlight.decrementAndGet();
		}).start());
	}

	public static class HttpUriRequestWrapper {
		String url;
		byte[] data;
		int timeout = 30000;
		final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

		public void InitializeGet(String url) {
			this.url = url;
			data = null;
		}

		public void InitializePost2(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}

		public void SetHeader(String name, String value) {
			headers.put(name, value);
		}

		public void SetContentType(String contentType) {
			SetHeader("Content-Type", contentType);
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
	}
}
