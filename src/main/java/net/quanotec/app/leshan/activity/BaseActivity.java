/*
 * Base for the app's screens, adding title bar lookup, screen size, progress dialogs, toasts,
 * navigation helpers, analytics hooks and a login-timeout dialog on top of the chat library's
 * BaseActivity. Subclasses call setContentView once from onCreate; it binds title bar views, reads
 * pid and screen size, then calls the subclass's initView, initDatas and initListener in that
 * order, so each step can rely on fields set by the earlier ones. onCreate registers every
 * instance in Constants.CACHES.ACTIVITY_MAP under its class name. A single ProgressDialog field is
 * shared by showLoad, showDialog, loadDismiss and dialogDismiss.
 */
package net.quanotec.app.leshan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.util.EMLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;

public abstract class BaseActivity extends com.easemob.chatuidemo.activity.BaseActivity{

	/** 页面Tag */
	protected String mTag = BaseActivity.class.getSimpleName();
	protected Context mContext;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected TextView mTvTitle;
	protected Button mBtnRight, mBtnLeft;
	protected TextView mTvRight, mTvLeft;
	protected ImageView mIvRight, mIvLeft;
	protected String[] mTitles, mBtnTexts;
	protected List<Button> mButtons;
	/**
	 * Read from the "pid" extra (default 0) and forwarded by intent(Class), so screens opened from
	 * here receive the same value.
	 */
	protected int mPid;
	private SharedPreferences mPreferences;
	protected InputMethodManager inputMethodManager;
	
	protected int mScreenWidth, mScreenHeight;
	
