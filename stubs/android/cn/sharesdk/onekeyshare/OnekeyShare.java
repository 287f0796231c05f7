// Stand-in for the share SDK's one-step share: show() displays what is to be shared and to which
// platform. Nothing is posted anywhere.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String platform;

	/** No sign-in happens here. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The site is not shown. */
	public void setSite(String site) {
	}

	/** The site is not shown. */
	public void setSiteUrl(String siteUrl) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** The dialog is always shown. */
	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		StringBuilder message = new StringBuilder();
		message.append("标题：").append(title).append('\n');
		message.append("内容：").append(text).append('\n');
		message.append("链接：").append(url != null ? url : titleUrl).append('\n');
		if (imageUrl != null) {
			message.append("图片：").append(imageUrl).append('\n');
		}
		message.append("分享到：").append(platform != null ? platform : "任意平台");
		new AlertDialog.Builder(context).setTitle("分享").setMessage(message).setPositiveButton("确定", null).show();
	}
}
