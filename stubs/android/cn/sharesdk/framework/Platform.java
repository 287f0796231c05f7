// Stand-in for a share SDK platform (a third-party sign-in service). No sign-in service is
// available here: authorize() reports an error to the listener.
package cn.sharesdk.framework;

public class Platform {

	private static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		if (listener != null) {
			listener.onError(this, ACTION_AUTHORIZING, new UnsupportedOperationException("此处没有" + name + "登录服务"));
		}
	}
}
