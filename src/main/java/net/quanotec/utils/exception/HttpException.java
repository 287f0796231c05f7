package net.quanotec.utils.exception;

/**
 * 网络请求异常：网络错误、数据错误或服务器拒绝（code为服务器的错误码）
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int code;

	public HttpException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getCode() {
		return code;
	}
}
