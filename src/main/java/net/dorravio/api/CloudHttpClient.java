/*
 * Sends requests to the cloud server and turns the replies into ResultCallback or StringCallback
 * events. init must run before any static method, because each one reaches the shared HttpClient
 * through getInstance. For JSON calls, sendRequest checks the network, posts the body, and
 * wrapCallback routes the reply to handleResponse. handleResponse unpacks the
 * id/result/code/message/data envelope, reports nonzero codes as errors, flags logged-out sessions
 * through UserAccount and the AuthErrorListener, and uses Gson to build the request's response
 * class. The upload and download methods skip the envelope and pass back the raw body or the saved
 * file path.
 */
package net.dorravio.api;

import android.text.TextUtils;
import android.util.Log;

import protocol.ApiError;
import protocol.BaseRequest;
import protocol.BaseResponse;
import protocol.ResponseMeta;
import protocol.ResultCallback;
import protocol.StringCallback;

import app.account.UserAccount;

import cn.zd.httpcloud.utils.CloudLogger;
import cn.zd.httpcloud.utils.CloudUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;

import http.HttpClient;
import payload.RequestParams;
import payload.ResponseInfo;
import handler.ResponseHandler;
import constants.HttpConstants.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.NoHttpResponseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudHttpClient {
	public static final String TAG = "NDCloudHttp";
	public static final String ERROR_CODE_TEXT = "-1011";
	public static final int ERROR_CODE = -1011;
	public static final int TEST_MODE = 1;
	public static final int PRODUCTION_MODE = 2;
	private HttpClient client;

	private static CloudHttpClient instance;

	/**
	 * Retries are turned off on the static retryPolicy for all four methods, so every client
	 * instance is affected, and a failed call goes straight to onFailure on the first attempt.
	 */
	private CloudHttpClient() {
		client = new HttpClient();
		HttpClient.retryPolicy.setRetryEnabled(HttpMethod.GET, false);
		HttpClient.retryPolicy.setRetryEnabled(HttpMethod.POST, false);
		HttpClient.retryPolicy.setRetryEnabled(HttpMethod.DELETE, false);
		HttpClient.retryPolicy.setRetryEnabled(HttpMethod.PUT, false);
	}

	/**
	 * Receives auth events raised in handleResponse; it may be null, and handleResponse checks
	 * that before each call.
	 */
	AuthErrorListener listener;
	public void setListener(AuthErrorListener listener){
		this.listener = listener;
	}

	/**
	 * Throws, rather than creating an instance lazily, so a missing call to init shows up on the
	 * first request.
	 */
	public static synchronized CloudHttpClient getInstance() {
		if (instance == null) {
			throw new RuntimeException("NDCloudHttp not initialized");
		}
		return instance;
	}
	
	/**
	 * Each call builds a new client and replaces the instance, which drops any listener set on the
	 * old one.
	 */
	public static void init() {
        instance = new CloudHttpClient();
	}

	//和网络有关！！
	public static boolean sendRequest(String url, String requestBody, final BaseRequest request,
							   final ResultCallback callback) {
		// When offline, the callback gets NETWORK_UNAVAILABLE with code 0 synchronously, before
		// any I/O, and false tells the caller nothing was sent.
		if (!CloudUtils.isNetworkConnected()) {
			ApiError error = buildError(ApiError.ErrorType.NETWORK_UNAVAILABLE, 0, null);
			callback.onError(error);
			Log.i(TAG, "networkDisconnect");
			return false;
		}

		RequestParams params = new RequestParams();
		try {
			// The body is sent as UTF-8 text; if the entity cannot be built, the exception is only
			// printed and the request goes out with no body.
			HttpEntity entity = new StringEntity(requestBody, "utf-8");
			params.setBodyEntity(entity);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		if (CloudUtils.isDebug()) {
			CloudUtils.logDebug(TAG, "request class:" + request.getClass().getSimpleName() + " url" + url);
			CloudUtils.logDebug(TAG, "request str:" + requestBody);
		}

		// The HTTP method comes from the request object, and true only means the call was
		// dispatched, since its outcome arrives later through the wrapped callback.
		getInstance().client.send(request.getMethod(), url, params, wrapCallback(callback, request));
		return true;
	}

	/**
	 * Adapts the library's string handler to a ResultCallback: transport failures become ApiError
	 * values, and bodies that are present go on to handleResponse.
	 */
	private static ResponseHandler<String> wrapCallback(final ResultCallback callback, final BaseRequest request) {
		ResponseHandler<String> handler = new ResponseHandler<String>() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (CloudUtils.isDebug()) {
					CloudUtils.logDebug(TAG, "sendMsg onFailure", error);
				}
				if (msg != null) {
					CloudUtils.logDebug(TAG, "cloud request onFailure:" + msg);
					CloudLogger.print(TAG, msg);
				}
				if (callback != null) {
					int code = error.getExceptionCode();
					ApiError.ErrorType errorType = null;
					// Failures are sorted by cause: no server reply gives NO_RESPONE, exception
					// code 0 gives UNKNOWN_ERROR, and any other code, such as 500, gives
					// HTTP_RESPONSE_CODE_ERROR carrying that code.
					if (error.getCause() != null && (error.getCause()) instanceof NoHttpResponseException) {
						errorType = ApiError.ErrorType.NO_RESPONE;
					} else if (code == 0) {
						errorType = ApiError.ErrorType.UNKNOWN_ERROR;
					} else {
						errorType = ApiError.ErrorType.HTTP_RESPONSE_CODE_ERROR;
					}

					ApiError apiError = buildError(errorType, code, null);
					callback.onError(apiError);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply with a null body is reported as HTTP_RESPONSE_EMPTY_CONTENT and never
				// reaches the envelope parser.
				if (responseInfo == null || responseInfo.result == null) {
					if (callback != null) {
						ApiError apiError = buildError(ApiError.ErrorType.HTTP_RESPONSE_EMPTY_CONTENT, 0, null);
						callback.onError(apiError);
						CloudLogger.print(TAG, "responseInfoEmpty");
					}
					return;
				}

				String jsonRsp = responseInfo.result;
				if (CloudUtils.isDebug()) {
					CloudUtils.logDebug(TAG, "rsp:  " + request.getClass().getSimpleName() + "  " + jsonRsp);
				}
				if (callback != null) {
					handleResponse(request, jsonRsp, callback);
				}
			}
		};
		return handler;
	}

	/**
	 * Sends the file as multipart POST and returns the body unparsed. A null file returns at once
	 * without calling the callback. TEST_MODE adds three fixed form fields, and any other mode
	 * sends only the file.
	 */
	public static void uploadFile(File file, String url, int modeState, StringCallback<String> callback) {
		if (file != null) {
			final StringCallback<String> finalCallback = callback;
			RequestParams params = new RequestParams();
			if (modeState == TEST_MODE) {
				params.addParameter("openid", "333");
				params.addParameter("key", "33");
				params.addParameter("secret", "3");
			}
			params.addParameter("file", file);
			// Turns off Expect: 100-continue on the shared underlying client's params, so the
			// setting also holds for every later request through that client.
			HttpProtocolParams.setUseExpectContinue(getInstance().client
					.getHttpClient().getParams(), false);
			Log.d(TAG, "url :" + url);
			final long startTime = System.currentTimeMillis();
			Log.i("sendtime", "start time :" + startTime);
			getInstance().client.send(HttpMethod.POST, url, params,
					new ResponseHandler<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo == null || responseInfo.result == null) {
								if (finalCallback != null) {
									finalCallback.onError(buildError(ApiError.ErrorType.HTTP_RESPONSE_EMPTY_CONTENT, 0, null));
								}
								return;
							}

							// The elapsed time in milliseconds is logged only for successful,
							// non-empty replies.
							Log.i("sendtime", "endtime :" + (System.currentTimeMillis() - startTime));
							String jsonRspData = responseInfo.result;
							if (finalCallback != null) {
								finalCallback.onSuccess(jsonRspData);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (finalCallback != null) {
								ApiError apiError = buildError(
										ApiError.ErrorType.HTTP_RESPONSE_CODE_ERROR,
										error.getExceptionCode(), null);
								finalCallback.onError(apiError);
								CloudLogger.print(TAG, msg);
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (finalCallback != null) {
								finalCallback.onLoading(total, current,
										isUploading);
							}
						}

					});
		}
	}

	/**
	 * Pairs fileArr.get(i) with name.get(i) by index, so name must be at least as long as fileArr,
	 * or the loop throws IndexOutOfBoundsException before anything is sent.
	 */
	public static void uploadFiles(final BaseRequest request, List<String> fileArr,List<String> name, String url, final ResultCallback callback) {
		RequestParams params = new RequestParams();
		for (int i=0; i< fileArr.size(); i++) {
			params.addParameter(name.get(i),new File(fileArr.get(i)));
		}
		HttpProtocolParams.setUseExpectContinue(getInstance().client
				.getHttpClient().getParams(), false);
		Log.d(TAG, "url :" + url);
		Log.i("sendtime", "start time :" + System.currentTimeMillis());
		getInstance().client.send(HttpMethod.POST, url, params,
				new ResponseHandler<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo == null || responseInfo.result == null) {
							if (callback != null) {
								callback.onError(buildError(ApiError.ErrorType.HTTP_RESPONSE_EMPTY_CONTENT, 0, null));
							}
							return;
						}

						String jsonRspData = responseInfo.result;
						if (callback != null) {
							try {
								// The whole body, with no envelope, is wrapped as a list. Any
								// exception here, including a response class without a "data"
								// field, becomes BUSINESS_RESPONSE_DATA_ERROR, and the meta passed
								// to onSuccess is null.
								String wrappedData = wrapListData(jsonRspData, request);
								BaseResponse response = new Gson().fromJson(wrappedData, request.getResponseClass());
								response.setRawData(jsonRspData);
								callback.onSuccess(response, null);
							} catch (Exception e) {
								ApiError apiError = buildError(ApiError.ErrorType.BUSINESS_RESPONSE_DATA_ERROR, 0, null);
								callback.onError(apiError);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (callback != null) {
							ApiError apiError = buildError(
									ApiError.ErrorType.HTTP_RESPONSE_CODE_ERROR,
									error.getExceptionCode(), null);
							callback.onError(apiError);
							CloudLogger.print(TAG, msg);
						}
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						if (callback != null) {
							callback.onLoading(total, current,
									isUploading);
						}
					}

				});
	}

	/**
	 * Saves the download to target and passes the saved file's path to onSuccess; progress and
	 * start events are not forwarded.
	 */
	public static void downloadFile(String url, String target, StringCallback<String> callback) {
		final StringCallback<String> finalCallback = callback;
		getInstance().client.download(
				url,
				target,
				new ResponseHandler<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (finalCallback != null) {
							finalCallback.onSuccess(responseInfo.result.getPath());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(finalCallback != null) {
							ApiError apiError = buildError(
									ApiError.ErrorType.HTTP_RESPONSE_CODE_ERROR,
									error.getExceptionCode(), null);
							finalCallback.onError(apiError);
							CloudLogger.print(TAG, msg);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
				});
	}

	@SuppressWarnings("unchecked")
	private static void handleResponse(final BaseRequest request,
			String jsonRspData, ResultCallback callback) {
		boolean isRspDataList = false;
		ResponseMeta rspMeta = new ResponseMeta();
		BaseResponse response = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonRspData);
			rspMeta.id = jsonObject.getInt("id");
			JSONObject result = jsonObject.getJSONObject("result");
			rspMeta.code = result.optInt("code");
			rspMeta.message = result.optString("message");

			// data is kept as its JSON text, and the array flag records whether the server sent
			// [..] rather than {..}, so it can be checked against request.isRspDataList().
			if (!result.isNull("data")) {
				rspMeta.data = result.opt("data").toString();
				if (result.optJSONArray("data") != null) {//支持返回的数据是一个数组
					isRspDataList = true;
				}
			}

			// 处理失败
			if (rspMeta.code != 0) {
				// Codes 6002, 5003 and 6005 mark the account as logged out and raise
				// onAuthInvalid, and 5007 raises onUserNotLoggedIn. Every nonzero code, including
				// these, is still passed to the callback as BUSINESS_RESPONSE_CODE_ERROR.
				if(rspMeta.code == ErrorMessages.TOKEN_EXPIRED ||
						rspMeta.code == ErrorMessages.TOKEN_INVALID ||
						rspMeta.code == ErrorMessages.DATA_SIGN_INVALID){
							UserAccount.getInstance().setLoggedIn(false);
							if(getInstance().listener != null){
								getInstance().listener.onAuthInvalid();
							}
				}else if(rspMeta.code == ErrorMessages.USER_NOT_LOGGED_IN){
					UserAccount.getInstance().setLoggedIn(false);
					if(getInstance().listener != null){
						getInstance().listener.onUserNotLoggedIn();
					}
				}
				ApiError apiError = buildError(ApiError.ErrorType.BUSINESS_RESPONSE_CODE_ERROR, rspMeta.code, rspMeta);
				callback.onError(apiError);
				Log.i(TAG, "rspCode=" + rspMeta.code + " on request:" + request.getClass().getSimpleName());
				// Returning here skips the null-response check below, so a business error produces
				// exactly one onError.
				return;
			}

			// 处理data字段
			String data = rspMeta.data;
			// Missing or empty data is replaced with an empty value of the expected shape. For
			// example, "{}" for a list request becomes "[]", and later {"data":[]}.
			if (data == null|| data.equals("") || data.equals("{}")) {
				data = request.isRspDataList() ? "[]" : "{}";
			}else {
				// A shape mismatch is only logged; parsing goes on, and usually fails in Gson or
				// wrapListData, which then gives BUSINESS_RESPONSE_DATA_ERROR.
				if (isRspDataList != request.isRspDataList()) {
					String clsName = request.getClass().getSimpleName();
					if (isRspDataList) {
						CloudUtils.logWarn(TAG, "!!!!!!!!!!  cloud return data is 'object List' like '[..]', while class "
										+ clsName + " expect 'single object' like '{..}'; if 'object List' is expected, you " +
										"shoud implement isRspDataList() with return true in class " + clsName);
					}else {
						CloudUtils.logWarn(TAG, "!!!!!!!!!!  cloud return data is 'single object' like '{..}', while class "
										+ clsName + " expect 'object List' like '[..]'; if 'single object' is expected, you " +
										"shoud not implement isRspDataList() or just return false in class " + clsName);
					}
				}
			}

			String json = data;
			if (request.isRspDataList()) {
				json = wrapListData(data, request);
			}
			response = new Gson().fromJson(json, request.getResponseClass());
			// Unlike uploadFiles, the raw data stored here is only the "data" field, not the whole
			// reply body.
			response.setRawData(data);
			callback.onSuccess(response, rspMeta);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("request======","request===="+ e.toString());
		}
		// response stays null whenever any step above threw before it was assigned. If
		// callback.onSuccess itself throws, response is already set, so no second error is sent.
		if (response == null) {
			ApiError apiError = buildError(ApiError.ErrorType.BUSINESS_RESPONSE_DATA_ERROR, rspMeta.code, rspMeta);
			callback.onError(apiError);
			CloudLogger.print(TAG, "rspCode=" + rspMeta.code + " on request:" + request.getClass().getSimpleName());
		}
	}

	/**
	 * 某些api返回的数据是数组,
	 * 我们的解析器只解析json对象, 因此需要把数组包装到"data"字段中
	 */
	private static String wrapListData(String data, BaseRequest request) {
		// Only fields declared on the response class itself are scanned, so a "data" field
		// inherited from a superclass does not count and causes the exception. Text that is not an
		// array, such as "{..}", is returned unchanged after the parse error is printed. For
		// example, "[1,2]" becomes {"data":[1,2]}.
		Class<? extends BaseResponse> clzz = request.getResponseClass();
		Field[] fields = clzz.getDeclaredFields();
		boolean hasDataField = false;
		for (Field field : fields) {
			SerializedName annotation = field.getAnnotation(SerializedName.class);
			if (annotation != null && annotation.value().equals("data")) {//判断是否存在data字段
				hasDataField = true;
				break;
			}
		}

		if (hasDataField == false) {
			throw new RuntimeException("'isRspDataList() return true' means class '" + clzz.getSimpleName()
					+ "' expect 'object List' like '[..]';  you shoud add annotation '@SerializedName(\"data\")' to the list field");
		}
		else if (hasDataField) {
			JSONObject jsonObj = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray(data);
				jsonObj.put("data", jsonArray);
				data = jsonObj.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Returns true for null, empty, or text made only of spaces and braces, such as "{ }" or
	 * "{{}}"; any other character, as in {"a":1}, gives false.
	 */
	private static boolean isEmptyJson(String str) {
		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < str.length(); i ++) {
				char ch = str.charAt(i);
				if (ch != ' ' && ch != '{' && ch != '}') {
					return false;
				}
			}
		}

		return true;
	}

	private static ApiError buildError(ApiError.ErrorType errorType, int code, ResponseMeta rspMeta) {
		ApiError apiError = new ApiError();
		apiError.type = errorType;
		apiError.code = code;
		apiError.meta = rspMeta;
		return apiError;
	}


	/**
	 * Sends with no parameters and no network check, straight to the caller's handler, and always
	 * returns true.
	 */
	public static boolean post(String url,ResponseHandler<String> callback){
		getInstance().client.send(HttpMethod.POST, url, null, callback);
		return true;
	}

	public static boolean get(String url,ResponseHandler<String> callback){
		getInstance().client.send(HttpMethod.GET, url,null, callback);
		return true;
	}
}
