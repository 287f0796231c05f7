/*
 * Shows one event's detail screen (title, date, address, price, applicant count and HTML body)
 * with an apply button that registers the logged-in user for the event. The event either arrives
 * serialized in the launching intent or is fetched by id through the API "Detail" request, after
 * which initDatas runs again with the result. BaseActivity.setContentView drives the initView,
 * initDatas, initListener sequence, so mActive, mActiveId and mImageGetter must be set in onCreate
 * before it. The shared Constants.CACHES.MY_ACTIVE_MAP records events already applied for; it sets
 * the button's starting state and is updated after a successful apply.
 */
package net.quanotec.app.leshan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.NoUnderlineSpan;
import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Active;
import net.quanotec.app.leshan.entity.UserActive;
import net.quanotec.app.leshan.utils.BitMapUtils;
import net.quanotec.app.leshan.utils.DateUtil;
import net.quanotec.app.leshan.utils.ImageGetter;
import net.quanotec.app.leshan.utils.ImageLoaderUtil;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.Regex;
import net.quanotec.app.leshan.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 活动详情
 */
public class ActiveDetailActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only when the login check passes is the layout set; otherwise setContentView is never
		// called, so no views are bound and none of the init methods run.
		if(Constants.CACHES.checkLogin(this)){
			mActive = (Active) getIntent().getSerializableExtra(Active.class.getSimpleName());
			// Defaults to 0 when the extra is missing; it is read only by loadActive, when no
			// serialized Active was passed.
			mActiveId = getIntent().getIntExtra("activeId", 0);
			mImageGetter = new ImageGetter(mContext, mImageLoaderListner);
			// Must come after the fields above, because BaseActivity.setContentView immediately
			// calls initView, initDatas and initListener, which read them.
			setContentView(R.layout.activity_active_detail);
		}
	}
	
	@Override
	public void initView() {
		mSvMain = (ScrollView) findViewById(R.id.sv_main);
		mIvImage = (ImageView) findViewById(R.id.iv_image);
		mTvActiveTitle = (TextView) findViewById(R.id.tv_active_title);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mBtnApply = (Button) findViewById(R.id.btn_apply);
		mTvApplyCount = (TextView) findViewById(R.id.tv_apply_count);
		mTvContent = (TextView) findViewById(R.id.tv_detail);
		mWvContent = (WebView) findViewById(R.id.wv_detail);
		// mIvLeft is bound by BaseActivity.initTitleBar, which runs before initView.
		mIvLeft.setImageResource(R.drawable.back);
		mIvLeft.setVisibility(View.VISIBLE);
		// The image height follows the screen width times Constants.IMAGE_X_Y, truncated to int;
		// for example, a 1080 pixel wide screen with a ratio of 0.5 gives a 540 pixel tall image.
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						(int) (mScreenWidth * Constants.IMAGE_X_Y));
		mIvImage.setLayoutParams(params);
		mTvTicket = (TextView) findViewById(R.id.tv_get_ticket);
	}

	@Override
	public void initDatas() {
		NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
		// Works on whatever text the price view holds at this point, before the formatted price is
		// set further down.
		if (mTvPrice.getText() instanceof Spannable) {
			Spannable s = (Spannable) mTvPrice.getText();
			s.setSpan(noUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// Either branch ends with content shown: a known Active fills the views at once, otherwise
		// loadActive fetches it and calls back into this method.
		if(mActive!=null){
			mImageLoader.displayImage(mActive.getUrl(), mIvImage, Options.getListOptions());
			mTvActiveTitle.setText(mActive.getTitle());
			mTvDate.setText(String.format(getString(R.string.active_date), 
					DateUtil.format(mActive.getTime(), "yyyy.MM.dd")));
			mTvAddress.setText(String.format(getString(R.string.active_address), mActive.getAddress()));
			mTvPrice.setText(String.format(getString(R.string.active_price), mActive.getPrice()));
			mTvApplyCount.setText(String.format(getString(R.string.apply_count), mActive.getNumber()));
			// The same HTML body also goes to the WebView through showWebView; here mImageGetter
			// supplies inline images for the TextView.
			mTvContent.setText(Html.fromHtml(mActive.getContent(), mImageGetter, null));
			// A cache entry under this event's id means the user has already applied, so the
			// button is disabled and relabeled before any tap.
			if (Constants.CACHES.MY_ACTIVE_MAP.get(mActive.getId())!=null) {
				mBtnApply.setEnabled(false);
				mBtnApply.setText(getString(R.string.applyed));
			}
			showWebView();
		}else{
			loadActive();
		}
	}

	@Override
	public void initListener() {
		mIvLeft.setOnClickListener(this);
		mBtnApply.setOnClickListener(this);
		// Does nothing until mActive is set, so taps made before loadActive returns are ignored.
		mTvTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActive != null) {
					SystemUtils.call(mContext, mActive.getPrice());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back icon closes the screen; apply is sent only once an Active is loaded.
		switch (v.getId()) {
		case R.id.btn_apply:
			if(mActive!=null){
				apply(mActive);
			}
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}
	
	private ImageGetter mImageGetter;
	/**
	 * Passed to ImageGetter in onCreate; all three callbacks are empty, so image loading progress
	 * changes nothing on this screen.
	 */
	private ImageLoaderUtil.OnImageLoaderListner mImageLoaderListner
		= new ImageLoaderUtil.OnImageLoaderListner() {
			
			@Override
			public void onLoading() {
				
			}
			
			@Override
			public void onLoadFailure(String imageUrl, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadComplete(String imageUrl, View view,
					Bitmap loadedImage) {
				
			}
		};

	private Button mBtnApply;
	private Active mActive;
	private ImageView mIvImage;
	private TextView mTvActiveTitle;
	private TextView mTvDate;
	private TextView mTvAddress;
	private TextView mTvPrice;
	private TextView mTvApplyCount;
	private TextView mTvTicket;
	private TextView mTvContent;
	private WebView mWvContent;
	private ScrollView mSvMain;
	
	private int mActiveId;
	
	
	@SuppressWarnings("unused")
	private void loadBg() {
		mImageLoader.loadImage(mActive.getUrl(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					final Bitmap loadedImage) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap mainBg = BitMapUtils.fastblur(loadedImage, 20);
						mSvMain.setBackgroundDrawable(new BitmapDrawable(getResources(), mainBg));
					}
				});
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	/**
	 * Shows the progress dialog, then posts AddUserActive with the current user's id and the event
	 * id; both callbacks move to the UI thread because they touch views.
	 */
	private void apply(final Active active){
		showLoad(getString(R.string.applying));
		API<String> api = new API<String>(mContext) {

			@Override
			public void success(String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showText(R.string.apply_success);
						loadDismiss();
						mBtnApply.setEnabled(false);
						mBtnApply.setText(R.string.applyed);
						// Records the application locally so reopening this event shows it as
						// applied, through the cache check in initDatas.
						UserActive userActive = new UserActive();
						userActive.setActive(active.getId());
						Constants.CACHES.MY_ACTIVE_MAP.put(active.getId(), userActive);
					}
				});
			}

			@Override
			public void failure(HttpException exception, String message) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadDismiss();
					}
				});
			}
		};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Constants.CACHES.USER.getId());
		map.put("activeId", active.getId());
		api.request("AddUserActive", UserActive.class.getSimpleName(), 0, map, String.class);
	}
	
	/**
	 * Fetches the event by mActiveId; on success stores it and reruns initDatas, which then takes
	 * the populated branch. Failure is silent, leaving the layout's default texts.
	 */
	private void loadActive() {
		API<Active> api = new API<Active>(mContext) {
			
			@Override
			public void success(Active result) {
				mActive = result;
				initDatas();
			}
			
			@Override
			public void failure(HttpException exception, String message) {
			}
		};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", mActiveId);
		api.request("Detail", Active.class.getSimpleName(), 0, map, Active.class);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void showWebView() {
		mWvContent.getSettings()
				.setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.setFocusableInTouchMode(true);
		mWvContent.setBackgroundColor(0);
		mWvContent.setWebChromeClient(new WebChromeClient());
		// App-private directory named "database", used as the geolocation database path.
		String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();//设置定位的数据库路径
		WebSettings webSettings = mWvContent.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);

		// 设置自适应屏幕，两者合用
		webSettings.setUseWideViewPort(false); // 不使用viewport宽度
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// 缩放操作
		webSettings.setBuiltInZoomControls(false); // 关闭内置的缩放控件
		webSettings.setSupportZoom(false); // 不支持缩放
		webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
		webSettings.setPluginState(WebSettings.PluginState.ON); // Flash

		// String.valueOf turns null content into the text "null" instead of throwing.
		String htNewsContent = String.valueOf(mActive.getContent());
		//把图片样式改为宽度占满
		List<String> styles = Regex
				.getImageStyles(htNewsContent);
		// Each style fragment reported by Regex.getImageStyles is replaced everywhere it occurs,
		// since replace is literal and global; identical styles in several tags are rewritten in
		// one pass.
		for (String imgStyle : styles) {
			htNewsContent = htNewsContent
					.replace(
							imgStyle,
							"style=\"width:100%\" height=\"0\"");
		}
		//去掉图片的高度属性
		List<String> imgHeights = Regex
				.getImageHeight(htNewsContent);
		// Height fragments are removed after the style rewrite, so the search runs on the already
		// rewritten markup.
		for(String imgHeight : imgHeights){
			htNewsContent=htNewsContent.replace(imgHeight, "");
		}

		// Returning true after loading the URL keeps every followed link inside this WebView.
		mWvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													String url) {
				// 点击的链接在当前WebView中打开，而不交给系统浏览器
				view.loadUrl(url);
				return true;// 表示我已经处理过了。
			}
		});

		// No base URL is given; the prepended style rule caps every image at the view width, as a
		// fallback for images the rewrites above missed.
		mWvContent.loadDataWithBaseURL(null, "<style type='text/css'>img{max-width:100%}</style>"+htNewsContent, "text/html", "utf-8", null);
		//webview自适应结束
	}
}
