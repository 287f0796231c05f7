/*
 * Opens the ShareSDK one-key share dialog for QQ, QQ Zone, WeChat Moments, Sina Weibo or with no
 * platform set, filling it from four static fields. The static share methods and showShare write
 * all four fields through initDatas and then call oneKeyShare, which reads them. The fields are
 * therefore shared by every caller, and the last write wins. The instance methods shareQZone() and
 * shareSinaWeibo() skip initDatas and reuse whatever values were last set.
 */
package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import net.quanotec.app.leshan.R;

/**
 * 
 * @类描述：微信、QQ、微博shareSDK分享工具类
 * @类名称：ShareUtil
 * 
 */
public class ShareUtil extends UMUtils {
	/**
	 * Shared by all callers; oneKeyShare treats a null field as absent and either falls back to a
	 * default or skips that setting.
	 */
	private static String content;
	private static String image;
	private static String title;
	private static String url;

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String title) {
		ShareUtil.title = title;
	}

	public static String getContent() {
		return content;
	}

	public static void setContent(String content) {
		ShareUtil.content = content;
	}

	public static String getImage() {
		return image;
	}

	public static void setImage(String image) {
		ShareUtil.image = image;
	}

	public static String getUrl() {
		return url;
	}

	public static void setUrl(String url) {
		ShareUtil.url = url;
	}

	private static void initDatas(String stext, String stitle, String simage,
			String surl) {
		// Every field is overwritten, so passing null clears a value left by an earlier share and
		// brings back its default.
		content = stext;
		title = stitle;
		image = simage;
		url = surl;

	}

	public ShareUtil(Context context) {
		super(context);
	}

	public void shareQZone() {
		oneKeyShare(QZone.NAME, false, mContext);
	}

	public static void shareQQ(Context scontext, String stext, String stitle,
			String simage, String surl) {
		initDatas(stext, stitle, simage, surl);
		oneKeyShare(QQ.NAME, false, scontext);
	}

	public static void shareQZone(Context scontext, String stext,
			String stitle, String simage, String surl) {
		initDatas(stext, stitle, simage, surl);
		oneKeyShare(QZone.NAME, false, scontext);
	}

	/** 微信朋友圈 */
	public static void shareWXMoments(Context scontext, String stext,
			String stitle, String simage, String surl) {
		initDatas(stext, stitle, simage, surl);
		oneKeyShare(WechatMoments.NAME, false, scontext);
	}

	public void shareSinaWeibo() {
		oneKeyShare(SinaWeibo.NAME, false, mContext);
	}

	/**
	 * Builds a new OnekeyShare each time. A null title falls back to the app name. A null url or
	 * content falls back to a fixed home address, and content becomes the app name followed by
	 * that address. The image and share URL are set only when present, and the platform only when
	 * non-null.
	 */
	private static void oneKeyShare(String platform, boolean silent,
			Context context) {
		Log.e("api", title + url + content + image + url);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		if (title == null) {
			oks.setTitle(context.getString(R.string.app_name));
		} else {
			oks.setTitle(title);
		}
		if(url == null){
			oks.setTitleUrl("http://app-home.example/");
		}else{
			oks.setTitleUrl(url);
		}
		if(content == null){
			oks.setText(context.getString(R.string.app_name) + "http://app-home.example/");
		}else{
			oks.setText(content);
		}

		if (image != null) {
			oks.setImageUrl(image);
		}

		if(url != null){
			oks.setUrl(url);
		}
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl("http://app-home.example/");
		if (null != platform) {
			oks.setPlatform(platform);
		}
		oks.setSilent(false);
		oks.show(context);
	}


	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
	}

	@Override
	public void onError(Platform platform, int action,
			Throwable throwable) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public static void showShare(Context context, String stext, String stitle,
			String simage, String surl) {
		initDatas(stext, stitle, simage, surl);
		// Only showShare initializes ShareSDK in this class, before the dialog is shown; it passes
		// a null platform, so none is set on the dialog.
		ShareSDK.initSDK(context, "APP_KEY");
		oneKeyShare(null, false, context);
	}
}