	protected LinearLayout mLLNav;
	protected RelativeLayout mRLTitle;
	protected Button mBtnShare, mBtnReturn, mBtnSignReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    TestinAgent.init(this);
	    mContext = this;
	    // Keyed by the concrete class name, so a later instance of the same screen replaces the
	    // earlier entry.
	    Constants.CACHES.ACTIVITY_MAP.put(this.getClass().getName(), this);
	    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Window features must be requested before content is added; subclasses call
	    // setContentView only after super.onCreate, so this order holds.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mTag = getClass().getSimpleName();
	    mPreferences = getSharedPreferences("data", Context.MODE_APPEND);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Title bar views are bound before initView because subclasses use mIvLeft and mIvRight
		// there.
		super.setContentView(layoutResID);
		initTitleBar();
		initNavs();
		initTitleListener();
		initView();
		initDatas();
		initListener();
	}
	
	@SuppressLint("NewApi")
	private void initNavs() {
		
		mPid = getIntent().getIntExtra("pid", 0);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Full display size in pixels; ActiveDetailActivity, for one, sizes its header image from
		// mScreenWidth.
		mScreenWidth = size.x;
		mScreenHeight = size.y;
	}
	
	public abstract void initView();
	public abstract void initDatas();
	public abstract void initListener();
	
	@Override
	public void setTitle(int titleId) {
		mTvTitle.setText(getString(titleId));
	}
	
	public void setLoadMsg(String msg){
		
	}
	
	private ProgressDialog mProgressDialog;
	@SuppressLint("InlinedApi")
	public ProgressDialog showLoad(String msg) {
		// Since && binds tighter than ||, the test reads "already showing, or finishing": a
		// showing dialog only gets the new message, so repeated calls never stack dialogs, and a
		// finishing screen gets no new dialog, returning the existing one or null.
		if (mProgressDialog != null && mProgressDialog.isShowing() || isFinishing()) {
			// A finishing screen gets no new dialog.
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(msg);
			}
		} else {
			mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    mProgressDialog.setCanceledOnTouchOutside(false);
		    mProgressDialog.setMessage(msg);
		    mProgressDialog.show();
		}
		return mProgressDialog;    
	}

	public void loadDismiss() {
		// No dismiss is attempted once the screen is finishing.
		if(mProgressDialog != null && !isFinishing()){
			mProgressDialog.dismiss();
		}
	}
	
	public void initTitleListener(){
		
	}
	
	/**
	 * 初始化标题图标文字 页面初始化自调用方法
	 */
	protected void initTitleBar() {
		
		// findViewById returns null for ids missing from a layout; the catch logs any exception
		// from these lookups, such as a failed cast, instead of letting it escape.
		try {
			mTvTitle = (TextView) findViewById(R.id.tv_title);
			mTvLeft = (TextView) findViewById(R.id.tv_left);
			mTvRight = (TextView) findViewById(R.id.tv_right);
			mBtnLeft = (Button) findViewById(R.id.btn_left);
			mBtnRight = (Button) findViewById(R.id.btn_right);
			mIvLeft = (ImageView) findViewById(R.id.iv_left);
			mIvRight = (ImageView) findViewById(R.id.iv_right);
			
			// The avatar icon opens AccountInfoActivity and passes on this screen's pid.
			if(mIvRight!=null){
				mIvRight.setImageResource(R.drawable.default_avatar_center);
				mIvRight.setVisibility(View.VISIBLE);
				mIvRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						intent(AccountInfoActivity.class, mPid);
						}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(mTag, "not title bar");
		}
	}
	
	@SuppressLint("InlinedApi")
	public ProgressDialog showDialog(Context context) {
		// Unlike showLoad, this always builds a new dialog with the given context and the loadding
		// message, replacing the shared field.
		mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mProgressDialog.setMessage(getString(R.string.loadding));
	    mProgressDialog.setCanceledOnTouchOutside(false);
	    mProgressDialog.show();
		return mProgressDialog;
	}

	public void dialogDismiss() {
		if (mProgressDialog != null) {
		    mProgressDialog.dismiss();
		    
		}
	}
	
	public interface OnNavClickListener{
		public void onFocusChanged(View view, int id);
	}
	
	public void intent(Class<?> cls, int pid){
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}
	
	/**
	 * Hands the page number back to the caller with Constants.RESULT_OK and closes this screen.
	 */
	public void intentForResult(int page){
		Intent intent = new Intent();
		intent.putExtra("page", page);
		setResult(Constants.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(mContext);
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPause(mContext);
		super.onPause();
		
	}

	public void showText(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showText(int id) {
		showText(getString(id));
	}
	
	/**
	 * UTF-8 is required on every Java platform, so the null return is not expected in practice.
	 */
	public String getURLEncoder(String msg){
		try {
			return URLEncoder.encode(msg,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void showTextDailog(){
		
		// Confirming finishes this screen and then kills the whole process; cancel only closes the
		// dialog.
		new AlertDialog.Builder(mContext)
		.setTitle(getString(R.string.prompt))
		.setMessage(getString(R.string.sure_exit))
		.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
				}).setNegativeButton(getString(R.string.cancel), null).create()
				.show();
	}
	
	/**
	 * Null messages are skipped by all three log helpers.
	 */
	public void i(String msg){
		if (msg!=null) {
			Log.i(mTag, msg);
		}
	}
	public void d(String msg){
		if (msg!=null) {
			Log.d(mTag, msg);
		}
	}
	public void e(String msg){
		if (msg!=null) {
			Log.e(mTag, msg);
		}
	}
	
	/**
	 * Extras are optional here; a null Bundle just adds nothing.
	 */
	protected void intentForResult(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(mContext, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
	}
	protected void intentForResult(Class<?> cls, int requestCode) {
		intentForResult(cls, null, requestCode);
	}

	protected void intentForResult(Class<?> cls) {
		// With startActivityForResult, a negative request code means no result is delivered back
		// to onActivityResult.
		intentForResult(cls, -1);
	}
	
	protected void intent(Class<?> cls) {
		intent(cls, mPid);
	}
	
	protected void intent(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	protected void finishForResult(int resultCode, Bundle extras) {
		// The result is set before finish so the caller receives these extras.
		setResult(resultCode, new Intent().putExtras(extras));
		finish();
	}

	protected void finishForResult(Bundle extras) {
		finishForResult(RESULT_OK, extras);
	}
	
	//--------以下为im相关--------------------
	public void showLogoutDialog() {
		// Logs out of the chat service first, then, unless finishing, shows a non-cancelable
		// dialog whose OK clears cached activities and opens LoginActivity. The builder is reused
		// if present and reset to null after confirmation.
		isConflictDialogShow = true;
		DemoApplication.getInstance().logout(null);
		String st = getResources().getString(R.string.Login_timeout);
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.Login_timeout_info);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Constants.CACHES.clearActivities();
								Intent intent = new Intent(BaseActivity.this,LoginActivity.class);
								startActivity(intent);
								
								conflictBuilder = null;
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
			} catch (Exception e) {
				// Errors while building or showing the dialog are logged, not rethrown.
				EMLog.e(mTag, "---------color conflictBuilder error" + e.getMessage());
			}
		}
	}
	
	private android.app.AlertDialog.Builder conflictBuilder;
	private boolean isConflictDialogShow;
}
