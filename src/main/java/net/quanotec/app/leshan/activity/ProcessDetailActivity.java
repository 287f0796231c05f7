/*
 * Shows one coupon or event: an auto-advancing image pager, title, intro, time, meal name, HTML
 * combo details rendered as text and in a WebView, and a button that dials a number. The coupon
 * arrives as a Serializable extra, or, when that is missing, is fetched by the "couponId" extra
 * through loadCoupon, which re-runs initDatas. A background scheduler posts page changes to the UI
 * thread every 5 seconds; the shared index field ties the timer, page swipes and the indicator
 * dots together, and onDestroy shuts the scheduler down. getTicket records a claimed coupon in
 * Constants.CACHES.MY_COUPON_MAP after a successful AddUserCoupon request.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.adapter.ListImagesAdapter;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Coupon;
import net.quanotec.app.leshan.entity.UserCoupon;
import net.quanotec.app.leshan.utils.ImageGetter;
import net.quanotec.app.leshan.utils.ImageLoaderUtil;
import net.quanotec.app.leshan.utils.Regex;
import net.quanotec.app.leshan.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

public class ProcessDetailActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;// 广告组件
    private LinearLayout mLlCirls;// 展现图片下面的圆点
    private ListImagesAdapter mAdapter;// 广告adapter
    /**
     * Holds only the coupon's single URL, so changePage wraps every step back to page 0.
     */
    private String[] mImages;// 展示的内容链接
    private TextView mTvProcessTitle;
    private TextView mTvIntro;
    private TextView mTvPartyTime;
    private TextView mTvComboName;
    private TextView mTvTip;
    private TextView mTvCombo;
    private WebView mWvContent;

    private ImageGetter mImageGetter;
    private Button mBtnGetTicket;
    // 图片滚动
    private int index = 0;
    private Coupon mCoupon;
    /**
     * Id used by loadCoupon; it is 0 when the "couponId" extra is absent.
     */
    private int mCouponId;

    /**
     * Created in initDatas, so it is null when no coupon has been shown, which onDestroy checks
     * for.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Runs on the scheduler thread, so it only posts work; the pager and dots are changed on the
     * UI thread.
     */
    private Runnable imageTimer = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ++index advances first; changePage wraps it and writes the wrapped value
                    // back, so changePosition gets a valid page.
                    changePage(++index);
                    changePosition(index);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mImageLoaderListner is declared further down, but field initializers run at
        // construction, so it is already set when onCreate runs.
        mImageGetter = new ImageGetter(mContext, mImageLoaderListner);
        // When this extra is missing, initDatas falls back to loadCoupon with the id read on the
        // next line.
        mCoupon = (Coupon) getIntent().getSerializableExtra(Coupon.class.getSimpleName());
        mCouponId = getIntent().getIntExtra("couponId", 0);
        if (Constants.CACHES.checkLogin(this)) {
            setContentView(R.layout.activity_process_detail);
        }
    }

    @Override
    public void initView() {
        mIvLeft.setImageResource(R.drawable.back);
        mIvLeft.setVisibility(View.VISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        mLlCirls = (LinearLayout) findViewById(R.id.ll_circles);
        mTvProcessTitle = (TextView) findViewById(R.id.tv_process_title);
        mTvIntro = (TextView) findViewById(R.id.tv_intro);
        mTvPartyTime = (TextView) findViewById(R.id.tv_party_time);
        mTvComboName = (TextView) findViewById(R.id.tv_detail_name);
        mTvCombo = (TextView) findViewById(R.id.tv_combo_detail);
        mWvContent = (WebView) findViewById(R.id.wv_detail);
        mBtnGetTicket = (Button) findViewById(R.id.btn_get_ticket);
        mTvTip = (TextView) findViewById(R.id.tv_sale_tip);

        // The pager spans the full width, and its height is the screen width times
        // Constants.IMAGE_X_Y, truncated to an int.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * Constants.IMAGE_X_Y));
        mViewPager.setLayoutParams(params);
    }

    @Override
    public void initDatas() {
        if (mCoupon != null) {
            mImages = new String[] {
                mCoupon.getUrl()
            };
            mAdapter = new ListImagesAdapter(mContext, mImages);
            mViewPager.setAdapter(mAdapter);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first page change comes 5 seconds after this call, and then one every 5 seconds
            // at a fixed rate.
            scheduledExecutorService.scheduleAtFixedRate(imageTimer, 5, 5, TimeUnit.SECONDS);
            // 详情填充
            mTvProcessTitle.setText(mCoupon.getTitle());
            mTvIntro.setText(mCoupon.getContent());
            mTvComboName.setText(mCoupon.getMealname());
            mTvPartyTime.setText(mCoupon.getTime());
            // Parsed through mImageGetter, whose listener re-parses the same text after each image
            // load.
            mTvCombo.setText(Html.fromHtml(mCoupon.getContents(), mImageGetter, null));
            mTvTip.setText(mCoupon.getConsume());
            // Marks the dot for the current index before any timer tick or swipe.
            changePosition(index);
            showWebView();
        } else {
            // loadCoupon's success callback stores the coupon and calls initDatas again, which
            // then takes the branch above.
            loadCoupon();
        }
    }

    @Override
    public void initListener() {
        mIvLeft.setOnClickListener(this);
        mBtnGetTicket.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changePosition(position);
                // Storing the swiped-to position keeps the next timer tick advancing from the page
                // the user chose.
                index = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    /**
     * 改变点的状态
     */
    private void changePosition(int position) {
        // Exactly one dot, the one whose child index equals position, ends up selected; every
        // child of the layout must be an ImageView or the cast fails.
        for (int i = 0; i < mLlCirls.getChildCount(); i++) {
            ImageView iv = (ImageView) mLlCirls.getChildAt(i);
            if (i == position) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
        }
    }

    /**
     * viewPage中图片的切换
     */
    private void changePage(int page) {
        Log.e(mTag, "_change_to" + page);
        // Wraps out-of-range pages: below 0 goes to the last image, past the end goes to 0. With
        // one image, a tick takes index 0 to 1, which wraps back to 0.
        if (page < 0) {
            page = mImages.length - 1;
        } else if (page >= mImages.length) {
            page = 0; // 重置要换的图片的下标为0，即从第一张图开始切换
        }
        mViewPager.setCurrentItem(page); // 更改显示的图片
        index = page;
    }

    // 当Activity不再显示的时候停止切换
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down stops further ticks; the scheduler exists only if initDatas ran with a
        // coupon.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown(); // 关闭切换线程
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_get_ticket:
                if (mCoupon != null) {
                    // Dials the number held in the coupon's memo2 field.
                    SystemUtils.call(mContext, mCoupon.getMemo2());
                }
                break;
        }
    }

    /**
     * Rebuilds mTvCombo from the coupon's HTML when an image finishes loading, so that image can
     * now appear.
     */
    private ImageLoaderUtil.OnImageLoaderListner mImageLoaderListner = new ImageLoaderUtil.OnImageLoaderListner() {

        @Override
        public void onLoading() {}

        @Override
        public void onLoadFailure(String imageUrl, View view, FailReason failReason) {
        }

        @Override
        public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
            mTvCombo.setText(Html.fromHtml(mCoupon.getContents(), mImageGetter, null));
        }
    };

    @SuppressLint({
            "NewApi", "SetJavaScriptEnabled"
    })
    private void showWebView() {
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setFocusableInTouchMode(true);
        mWvContent.setBackgroundColor(0); // 设置背景色
        mWvContent.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        mWvContent.setWebChromeClient(new WebChromeClient());
        // getDir creates the app-private "database" folder if needed, and its path is used for
        // geolocation storage.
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

        // Appending an empty string turns null contents into the text "null" before the regex
        // rewrites.
        String content = mCoupon.getContents() + "";
        List<String> styles = Regex.getImageStyles(content);
        for (String style : styles) {
            // Matched image styles become full width with height="0", and the following loop then
            // removes matched height attributes.
            content = content.replace(style, "style=\"width:100%\" height=\"0\"");
        }
        List<String> height = Regex.getImageHeight(content);
        for (String h : height) {
            content = content.replace(h, "");
        }
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clicked links stay in this WebView, and returning true tells it the load has
                // been handled.
                view.loadUrl(url);
                return true;
            }
        });
        Log.d(mTag, "<style type='text/css'>img{max-width:100%}</style>" + content);
        // The image-width rule is placed before the content, and the null base URL loads it as
        // inline data.
        mWvContent.loadDataWithBaseURL(null, "<style type='text/css'>img{max-width:100%}</style>"
                + content, "text/html", "utf-8", null);
    }

    /**
     * 获取活动奖劵详情
     */
    private void loadCoupon() {
        // On success the fetched coupon replaces mCoupon and initDatas runs again; failures are
        // ignored.
        API<Coupon> api = new API<Coupon>(mContext) {
            @Override
            public void success(Coupon coupon) {
                mCoupon = coupon;
                initDatas();
            }

            @Override
            public void failure(HttpException e, String err) {}
        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", mCouponId);
        api.request("Detail", Coupon.class.getSimpleName(), 0, map, Coupon.class);
    }

    /**
     * Shows a loading message, then asks the server to link the cached USER to this coupon; both
     * outcomes dismiss the loading message on the UI thread.
     */
    private void getTicket(final Coupon coupon) {
        showLoad(getString(R.string.get_ticketing));
        API<String> api = new API<String>(mContext) {

            @Override
            public void success(String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showText(R.string.get_ticket_success);
                        loadDismiss();
                        UserCoupon userCoupon = new UserCoupon();
                        userCoupon.setUser(Constants.CACHES.USER.getId());
                        // The claim is cached under the coupon's id, with a UserCoupon that holds
                        // the current user's id.
                        Constants.CACHES.MY_COUPON_MAP.put(coupon.getId(), userCoupon);
                    }
                });
            }

            @Override
            public void failure(HttpException e, String err) {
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
        map.put("couponId", coupon.getId());
        api.request("AddUserCoupon", UserCoupon.class.getSimpleName(), 0, map,
                String.class);
    }
}
