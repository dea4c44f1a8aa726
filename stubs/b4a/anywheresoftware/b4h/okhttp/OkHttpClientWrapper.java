// Stand-in for B4A's OkHttp library: the request that httpjob builds and httputils2service sends.
package anywheresoftware.b4h.okhttp;

import java.util.LinkedHashMap;

public class OkHttpClientWrapper {
	public static class OkHttpRequest {
		private String url;
		private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

		public void InitializeGet(String url) {
			this.url = url;
		}

		public void SetHeader(String name, String value) {
			headers.put(name, value);
		}

		public String getUrl() {
			return url;
		}

		public LinkedHashMap<String, String> getHeaders() {
			return headers;
		}
	}
}
