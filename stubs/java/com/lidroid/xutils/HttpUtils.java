// Stand-in for xUtils 2's HTTP client (the library is not served here): a real HTTP form POST with HttpURLConnection on a background thread, the callbacks on the main thread; the reply body is read as a UTF-8 string.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing here, while xUtils returns an HttpHandler that can cancel the request.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		handler.post(() -> callBack.onStart());
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method.name());
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.encode().getBytes("UTF-8"));
				}
				int status = connection.getResponseCode();
				if (status < 200 || status >= 300) {
					throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
				}
				long length = body.size();
				String result = body.toString("UTF-8");
				handler.post(() -> {
					// Called once, after the whole body is read, with total and current both its
					// size, while xUtils reports progress during loading.
					callBack.onLoading(length, length, false);
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				});
			} catch (IOException e) {
				handler.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
			}
		}).start();
	}

}
