/*
 * Sends GET, POST, PUT and DELETE requests with the Apache HttpClient, adds a bearer token, and
 * wraps the reply status and JSON body in an ApiResult. Every method except uploadFile builds its
 * own DefaultHttpClient with a 5 s connect timeout and a 30 s read timeout, runs one request, and
 * shuts that client's connection manager down in finally, so no connection or state is shared
 * between calls. Reply bodies pass through CommonUtils.stripScriptTags before JSON parsing. In the
 * ApiResult-returning methods, connect or read timeouts and unknown hosts become an ApiResult with
 * code 999, while any other exception is logged and gives null, so callers must handle both.
 * uploadFile hands an in-memory file to MultipartUpload, and downloadFile streams a body into a
 * file and reports success as a boolean.
 */
package app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import kc.StreamUtils;
import com.brilalor.android.app.util.WBHttpDelete;

public class HttpUtil {
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static final String TAG = "l";

	/**
	 * GET expecting a JSON object, without the source header; delegates to sendGet with isArray
	 * and needAddSource both false.
	 */
	public static ApiResult getJson(String url, String accessToken) {
		return sendGet(url, accessToken, false, false);
	}

	/**
	 * Unlike the POST, PUT and DELETE methods, the Authorization header is set without an
	 * empty-token check, so an empty token sends "Bearer " and a null one sends "Bearer null".
	 */
	public static ApiResult sendGet(String url, String accessToken, boolean isArray, boolean needAddSource) {
		HttpParams basicHttpParams = new BasicHttpParams();
		// Substring match anywhere in the URL gives the notification endpoint a 40 s read timeout
		// instead of 30 s; a null url throws here, before the try, so the exception reaches the
		// caller.
		if (url.contains("/wb/index.php/api/get_user_notification")) {
			HttpConnectionParams.setSoTimeout(basicHttpParams, 40000);
		} else {
			HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		}
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			Logger.d(TAG, "Request Url: " + url);
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpget.setHeader("Authorization", "Bearer " + accessToken);
			if (needAddSource)
				httpget.setHeader("source", "android");
			//Execute and get the Response
			HttpResponse httpResponse = defaultHttpClient.execute(httpget);

			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes such as 201, returns only the
			// code and leaves the body unread.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return new ApiResult(responseCode);
			}
			// isArray picks the array or object parser; a body that fails to parse is logged and
			// the result still carries 200, with null data.
			if (isArray) {
				JSONArray dataJsonArray = null;
				// Create a response handler.
				try {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler throws for statuses of 300 and above, but only 200
					// reaches this point.
					String responseText = CommonUtils.stripScriptTags(responseHandler.handleResponse(httpResponse));
					dataJsonArray = new JSONArray(new JSONTokener(responseText));
					Logger.d(TAG, "Response Data: " + responseText);
				} catch (Exception e) {
					Logger.error(TAG, Log.getStackTraceString(e));
				}

				return new ApiResult(dataJsonArray, responseCode);
			} else {
				JSONObject dataJsonObj = null;
				// Create a response handler.
				try {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String responseText = CommonUtils.stripScriptTags(responseHandler.handleResponse(httpResponse));
					dataJsonObj = new JSONObject(new JSONTokener(responseText));
				} catch (Exception e) {
					Logger.error(TAG, Log.getStackTraceString(e));
				}
				return new ApiResult(dataJsonObj, responseCode);
			}
		} catch (ConnectTimeoutException | SocketTimeoutException | UnknownHostException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		} finally {
			// Runs on every path, including the early returns, releasing the per-call client's
			// connections.
			defaultHttpClient.getConnectionManager().shutdown();
		}
		// Reached only after the generic catch, so callers see null for any error other than the
		// three network exceptions.
		return null;
	}

	/**
	 * Transport and timeouts are left to MultipartUpload; the part is always sent under the field
	 * name "file" with type image/png, whatever the file holds.
	 */
	public static ApiResult uploadFile(String url, Map<String, String> requestParams, File file, String partName, String accessToken) {
		try {
			Logger.d(TAG, "Request Url: " + url);
			FileInputStream fis = null;
			int responseCode = 0;
			String responseData = null;
			fis = new FileInputStream(file);
			byte[] bufContent;
			try {
				// The whole file is read into memory before upload, so large files cost their full
				// size in heap.
				bufContent = StreamUtils.readBytes(fis);
			} finally {
				// Closing in finally releases the file even when the read fails; a missing file
				// throws FileNotFoundException from the constructor above, which falls to the
				// generic catch and returns null.
				fis.close();
			}
			MultipartUpload upload = new MultipartUpload(url, requestParams, "file",
					partName, "image/png", bufContent);
			byte[] resultData = upload.upload(accessToken);
			// A null upload result leaves responseCode at 0 rather than an HTTP status, so callers
			// see 0 instead of 200.
			if (resultData != null) {
				responseData = new String(resultData);
				responseCode = HttpURLConnection.HTTP_OK;
				Logger.d(TAG, "Response Data: " + responseData);
			}
			responseData = CommonUtils.stripScriptTags(responseData);
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(new JSONTokener(responseData));
			} catch (Exception e) {
				Logger.error(TAG, Log.getStackTraceString(e));
			}
			return new ApiResult(jsonObj, responseCode);
		} catch (ConnectTimeoutException | UnknownHostException | SocketTimeoutException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
			return null;
		}
	}

	public static ApiResult postForm(String url, Map<String, String> requestParams, String accessToken) {
		// Plain form POST with no repeated keys; delegates with a null list map.
		return postFormWithLists(url, requestParams, null, accessToken);
	}

	/**
	 * Form POST where each list value becomes its own pair under the same key, e.g. {"id":
	 * ["3","7"]} encodes as id=3&id=7, after the single-valued pairs.
	 */
	public static ApiResult postFormWithLists(String url, Map<String, String> requestParams, Map<String, List<String>> requestMultipleParams, String accessToken) {
		HttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			Logger.d(TAG, "Request Url: " + url);
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			if (requestParams != null && requestParams.size() > 0) {

				for (Entry<String, String> obj : requestParams.entrySet()) {
					Logger.d(TAG, "request parameter: " + obj.getKey() + " " + obj.getValue());
					nameValuePairs.add(new BasicNameValuePair(obj.getKey(), obj.getValue()));
				}
			}
			if (requestMultipleParams != null && requestMultipleParams.size() > 0) {
				for (Entry<String, List<String>> obj : requestMultipleParams.entrySet()) {
					List<String> values = obj.getValue();
					// A null list for a key is skipped, so that key is left out of the form.
					if (values != null) {
						for (String val : values) {
							nameValuePairs.add(new BasicNameValuePair(obj.getKey(), val));
						}
					}
				}
			}
			// With no pairs the POST is sent without a body.
			if (nameValuePairs.size() > 0) {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httppost.setEntity(httpEntity);
			}

			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			// A null token throws NullPointerException here, which the generic catch turns into a
			// null result; an empty token just omits the header.
			if (!accessToken.equals("")) {
				httppost.setHeader("Authorization", "Bearer " + accessToken);
			}
			// Execute HTTP Post Request
			HttpResponse response = defaultHttpClient.execute(httppost);

			JSONObject dataJsonObj = null;
			final int responseCode = response.getStatusLine().getStatusCode();
			// Only 200 is parsed through BasicResponseHandler; 1xx and other 2xx codes return null
			// data with their code.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Create a response handler.
				try {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String responseText = CommonUtils.stripScriptTags(responseHandler.handleResponse(response));
					dataJsonObj = new JSONObject(new JSONTokener(responseText));
				} catch (Exception e) {
					Logger.error(TAG, Log.getStackTraceString(e));
				}
			} else if (responseCode >= 300) {
				InputStream inputStream = response.getEntity().getContent();
				String line;
				String result = "";
				// InputStreamReader decodes with the platform default charset, and lines are
				// joined with no separator, so "a\nb" becomes "ab".
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				while ((line = bufferedReader.readLine()) != null)
					result = String.format("%s%s", result, line);
				result = CommonUtils.stripScriptTags(result);
				try {
					dataJsonObj = new JSONObject(new JSONTokener(result));
				} catch (Exception e) {
					Logger.error(TAG, Log.getStackTraceString(e));
				}
			}
			return new ApiResult(dataJsonObj, responseCode);
		} catch (ConnectTimeoutException | SocketTimeoutException | UnknownHostException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Same request as postForm, but an error body of status 300 or above comes back as the raw
	 * stripped text through ApiResult(String, int) rather than as parsed JSON.
	 */
	public static ApiResult postFormEncoded(String url, Map<String, String> requestParams, String accessToken) {
		HttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			Logger.d(TAG, "Request Url: " + url);
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			if (requestParams != null && !requestParams.isEmpty()) {
				for (Entry<String, String> entry : requestParams.entrySet()) {
					Logger.d(TAG, "request parameter: " + entry.getKey() + " " + entry.getValue());
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			if (!nameValuePairs.isEmpty()) {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httppost.setEntity(httpEntity);
			}

			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (!accessToken.equals("")) {
				httppost.setHeader("Authorization", "Bearer " + accessToken);
			}
			// Execute HTTP Post Request
			HttpResponse response = defaultHttpClient.execute(httppost);

			JSONObject dataJsonObj = null;
			final int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Create a response handler.
				try {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String responseText = CommonUtils.stripScriptTags(responseHandler.handleResponse(response));
					dataJsonObj = new JSONObject(new JSONTokener(responseText));
				} catch (Exception e) {
					Logger.error(TAG, Log.getStackTraceString(e));
				}
			} else if (responseCode >= 300) {
				InputStream inputStream = response.getEntity().getContent();
				String line;
				String result = "";
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				while ((line = bufferedReader.readLine()) != null)
					result = String.format("%s%s", result, line);
				result = CommonUtils.stripScriptTags(result);
				// Returns early so the text result is not replaced by the empty JSON result below.
				return new ApiResult(result, responseCode);
			}
			return new ApiResult(dataJsonObj, responseCode);
		} catch (ConnectTimeoutException | UnknownHostException | SocketTimeoutException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Form PUT whose reply may be a JSON object or an array; for an array, the first element is
	 * used.
	 */
	public static ApiResult putForm(String url, Map<String, String> requestParams, String accessToken) {
		HttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			Logger.d(TAG, "Request Url: " + url);
			HttpPut httpPut = new HttpPut(url);
			// A null or empty map sends the PUT with no body.
			if (requestParams != null && requestParams.size() > 0) {
				List<NameValuePair> nameValuePairs = new ArrayList<>(requestParams.size());

				for (Entry<String, String> obj : requestParams.entrySet()) {
					Logger.d(TAG, "request parameter: " + obj.getKey() + " " + obj.getValue());
					nameValuePairs.add(new BasicNameValuePair(obj.getKey(), obj.getValue()));
				}
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPut.setEntity(httpEntity);
			}
			httpPut.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (!accessToken.equals("")) {
				httpPut.setHeader("Authorization", "Bearer " + accessToken);
			}
			HttpResponse response = defaultHttpClient.execute(httpPut);

			JSONObject dataJsonObj = null;
			final int responseCode = response.getStatusLine().getStatusCode();
			// Create a response handler.
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseText = CommonUtils.stripScriptTags(responseHandler.handleResponse(response));
				try {
					dataJsonObj = new JSONObject(new JSONTokener(responseText));
				} catch (Exception e) {
					// Fallback for array replies; optJSONObject(0) yields null for an empty array
					// or a non-object first element, and if this parse also fails the exception
					// goes to the outer catch.
					JSONArray dataJsonArray = new JSONArray(responseText);
					dataJsonObj = dataJsonArray.optJSONObject(0);
				}
				Logger.d(TAG, "Response Data: " + responseText);
			} catch (Exception e) {
				Logger.error(TAG, Log.getStackTraceString(e));
			}
			return new ApiResult(dataJsonObj, responseCode);
		} catch (ConnectTimeoutException | SocketTimeoutException | UnknownHostException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * DELETE with the parameters as a form body (none when null); the answer's JSON object, if
	 * any, whatever the status.
	 */
	public static ApiResult deleteForm(String url, Map<String, String> requestParams, String accessToken) {
		HttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			Logger.d(TAG, "Request Url: " + url);
			// WBHttpDelete is used here because it accepts setEntity, letting the DELETE carry a
			// form body.
			WBHttpDelete httpDelete = new WBHttpDelete(url);
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// Parameters are not logged here, unlike the other form methods.
			if (requestParams != null) {
				for (Entry<String, String> obj : requestParams.entrySet()) {
					nameValuePairs.add(new BasicNameValuePair(obj.getKey(), obj.getValue()));
				}
			}
			if (!nameValuePairs.isEmpty()) {
				httpDelete.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			httpDelete.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (!accessToken.equals("")) {
				httpDelete.setHeader("Authorization", "Bearer " + accessToken);
			}
			HttpResponse response = defaultHttpClient.execute(httpDelete);
			JSONObject dataJsonObj = null;
			try {
				// EntityUtils reads the body directly and does not throw on error statuses the way
				// BasicResponseHandler does, so error JSON is parsed too.
				String responseText = CommonUtils.stripScriptTags(EntityUtils.toString(response.getEntity()));
				dataJsonObj = new JSONObject(new JSONTokener(responseText));
			} catch (Exception e) {
				Logger.error(TAG, Log.getStackTraceString(e));
			}
			return new ApiResult(dataJsonObj, response.getStatusLine().getStatusCode());
		} catch (ConnectTimeoutException | SocketTimeoutException | UnknownHostException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * PUT with the parameters sent as a flat JSON object of string values, e.g. {"name": "a"}
	 * sends {"name":"a"}; replies are handled as in putForm.
	 */
	public static ApiResult putJson(String url, Map<String, String> requestParams, String accessToken) {
		HttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			Logger.d(TAG, "Request Url: " + url);
			HttpPut httpPut = new HttpPut(url);
			JSONObject requestData = new JSONObject();
			if (requestParams != null && requestParams.size() > 0) {
				List<NameValuePair> nameValuePairs = new ArrayList<>(requestParams.size());

				for (Entry<String, String> obj : requestParams.entrySet()) {
					Logger.d(TAG, "request parameter: " + obj.getKey() + " " + obj.getValue());
					nameValuePairs.add(new BasicNameValuePair(obj.getKey(), obj.getValue()));
					requestData.put(obj.getKey(), obj.getValue());
				}
			}
			// A null or empty map still sends a body, the text {}.
			StringEntity httpEntity = new StringEntity(requestData.toString(), "UTF-8");
			httpPut.setEntity(httpEntity);
			httpPut.setHeader("Content-Type", "application/json");
			if (!accessToken.equals("")) {
				httpPut.setHeader("Authorization", "Bearer " + accessToken);
			}
			HttpResponse response = defaultHttpClient.execute(httpPut);

			JSONObject dataJsonObj = null;
			final int responseCode = response.getStatusLine().getStatusCode();
			// Create a response handler.
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseText = CommonUtils.stripScriptTags(responseHandler.handleResponse(response));
				try {
					dataJsonObj = new JSONObject(new JSONTokener(responseText));
				} catch (Exception e) {
					// The first array element is used when the reply is an array; null when it is
					// empty or not an object.
					JSONArray dataJsonArray = new JSONArray(responseText);
					dataJsonObj = dataJsonArray.optJSONObject(0);
				}
				Logger.d(TAG, "Response Data: " + responseText);
			} catch (Exception e) {
				Logger.error(TAG, Log.getStackTraceString(e));
			}
			return new ApiResult(dataJsonObj, responseCode);
		} catch (ConnectTimeoutException | UnknownHostException | SocketTimeoutException ex) {
			return new ApiResult(999);
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/** Returns whether the file was downloaded. */
	public static boolean downloadFile(String url, File file, String accessToken) {
		// Same timeouts as the other requests; the whole body is copied to the file in 1 KB
		// chunks.
		HttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httpget.setHeader("Authorization", "Bearer " + accessToken);
			//Execute and get the Response
			HttpResponse httpResponse = defaultHttpClient.execute(httpget);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// On a non-200 status the target file is not opened, so an existing file is left
			// untouched.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "Download failed with status " + responseCode);
				return false;
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			// Opening the stream creates or truncates the file, and try-with-resources closes it
			// even if copying fails; a failure mid-copy returns false but leaves the partly
			// written file in place.
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				// A reply without an entity still produces an empty file and returns true.
				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					byte[] buffer = new byte[1024];
					int count;
					// read returns -1 at end of stream, and the buffer is never empty, so the test
					// on zero only ends the loop at the end.
					while ((count = inputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, count);
					}
				}
			}
			return true;
		} catch (Exception e) {
			// Only the exception's string form is logged here, not its stack trace, unlike the
			// other methods.
			Logger.error(TAG, e.toString());
			return false;
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
}
