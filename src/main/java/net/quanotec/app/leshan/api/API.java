/*
 * Sends requests to the server through one shared asynchronous HTTP client and turns each reply
 * into a call to success or failure, both supplied by subclasses. request issues a GET whose URL
 * is built from the action, o, page and parameters. post adds the command and o fields to the form
 * before posting. onAnswer turns a non-zero code or a parse error into failure; otherwise it
 * decodes the result field into the requested type.
 */
package net.quanotec.app.leshan.api;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 服务器接口：应答为 {code, msg, result}，code为0时把result解析成T交给success，否则提示错误并调用failure。
 * 回调在发出请求的线程（主线程）上执行。
 */
public abstract class API<T> {

	/**
	 * Shared by every API instance, so the encoding setting below applies to all requests.
	 */
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	static {
		// Constants.URL.getAPI encodes each value; the client's own pass would decode them again.
		CLIENT.setURLEncodingEnabled(false);
	}

	protected Context mContext;

	public API(Context context) {
		mContext = context;
	}

	public abstract void success(T t);

	public abstract void failure(HttpException exception, String msg);

	/**
	 * GET 请求
	 */
	public void request(String action, String o, int page, Map<String, Object> params, Type type) {
		CLIENT.get(Constants.URL.getAPI(action, o, page, params), handler(type));
	}

	/**
	 * POST 请求
	 */
	public void post(String action, String o, RequestParams params, Type type) {
		// Changes the caller's params object by adding the command and o fields to it.
		params.put(Constants.PARAM.COMMAND, action);
		params.put(Constants.PARAM.O, o);
		CLIENT.post(Constants.URL.SERVER, params, handler(type));
	}

	public void showText(int id) {
		Toast.makeText(mContext, mContext.getString(id), Toast.LENGTH_SHORT).show();
	}

	private TextHttpResponseHandler handler(final Type type) {
		return new TextHttpResponseHandler(Constants.CHARSET_NAME) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				onAnswer(body, type);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
				// A transport error or a non-2xx status. No toast is shown here, unlike for server
				// error codes.
				failure(new HttpException(throwable), Constants.ERROR.NO_RESPONSE);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void onAnswer(String body, Type type) {
		T result;
		try {
			JSONObject json = new JSONObject(body);
			int code = json.getInt(Constants.KEY.CODE);
			if (code != Constants.ERRORCODE.CODE_SUCCESS) {
				// Looks up the code in ERROR_MAP, using the server's msg as the fallback; a
				// missing msg gives an empty string.
				String msg = Constants.ERROR.ERROR_MAP.get(code, json.optString(Constants.KEY.MSG));
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				failure(new HttpException(msg), msg);
				return;
			}
			// A missing result field yields null rather than an error.
			String value = json.optString(Constants.KEY.RESULT, null);
			result = type == String.class ? (T) value : (T) JsonDecoder.jsonToObject(value, type);
		} catch (JSONException | RuntimeException e) {
			failure(new HttpException(e), Constants.ERROR.JSON_ERROR);
			return;
		}
		// Called outside the try, so an exception thrown by a subclass's success is not reported
		// as a parse failure.
		success(result);
	}
}
