/*
 * Binds each Coupon in the shared list to a row of list_process_item, showing a circular image,
 * the title and the content, and wires two clicks: the ticket text hands the coupon's memo2 to
 * SystemUtils.call, and the whole row logs a Umeng LOOK event and then opens ProcessDetailActivity
 * with the coupon serialized in a Bundle under the key "Coupon". Row views are recycled through a
 * ViewHolder kept in each view's tag. getTicket sends an AddUserCoupon request behind a progress
 * dialog. On success it records the coupon in Constants.CACHES.MY_COUPON_MAP and refreshes the
 * list.
 */
package net.quanotec.app.leshan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.ProcessDetailActivity;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Coupon;
import net.quanotec.app.leshan.entity.UserCoupon;
import net.quanotec.app.leshan.utils.DisplayUtil;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 正在进行的活动列表适配器
 */
public class ListProcessAdapter extends MyBaseAdapter<Coupon> {

	public ListProcessAdapter(Context context, List<Coupon> coupons) {
		super(context, coupons);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A fresh row is inflated and its children are looked up once; the holder stored in its
		// tag is what the cast in the else branch expects when the row is recycled.
		if (convertView == null) {
			// With a null parent the layout params on the root of list_process_item are not
			// resolved against the list, which is what the SuppressLint above acknowledges.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_process_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_process_img);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_process_name);
			mHolder.mTvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			mHolder.mTvTicket = (TextView) convertView.findViewById(R.id.tv_get_ticket);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Coupon coupon = get(position);
		mImageLoader.displayImage(coupon.getUrl(), mHolder.mIvImage, Options.getCircleOptions(DisplayUtil.dip2px(mContext, 42)));
		mHolder.mTvTitle.setText(coupon.getTitle());
		mHolder.mTvIntro.setText(coupon.getContent());
		// Both listeners are set again on every bind, because a recycled row would otherwise still
		// act on the coupon it showed before.
		mHolder.mTvTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.call(mContext, coupon.getMemo2());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(Constants.KEY.TYPE, Coupon.class.getSimpleName());
				// The cached user's id is read here without a check, so Constants.CACHES.USER must
				// already be set before a row is clicked.
				map.put(Constants.KEY.USER_ID, String.valueOf(Constants.CACHES.USER.getId()));
				map.put(Constants.KEY.COUPON_ID, String.valueOf(coupon.getId()));
				MobclickAgent.onEvent(mContext, Constants.KEY.LOOK, map);// 查看活动
				Bundle bundle = new Bundle();
				// The coupon is stored under its class's simple name, "Coupon", which is the key a
				// receiver must use to read it back.
				bundle.putSerializable(Coupon.class.getSimpleName(), coupon);
				intent(ProcessDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	/**
	 * Shows a loading dialog, then sends the cached user id and this coupon's id with the
	 * AddUserCoupon action; the callbacks below close the dialog either way.
	 */
	private void getTicket(final Coupon coupon) {
		showLoad(getString(R.string.get_ticketing));
		API<String> api = new API<String>(mContext) {
			@Override
			public void success(String json) {
				// The Toast, the dialog and notifyDataSetChanged must run on the UI thread, so the
				// success work is posted to the parent activity.
				RunOnUiThread(new Runnable() {
					@Override
					public void run() {
						showText(R.string.get_ticket_success);
						loadDismiss();
						// Only the user id is filled in; the entry keyed by the coupon id is what
						// marks the coupon as claimed in the shared cache.
						UserCoupon userCoupon = new UserCoupon();
						userCoupon.setUser(Constants.CACHES.USER.getId());
						Constants.CACHES.MY_COUPON_MAP.put(coupon.getId(), userCoupon);
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void failure(HttpException exception, String msg) {
				// A failure only closes the dialog, so no message is shown and the cache is left
				// unchanged.
				loadDismiss();
			}
		};
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(Constants.KEY.USER_ID, Constants.CACHES.USER.getId());
		param.put(Constants.KEY.COUPON_ID, coupon.getId());
		api.request(Constants.ACTION.ADDUSERCOUPON, UserCoupon.class.getSimpleName(), 0, param, String.class);
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView mTvTitle, mTvIntro, mTvTicket;
		ImageView mIvImage;
	}

}
