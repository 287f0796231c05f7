/*
 * Shows one user's profile (avatar, name, jobs and an HTML summary) and lets the viewer follow
 * that user, phone them or open a chat. The user arrives as a JSON extra; when that gives no
 * object, initDatas calls loadUser, which fetches the user by id and runs initDatas again with the
 * result. Follow state is shared through Constants.CACHES.MY_USER_MAP: initDatas reads it to
 * disable the follow button, and a successful AddFollow request writes to it. The summary is also
 * loaded into a WebView after its image style and height attributes are rewritten so images fill
 * the width.
 */
package net.quanotec.app.leshan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Follow;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.JsonDecoder;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.Regex;
import net.quanotec.app.leshan.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvIcon;
    private ImageView mIvCall;
    private TextView mTvPositions;
    private TextView mTvName;
    private TextView mTvContent;
    private TextView mTvAttention;
    private WebView mWvContent;

    /**
     * Profile being shown; every action below checks it for null, because it stays null until the
     * JSON extra or the Detail request provides it.
     */
    private User mUser;
    /**
     * Id used only by loadUser; it is 0 when the "userId" extra is absent.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's key is the class's simple name, so the sender must put the JSON under that
        // same key.
        String json = getIntent().getStringExtra(User.class.getSimpleName());
        mUser = (User) JsonDecoder.jsonToObject(json, User.class);
        mUserId = getIntent().getIntExtra("userId", 0);
        // The layout is set only when Constants.CACHES.checkLogin accepts this activity.
        if (Constants.CACHES.checkLogin(this)) {
            setContentView(R.layout.activity_contacts_detail);
        }
    }

    @Override
    public void initView() {
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        // The avatar spans the full width, and its height is the screen width times
        // Constants.IMAGE_X_Y, truncated to an int.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * Constants.IMAGE_X_Y));
        mIvIcon.setLayoutParams(params);
        mIvCall = (ImageView) findViewById(R.id.iv_call);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPositions = (TextView) findViewById(R.id.tv_intro);
        mTvContent = (TextView) findViewById(R.id.tv_detail);
        mTvAttention = (TextView) findViewById(R.id.tv_attention);
        mWvContent = (WebView) findViewById(R.id.wv_detail);
        mIvLeft.setImageResource(R.drawable.back);
        mIvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void initDatas() {
        if (mUser != null) {
            mImageLoader.displayImage(mUser.getAvatar(), mIvIcon, Options.getListOptions());
            mTvName.setText(mUser.getName());
            mTvPositions.setText(mUser.getJobs());
            mTvContent.setText(Html.fromHtml(mUser.getSummary()));
            // An entry keyed by this user's id means they are already followed, so the button
            // shows the followed text and is disabled to stop a second AddFollow.
            if (Constants.CACHES.MY_USER_MAP.get(mUser.getId()) != null) {
                mTvAttention.setText(R.string.attentioned);
                mTvAttention.setEnabled(false);
            }
            // The follow button is hidden on the viewer's own profile, matched against the cached
            // USER id.
            if (mUser.getId() == Constants.CACHES.USER.getId()) {
                mTvAttention.setVisibility(View.GONE);
            }
            showWebView();
        } else {
            // No user yet: fetch it, and loadUser calls initDatas again once the request succeeds.
            loadUser();
        }
    }

    @Override
    public void initListener() {
        mIvLeft.setOnClickListener(this);
        mIvCall.setOnClickListener(this);
        mTvAttention.setOnClickListener(this);
        findViewById(R.id.tv_detail_name).setOnClickListener(this);
    }

    private void attention() {
        // Does nothing until a user is loaded; the request pairs the cached USER id (follower)
        // with this profile's id (followed).
        if (mUser != null) {
            API<String> api = new API<String>(mContext) {
                @Override
                public void success(String result) {
                    // The result is posted to the UI thread before the views are touched.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showText(R.string.attention_success);
                            mTvAttention.setText(R.string.attentioned);
                            mTvAttention.setEnabled(false);
                            Follow follow = new Follow();
                            follow.setFollow(mUser.getId());
                            // Caching the new Follow means initDatas treats this user as followed
                            // the next time it runs.
                            Constants.CACHES.MY_USER_MAP.put(mUser.getId(), follow);
                        }
                    });
                }

                @Override
                public void failure(HttpException e, String err) {}
            };
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", Constants.CACHES.USER.getId());
            map.put("followId", mUser.getId());
            api.request("AddFollow", Follow.class.getSimpleName(), 0, map,
                    String.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_call:
                if (mUser != null) {
                    // A telStatus of 0 dials the user's own number; any other value dials
                    // Constants.DEFAULT_TEL.
                    if (mUser.getTelStatus() == 0) {
                        SystemUtils.call(mContext, mUser.getTel());
                    } else {
                        SystemUtils.call(mContext, Constants.DEFAULT_TEL);
                    }
                }
                break;
            case R.id.tv_attention:
                attention();
                break;
            case R.id.tv_detail_name:
                if (mUser == null) {
                    break;
                }
                // Chatting with oneself is refused with a message; any other user opens
                // ChatActivity, with the username passed under the "userId" key.
                if (mUser.getId() == Constants.CACHES.USER.getId()) {
                    showText(R.string.connt_chat_self);
                } else {
                    startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId",
                            mUser.getUsername()));
                }
                break;
        }
    }

    private void loadUser() {
        API<User> api = new API<User>(mContext) {

            @Override
            public void success(User user) {
                // Storing the user before calling initDatas makes initDatas take its filled-in
                // branch instead of calling loadUser again.
                mUser = user;
                initDatas();
            }

            @Override
            public void failure(HttpException e, String err) {}
        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", mUserId);
        api.request("Detail", User.class.getSimpleName(), 0, map, User.class);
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

        // Appending an empty string turns a null summary into the text "null" instead of throwing
        // in the regex helpers.
        String content = mUser.getSummary() + "";
        List<String> styles = Regex.getImageStyles(content);
        for (String style : styles) {
            // Each style attribute that Regex finds is swapped for a full-width, zero-height one,
            // leaving the injected img{max-width:100%} rule to size images.
            content = content.replace(style, "style=\"width:100%\" height=\"0\"");
        }
        // Height attributes are removed after the style pass, so that pass's own height="0" can
        // also be matched and removed.
        List<String> height = Regex.getImageHeight(content);
        for (String h : height) {
            content = content.replace(h, "");
        }
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps clicked links inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        // A null base URL loads the markup as data, with the image-width rule placed before the
        // rewritten summary.
        mWvContent.loadDataWithBaseURL(null, "<style type='text/css'>img{max-width:100%}</style>"
                + content, "text/html", "utf-8", null);
    }
}
