/*
 * Base class for the list adapters. It holds the backing list, the context, that same context cast
 * to Activity, and the shared ImageLoader instance. The list methods change mData and then call
 * notifyDataSetChanged so the attached view redraws. The navigation, result and finish helpers all
 * go through the parent Activity, and showLoad and loadDismiss manage a single ProgressDialog per
 * adapter.
 */
package net.quanotec.app.leshan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 适配器父类
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	
	protected List<T> mData;
	protected Context mContext;
	protected Activity mParent;
	private ProgressDialog mProgressDialog;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	public MyBaseAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mParent = (Activity) context;
	}

	/**
	 * Swaps in the caller's list reference instead of copying it; a null argument is ignored and
	 * keeps the old list.
	 */
	public void update(List<T> data) {
		if (data != null) {
			mData = data;
			notifyDataSetChanged();
		}
	}
	/**
	 * Appends in place to the current list, so that list must be mutable.
	 */
	public void add(List<T> data) {
		if (data != null) {
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	protected String getString(int res) {
		return mParent.getString(res);
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	/**
	 * 删除列表项
	 */
	public void delete(int position) {
		// Removes by index, so the position must be within 0 to size minus 1.
		mData.remove(position);
		notifyDataSetChanged();
	}
	public T get(int position){
		return mData.get(position);
	}
	public List<T> get(){
		return mData;
	}
	protected void intent(Class<?> cla) {
		mContext.startActivity(new Intent(mContext, cla));
	}
	
	/**
	 * Toast显示信息
	 */
	public void showText(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 加载弹窗
	 */
	@SuppressLint("InlinedApi")
	public ProgressDialog showLoad(String msg) {
		// If the dialog is already on screen only its message changes, so repeated calls never
		// stack dialogs.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(msg);
		} else {
			mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(msg);
			mProgressDialog.show();
		}
		return mProgressDialog;
	}
	/**
	 * 取消加载弹窗
	 */
	public void loadDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * A null bundle simply adds no extras; the result goes to the parent activity's
	 * onActivityResult with this request code.
	 */
	protected void intentForResult(Class<?> cls, Bundle bundle, int requstCode) {
		Intent intent = new Intent(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mParent.startActivityForResult(intent, requstCode);
	}
	protected void intentForResult(Class<?> cls, int requstCode) {
		intentForResult(cls, null, requstCode);
	}
	protected void intentForResult(Class<?> cls) {
		// A negative request code such as -1 makes startActivityForResult return no result, so
		// this behaves like a plain start.
		intentForResult(cls, -1);
	}
	protected void intent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtras(bundle);
		mParent.startActivity(intent);
	}
	protected void finishForResult(int resultCode, Bundle bundle) {
		// The result is set before finish so the calling activity receives it.
		mParent.setResult(resultCode, new Intent().putExtras(bundle));
		finish();
	}
	protected void finish(){
		mParent.finish();
	}
	protected void finishForResult(Bundle bundle) {
		finishForResult(Activity.RESULT_OK, bundle);
	}
	protected void RunOnUiThread(Runnable run) {
		// Lets callbacks that arrive on other threads run view work on the activity's UI thread.
		mParent.runOnUiThread(run);
	}
}
