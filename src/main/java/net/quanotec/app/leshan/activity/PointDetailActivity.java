/*
 * Shows one opinion article passed in as a Serializable extra: header image, title, source, date,
 * and its HTML content, both as text and in a WebView. The content is parsed with Html.fromHtml
 * using an ImageGetter built with mListner. Each time that listener reports an image loaded, the
 * content is parsed again so the TextView is rebuilt. The WebView copy has its image style and
 * height attributes rewritten so images fill the width.
 */
package net.quanotec.app.leshan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Opinion;
import net.quanotec.app.leshan.utils.DateUtil;
import net.quanotec.app.leshan.utils.ImageGetter;
import net.quanotec.app.leshan.utils.ImageLoaderUtil;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.Regex;

public class PointDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initDatas, not at construction, because it needs mListner and mContext.
     */
    private ImageGetter mGetter;
    private Opinion mOpinion;
    private ImageView mIvIcon;
    private TextView mTvPointTitle;
    private WebView mWvContent;
    private TextView mTvFrom;
    private TextView mTvDate;
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.CACHES.checkLogin(this)) {
            setContentView(R.layout.activity_point_detail);
        }
    }

    @Override
    public void initView() {
        mIvIcon = (ImageView) findViewById(R.id.iv_image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * Constants.IMAGE_X_Y));
        mIvIcon.setLayoutParams(params);
        mTvPointTitle = (TextView) findViewById(R.id.tv_point_title);
        mTvFrom = (TextView) findViewById(R.id.tv_from);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvContent = (TextView) findViewById(R.id.tv_detail);
        mWvContent = (WebView) findViewById(R.id.wv_detail);
        mIvLeft.setImageResource(R.drawable.back);
        mIvLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Listener handed to mGetter; it reads mOpinion and mGetter, so it is meant to fire only after
     * initDatas has set both.
     */
    ImageLoaderUtil.OnImageLoaderListner mListner = new ImageLoaderUtil.OnImageLoaderListner() {

        @Override
        public void onLoading() {}

        @Override
        public void onLoadFailure(String imageUrl, View view, FailReason failReason) {
            // The leading 0 becomes part of the logged string, marking lines logged from this
            // listener; initDatas logs with a leading 1.
            Log.d(mTag, 0 + failReason.toString());
        }

        @Override
        public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
            // Re-parsing the content after an image loads rebuilds the TextView's text, so newly
            // loaded images can appear.
            mTvContent.setText(Html.fromHtml(mOpinion.getContent(), mGetter, null));
            Log.d(mTag, 0 + mOpinion.getContent());
        }
    };

    @Override
    public void initDatas() {
        mGetter = new ImageGetter(mContext, mListner);
        // The opinion comes only from the intent; there is no network fallback, so a missing extra
        // leaves the screen unfilled.
        mOpinion = (Opinion) getIntent().getSerializableExtra(Opinion.class.getSimpleName());
        if (mOpinion != null) {
            mImageLoader.displayImage(mOpinion.getUrl(), mIvIcon, Options.getListOptions());
            mTvPointTitle.setText(mOpinion.getTitle());
            mTvFrom.setText(mOpinion.getSource());
            // The date is shown as month-day, two spaces, then hour:minute.
            mTvDate.setText(DateUtil.format(mOpinion.getTime(), "MM-dd  HH:mm"));
            mTvContent.setText(Html.fromHtml(mOpinion.getContent(), mGetter, null));
            Log.d(mTag, 1 + mOpinion.getContent());
            // The WebView is set up only inside the null check, because showWebView reads mOpinion
            // without checking it.
            showWebView();
        }
    }

    @Override
    public void initListener() {
        mIvLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @SuppressLint({
            "NewApi", "SetJavaScriptEnabled"
    })
    private void showWebView() {
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setFocusableInTouchMode(true);
        mWvContent.setBackgroundColor(0); // 设置背景色
        mWvContent.setWebChromeClient(new WebChromeClient());
        String dir = mContext.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE)
                .getPath();
        // 启用地理定位
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDatabaseEnabled(true);
        // 开启 Database storage API 功能
        webSettings.setGeolocationEnabled(true);
        // 开启 Geolocation 功能
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Appending an empty string turns null content into the text "null" before the regex
        // helpers run.
        String content = mOpinion.getContent() + "";
        List<String> styles = Regex.getImageStyles(content);
        for (String style : styles) {
            // Each matched style becomes full width with height="0"; the next loop then removes
            // height attributes, including the one just inserted if Regex matches it.
            content = content.replace(style, "style=\"width:100%\" height=\"0\"");
        }
        List<String> height = Regex.getImageHeight(content);
        for (String h : height) {
            content = content.replace(h, "");
        }
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded in this same WebView, and returning true marks the URL as
                // handled here.
                view.loadUrl(url);
                return true;
            }
        });
        // The CSS rule caps each image at the view's width, and the null base URL loads the string
        // as inline data.
        mWvContent.loadDataWithBaseURL(null, "<style type='text/css'>img{max-width:100%}</style>"
                + content, "text/html", "utf-8", null);
    }
}
