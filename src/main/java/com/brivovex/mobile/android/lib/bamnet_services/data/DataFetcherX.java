package com.brivovex.mobile.android.lib.bamnet_services.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacheElement;
import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.lib.bamnet_services.data.json.EZJSONObject;
import com.brivovex.mobile.android.lib.bamnet_services.data.json.XMLToJSON;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.HttpCookieHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.Streams;
import com.brivovex.mobile.android.lib.bamnet_services.util.ThreadHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Carries out a configured DataRequest: the cache first, then HTTP (or the local file and raw
 * resource for the local fetches), the body turned into the request's type, cached and, when the
 * request persists, saved to its file. DataRequest puts the parameters in before calling here.
 */
public class DataFetcherX {

	private static final String TAG = "DataFetcherX";
	private static final String TYPE_JSON = "json";
	private static final String TYPE_XML = "xml";

	/**
	 * Reads the cache unless the request is noCache. Otherwise it fetches, converts and caches the
	 * result, and saves it when the request persists. A failed save is only logged, and the data
	 * is still returned.
	 */
	static Object fetchSync(DataRequest request) throws Exception {
		if (!request.isNoCache()) {
			Object cached = peek(request);
			if (cached != null) {
				return cached;
			}
		}
		// noCache skips only the cache read; the fresh result below is still cached.
		String body = readUrl(request);
		Object data = convert(request, body);
		DataCacher.getInstance().cacheResponse(data, request);
		String persist = request.getPersist();
		// Saving needs both a file name and a persist value of internal or external. Any other
		// persist value skips the file.
		if (!TextUtils.isEmpty(request.getFileName())
				&& (DataRequest.PERSIST_INTERNAL.equals(persist) || DataRequest.PERSIST_EXTERNAL.equals(persist))) {
			try {
				save(request, contextOf(request), body);
			} catch (IOException e) {
				LogHelper.error(TAG, "cannot persist " + request.getFileName(), e);
			}
		}
		return data;
	}

