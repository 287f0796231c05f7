/*
 * Fills the opinion list: each row shows a rounded thumbnail, title, source and date from one
 * Opinion. Rows are reused through the ViewHolder stored as the view's tag, so inflation and view
 * lookups happen only when the list has no row to recycle.
 */
package net.quanotec.app.leshan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.entity.Opinion;
import net.quanotec.app.leshan.utils.DateUtil;
import net.quanotec.app.leshan.utils.DisplayUtil;
import net.quanotec.app.leshan.utils.Options;

/**
 * 观点列表适配器
 */
public class ListPointAdapter extends MyBaseAdapter<Opinion> {

	public ListPointAdapter(Context context, List<Opinion> opinions) {
		super(context, opinions);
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
		// The position serves as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters in the XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_point_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_point_img);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_point_title);
			mHolder.mTvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Opinion opinion = get(position);
		// The 42 dp radius is converted on every row; for example, at density 2.0 it becomes 84
		// px.
		mImageLoader.displayImage(opinion.getUrl(), mHolder.mIvImage, Options.getCircleOptions(DisplayUtil.dip2px(mContext, 42)));
		mHolder.mTvTitle.setText(opinion.getTitle());
		mHolder.mTvFrom.setText(opinion.getSource());
		// A null time shows as an empty string, and two spaces separate the date from the time.
		mHolder.mTvDate.setText(DateUtil.format(opinion.getTime(), "MM-dd  HH:mm"));
		return convertView;
	}

	private class ViewHolder {
		TextView mTvTitle, mTvFrom, mTvDate;
		ImageView mIvImage;
	}
}
