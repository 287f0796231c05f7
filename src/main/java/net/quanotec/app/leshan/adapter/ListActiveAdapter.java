/*
 * Binds a list of Active items into rows, each with a round image, title, date, address, price, an
 * apply button and a ticket button. Whether the apply button shows as applied depends on the
 * shared Constants.CACHES.MY_ACTIVE_MAP, keyed by the active's id. A successful apply records the
 * id there and refreshes the list, so the row redraws as applied. A row tap logs a "LOOK"
 * analytics event and opens ActiveDetailActivity with the active serialized into a bundle.
 */
package net.quanotec.app.leshan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.NoUnderlineSpan;
import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.ActiveDetailActivity;
import net.quanotec.app.leshan.api.API;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Active;
import net.quanotec.app.leshan.entity.UserActive;
import net.quanotec.app.leshan.utils.DateUtil;
import net.quanotec.app.leshan.utils.DisplayUtil;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

public class ListActiveAdapter extends MyBaseAdapter<Active> {

	public ListActiveAdapter(Context context, List<Active> data) {
		super(context, data);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its ViewHolder, and every field below is reset for the current
		// position, so nothing from the previous row's content carries over.
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_active_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_active_img);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_active_name);
			mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			mHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			mHolder.mTvApply = (TextView) convertView.findViewById(R.id.tv_apply);
			mHolder.mTvTicket = (TextView) convertView.findViewById(R.id.tv_get_ticket);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Active active = mData.get(position);
		mImageLoader.displayImage(active.getUrl(), mHolder.mIvImage,
				Options.getCircleOptions(DisplayUtil.dip2px(mContext, 42)));
		mHolder.mTvTitle.setText(active.getTitle());
		Log.d("tag", active.getTime() + "");
		// The date is formatted as yyyy.MM.dd and placed into the active_date string resource.
		mHolder.mTvDate.setText(String.format(getString(R.string.active_date),
				DateUtil.format(active.getTime(), "yyyy.MM.dd")));
		mHolder.mTvAddress.setText(String.format(getString(R.string.active_address), active.getAddress()));
		mHolder.mTvPrice.setText(String.format(getString(R.string.active_price), active.getPrice()));

		NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
		// If the text is Spannable, one NoUnderlineSpan is laid over the whole price text.
		if (mHolder.mTvPrice.getText() instanceof Spannable) {
			Spannable s = (Spannable) mHolder.mTvPrice.getText();
			s.setSpan(noUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// The listeners are set again on every bind, so each one captures the active at the
		// current position and not a recycled row's earlier active.
		mHolder.mTvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply(active);
			}
		});

		// Both branches set the enabled state and the text, because a recycled row may carry the
		// other state.
		if (Constants.CACHES.MY_ACTIVE_MAP.get(active.getId()) != null) {
			mHolder.mTvApply.setEnabled(false);
			mHolder.mTvApply.setText(R.string.applyed);
		} else {
			mHolder.mTvApply.setEnabled(true);
			mHolder.mTvApply.setText(R.string.want_apply);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", Active.class.getSimpleName());
				// Constants.CACHES.USER is dereferenced directly, so this tap handler needs a
				// cached user.
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("activeId", String.valueOf(active.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Active.class.getSimpleName(), active);
				intent(ActiveDetailActivity.class, bundle);
			}
		});

		mHolder.mTvTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes active.getPrice() to SystemUtils.call as the value to dial.
				SystemUtils.call(mContext, active.getPrice());
			}
		});

		return convertView;
	}

	/**
	 * 申请活动
	 * 
	 * @param active
	 */
	private void apply(final Active active) {
		showLoad(getString(R.string.applying));
		API<String> api = new API<String>(mContext) {
			@Override
			public void success(String result) {
				RunOnUiThread(new Runnable() {

					@Override
					public void run() {
						showText(R.string.apply_success);
						loadDismiss();
						// Stores a UserActive holding the active id, and notifyDataSetChanged then
						// redraws the row as applied and disabled.
						UserActive userActive = new UserActive();
						userActive.setActive(active.getId());
						Constants.CACHES.MY_ACTIVE_MAP.put(active.getId(), userActive);
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void failure(HttpException exception, String msg) {
				// On failure only the loader is hidden, so the map is unchanged and the button
				// stays enabled for another try.
				loadDismiss();
			}
		};

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Constants.CACHES.USER.getId());
		map.put("activeId", active.getId());
		api.request("AddUserActive", UserActive.class.getSimpleName(), 0, map, String.class);
	}

	private class ViewHolder {
		ImageView mIvImage;
		TextView mTvTitle;
		TextView mTvDate;
		TextView mTvAddress;
		TextView mTvPrice;
		TextView mTvApply;
		TextView mTvTicket;
	}
}