	/**
	 * Runs fetchSync on the shared scheduler; the result or the error goes to the request's
	 * callback, on the UI thread when the callback asks for it.
	 */
	static Future fetchAsync(final DataRequest request) {
		// With no callback the fetch still runs and fills the cache, but nothing is reported.
		// onStart runs on the calling thread before the task is queued.
		final OnResponse callback = request.getCallback();
		if (callback != null) {
			callback.onStart();
		}
		return ThreadHelper.getScheduler().submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Object data = fetchSync(request);
					// deliver returns at once when the callback is null, so callback is never
					// dereferenced inside these runnables in that case.
					deliver(callback, new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(data, request.getContentParams());
						}
					});
				} catch (final Exception e) {
					LogHelper.error(TAG, "error fetching " + request.getUrl(), e);
					deliver(callback, new Runnable() {
						@Override
						public void run() {
							callback.onError(e, request.getContentParams());
						}
					});
				}
			}
		});
	}

	/**
	 * Loads the persisted file into the cache.
	 * @return false when there is no such file
	 */
	static boolean fetchFromFile(DataRequest request, Context c) throws Exception {
		// A null body from readFile means the file is absent; the cache is then left as it was.
		StringBuilder body = Streams.readFile(localFile(request, c));
		if (body == null) {
			return false;
		}
		DataCacher.getInstance().cacheResponse(convert(request, body.toString()), request);
		return true;
	}

	/**
	 * Saves the body from the url to the request's file, as it comes.
	 */
	static void download(DataRequest request, Context c) throws Exception {
		// The body is written as received. It is not converted or cached.
		save(request, c, readUrl(request));
	}

	/**
	 * The cached copy (when checkCache), else the persisted file fileName, else the raw resource
	 * rawName.
	 */
	static Object fetchLocal(DataRequest request, Context c, boolean checkCache) throws Exception {
		if (checkCache) {
			Object cached = peek(request);
			if (cached != null) {
				return cached;
			}
		}
		// With no file name the file is not tried. A missing file falls back to the raw resource.
		StringBuilder body = TextUtils.isEmpty(request.getFileName()) ? null : Streams.readFile(localFile(request, c));
		Object data = convert(request, body != null ? body.toString() : readRaw(request, c));
		DataCacher.getInstance().cacheResponse(data, request);
		return data;
	}

	static Object fetchRaw(DataRequest request, Context c) throws Exception {
		return convert(request, readRaw(request, c));
	}

	static Object peek(DataRequest request) throws Exception {
		DataCacheElement element = DataCacher.getInstance().getCachedElement(request);
		return element == null ? null : element.getData();
	}

	private static void deliver(OnResponse callback, Runnable call) {
		if (callback == null) {
			return;
		}
		// A UI callback gets the call posted to its own handler, or else to the main looper.
		// Otherwise the call runs on the scheduler thread.
		if (callback.getRunOnUi()) {
			Handler handler = callback.getHandler();
			(handler != null ? handler : new Handler(Looper.getMainLooper())).post(call);
		} else {
			call.run();
		}
	}

	/**
	 * Tries the url once plus connectRetries more times while the connection fails.
	 */
	private static String readUrl(DataRequest request) throws Exception {
		IOException failure = null;
		// A negative connectRetries counts as 0, so there is one attempt. A value of 2 gives up to
		// 3 attempts. An IOException is logged and the next attempt is made; any other exception
		// leaves at once.
		for (int attempt = 0; attempt <= Math.max(0, request.getConnectRetries()); attempt++) {
			try {
				return connect(request);
			} catch (IOException e) {
				LogHelper.warn(TAG, "attempt " + (attempt + 1) + " failed for " + request.getUrl(), e);
				failure = e;
			}
		}
		// The loop runs at least once, so this is the last attempt's IOException.
		throw failure;
	}

	/**
	 * A POST sends the post content as its body; other methods append it to the url as the query.
	 */
	private static String connect(DataRequest request) throws Exception {
		String method = TextUtils.isEmpty(request.getMethod()) ? DataRequest.METHOD_GET : request.getMethod();
		String content = request.getPostContent();
		boolean post = DataRequest.METHOD_POST.equalsIgnoreCase(method);
		String url = request.getUrl();
		// For anything but POST, the content is appended as is, with no encoding. For example,
		// "…/p?a=1" with "b=2" becomes "…/p?a=1&b=2".
		if (!post && !TextUtils.isEmpty(content)) {
			url += (url.contains("?") ? "&" : "?") + content;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// POST is matched ignoring case above, and the method is upper-cased here before it is
			// sent.
			conn.setRequestMethod(method.toUpperCase());
			conn.setConnectTimeout(request.getConnectTimeout());
			conn.setReadTimeout(request.getReadTimeout());
			Map<String, String> headers = request.getConnRequestProperties();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// This comes after the request's own headers, so it replaces any "Cookie" property
			// they set.
			String cookies = cookieHeader(request);
			if (cookies != null) {
				conn.setRequestProperty("Cookie", cookies);
			}
			if (post) {
				// The body has to be written before getResponseCode, because that call sends the
				// request.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					out.write((content == null ? "" : content).getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Cookies are stored before the status check, so error responses still update them.
			captureCookies(request, conn);
			// Any 4xx or 5xx status ends the call with an AtBatException, and the body is not
			// read.
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new AtBatException(AtBatException.ERROR_CODE.SERVICE_CONNECTION_ERROR, "HTTP " + code + " for " + url);
			}
			StringBuilder body = Streams.readStream(conn.getInputStream());
			if (body == null) {
				throw new IOException("cannot read the response of " + url);
			}
			return body.toString();
		} finally {
			// The connection is released on every path, including the throws above.
			conn.disconnect();
		}
	}

	/**
	 * The stored cookies named by the request, as one Cookie header; null when there are none.
	 */
	private static String cookieHeader(DataRequest request) {
		// A null list means no header. Names with no stored cookie are skipped, so "a=1" and "b=2"
		// give "a=1; b=2".
		ArrayList<String> names = request.getCookieNames();
		if (names == null) {
			return null;
		}
		StringBuilder header = new StringBuilder();
		for (String name : names) {
			String cookie = HttpCookieHelper.getInstance().getCookie(name);
			if (cookie != null) {
				header.append(header.length() > 0 ? "; " : "").append(cookie);
			}
		}
		return header.length() > 0 ? header.toString() : null;
	}

	/**
	 * Hands each Set-Cookie header to HttpCookieHelper, with the request's filters added for the
	 * time of the call.
	 */
	private static void captureCookies(DataRequest request, HttpURLConnection conn) {
		// HttpURLConnection reports the status line under a null key, which never matches here.
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) {
				continue;
			}
			HttpCookieHelper helper = HttpCookieHelper.getInstance();
			ArrayList<String> filters = request.getFilters();
			if (filters != null) {
				for (String filter : filters) {
					helper.addFilter(filter);
				}
			}
			for (String header : field.getValue()) {
				helper.captureCookies(header);
			}
			if (filters != null) {
				for (String filter : filters) {
					helper.removeFilter(filter);
				}
			}
		}
	}

	private static String readRaw(DataRequest request, Context c) throws Exception {
		// getIdentifier returns 0 when no raw resource has that name.
		int id = c.getResources().getIdentifier(request.getRawFileName(), "raw", c.getPackageName());
		if (id == 0) {
			// The message names both sources because fetchLocal reaches here only after the file
			// was missing or not named.
			throw new AtBatException(AtBatException.ERROR_CODE.INVALID_DATASOURCE_CONFIG,
					"no file " + request.getFileName() + " and no raw resource " + request.getRawFileName());
		}
		StringBuilder body = Streams.readStream(c.getResources().openRawResource(id));
		if (body == null) {
			throw new IOException("cannot read raw resource " + request.getRawFileName());
		}
		return body.toString();
	}

	/**
	 * "json" gives an EZJSONObject, "xml" the XMLJSONObject tree of XMLToJSON, anything else the
	 * text itself.
	 */
	private static Object convert(DataRequest request, String body) throws Exception {
		// The type is compared ignoring case. A null or unknown type returns the text unchanged.
		if (TYPE_JSON.equalsIgnoreCase(request.getType())) {
			return new EZJSONObject(body);
		}
		if (TYPE_XML.equalsIgnoreCase(request.getType())) {
			XMLToJSON parser = new XMLToJSON(new ByteArrayInputStream(body.getBytes("UTF-8")));
			parser.parse();
			return parser.getRoot();
		}
		return body;
	}

	private static File localFile(DataRequest request, Context c) {
		// Reading and saving both choose the folder here, so a file saved by save is the one
		// fetchFromFile finds. Any persist value other than external uses internal storage.
		File dir = DataRequest.PERSIST_EXTERNAL.equals(request.getPersist()) ? c.getExternalFilesDir(null) : c.getFilesDir();
		return new File(dir, request.getFileName());
	}

	private static void save(DataRequest request, Context c, String body) throws IOException {
		// An existing file is overwritten, not appended to.
		OutputStream out = new FileOutputStream(localFile(request, c));
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Uses the Context put in the request's extras under KEY_CONTEXT. If that entry is missing or
	 * is not a Context, ContextProvider's context is used.
	 */
	private static Context contextOf(DataRequest request) {
		Map extras = request.getExtras();
		Object c = extras == null ? null : extras.get(DataRequest.KEY_CONTEXT);
		return c instanceof Context ? (Context) c : ContextProvider.getContext();
	}
}
