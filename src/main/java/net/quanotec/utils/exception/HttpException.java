/*
 * A checked exception that wraps either a message or a cause, as passed to the API failure
 * callbacks.
 */
package net.quanotec.utils.exception;

/**
 * 网络请求异常：网络错误、数据错误或服务器拒绝
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
