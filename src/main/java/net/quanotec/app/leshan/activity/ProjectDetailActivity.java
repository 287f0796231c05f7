/*
 * Shows one project's detail screen: an image pager that advances itself, the title, intro and
 * HTML body as text, a WebView copy of the body, and a call button. initDatas reads the Project
 * from the intent under its simple class name and uses the views looked up in initView, so
 * initView must run first. A single-thread scheduler fires imageTimer every 5 seconds; it hops to
 * the UI thread and moves the pager through changePage and changePosition. The shared index field
 * is written by the timer, changePage and the page listener, and onDestroy shuts the scheduler
 * down.
 */
package net.quanotec.app.leshan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.adapter.ListImagesAdapter;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Project;
import net.quanotec.app.leshan.utils.ImageGetter;
import net.quanotec.app.leshan.utils.ImageLoaderUtil;
import net.quanotec.app.leshan.utils.Regex;
import net.quanotec.app.leshan.utils.SystemUtils;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;

	private ListImagesAdapter mAdapter;
	private LinearLayout mLlCirls;

	private ImageView mIvCall;

	private Project mProject;

	private TextView mTvProjectTitle, mTvIntro, mTvDetail, mTvContent;

	private WebView mWvContent;

	private ScheduledExecutorService scheduledExecutorService;

	/** 当前页指针 */
	private int index = 0;
	/** 图片路径数组 */
	private String[] mImages;

	/** 图片切换线程 */
	private Runnable imageTimer = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 改变当前图片
					changePage(++index);
					// 更改指示点
					changePosition(index);
				}
			});

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查是否登录
		if (Constants.CACHES.checkLogin(this)) {
			setContentView(R.layout.activity_product_detail);
		}
	}

	@Override
	public void initView() {
		mIvLeft.setImageResource(R.drawable.back);
		mIvLeft.setVisibility(View.VISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mLlCirls = (LinearLayout) findViewById(R.id.ll_circles);
		mIvCall = (ImageView) findViewById(R.id.iv_call);
		mTvProjectTitle = (TextView) findViewById(R.id.tv_project_title);
		mTvIntro = (TextView) findViewById(R.id.tv_intro);
		mWvContent = (WebView) findViewById(R.id.wv_detail);
		mTvDetail = (TextView) findViewById(R.id.tv_to_detail);
		mTvContent = (TextView) findViewById(R.id.tv_detail);
		// The pager height is the screen width times Constants.IMAGE_X_Y, which keeps a fixed
		// aspect ratio at any screen width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (mScreenWidth * Constants.IMAGE_X_Y));
		mViewPager.setLayoutParams(params);
	}

	/**
	 * Supplies the images for the Html.fromHtml rendering of the content; its listener callbacks
	 * below are empty.
	 */
	private ImageGetter mImageGetter;

	@Override
	public void initDatas() {
		// mContext and mImageLoaderListner must already exist here, because the getter is built
		// with both.
		mImageGetter = new ImageGetter(mContext, mImageLoaderListner);
		mProject = (Project) getIntent().getSerializableExtra(Project.class.getSimpleName());
		if (mProject != null) {
			// The pager holds a single image, the project URL. With length 1, the timer's
			// changePage(1) wraps to page 0, so the pager stays on that page.
			mImages = new String[] { mProject.getUrl() };
			Log.d(mTag, "+==============" + mImages);
			mAdapter = new ListImagesAdapter(mContext, mImages);
			mViewPager.setAdapter(mAdapter);

			// 定时，每隔5秒执行一次，第一次执行时延时5秒
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// Sets a 5-second first delay and a 5-second period. The task keeps running until the
			// scheduler is shut down in onDestroy.
			scheduledExecutorService.scheduleAtFixedRate(imageTimer, 5, 5, TimeUnit.SECONDS);
			mTvProjectTitle.setText(mProject.getName());
			mTvIntro.setText(mProject.getText());
			mTvContent.setText(Html.fromHtml(mProject.getContent(), mImageGetter, null));
			// Highlights the dot for the starting index of 0.
			changePosition(index);
			showWebView();
		}
	}

	ImageLoaderUtil.OnImageLoaderListner mImageLoaderListner = new ImageLoaderUtil.OnImageLoaderListner() {

		@Override
		public void onLoading() {

		}

		@Override
		public void onLoadFailure(String imageUrl, View view, FailReason failReason) {

		}

		@Override
		public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {

		}
	};

	@Override
	public void initListener() {
		mIvLeft.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Syncs index to a page the user swiped to, so the next timer tick continues from
				// that page.
				changePosition(position);
				index = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The call listener is only registered when a project exists, so the iv_call branch of
		// onClick always has a non-null mProject.
		if (mProject != null) {
			mIvCall.setOnClickListener(this);
		}
	}

	/**
	 * 更新原点
	 * 
	 * @param position
	 */
	private void changePosition(int position) {
		for (int i = 0; i < mLlCirls.getChildCount(); i++) {
			ImageView imageView = (ImageView) mLlCirls.getChildAt(i);
			if (i == position) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
		}
	}

	/**
	 * 切换图片
	 * 
	 * @param page
	 */
	private void changePage(int page) {
		// Wraps out-of-range pages. For example, -1 becomes the last index and mImages.length
		// becomes 0, so the carousel cycles in both directions.
		Log.e(mTag, "_change_to" + page);
		if (page < 0) {
			page = mImages.length - 1;
		} else if (page >= mImages.length) {
			page = 0;
		}
		mViewPager.setCurrentItem(page);
		// Stores the wrapped value, so index never stays beyond the array bounds after a timer
		// tick.
		index = page;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_call:
			SystemUtils.call(mContext, mProject.getContact());
			break;
		default:
			break;
		}
	}

	/**
	 * Shutting the scheduler down stops the repeating image timer after the screen is destroyed.
	 * The null check covers the case where no project was passed and no scheduler was created.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void showWebView() {
		mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.setFocusableInTouchMode(true);
		mWvContent.setBackgroundColor(0);
		mWvContent.setWebChromeClient(new WebChromeClient());
		String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();// 获取程序main目录下的database目录。
		WebSettings webSettings = mWvContent.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(false); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// 缩放操作
		webSettings.setBuiltInZoomControls(false); // 关闭内置缩放控件
		webSettings.setSupportZoom(false); // 不支持缩放
		webSettings.setDisplayZoomControls(false); // 不显示webview缩放按钮
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// The content is rewritten so that images fit the WebView.
		String content = String.valueOf(mProject.getContent());

		// Each fragment returned by Regex.getImageStyles is replaced with a 100% width style.
		for (String str : Regex.getImageStyles(content)) {
			content = content.replace(str, "style=\"width:100%\" height=\"0\"");
		}

		// Each fragment returned by Regex.getImageHeight is then deleted from the already
		// rewritten content.
		for (String str : Regex.getImageHeight(content)) {
			content = content.replace(str, "");
		}

		mWvContent.setWebViewClient(new WebViewClient() {

			// Loads every clicked link inside this WebView and returns true, so navigation stays
			// in the screen.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		// A null base URL is passed, and the inline rule caps every image at the view width as a
		// second guard beside the style rewrites.
		mWvContent.loadDataWithBaseURL(null, "<style type='text/css'>img{max-width:100%}</style>" + content,
				"text/html", "utf-8", null);
	}

}
