/*
 * Shows categories as a list of text items that can be toggled on and off. Each item's selected
 * flag lives in the Category object, so the choices persist in the backing list and several can be
 * on at once. Tapping an item flips its flag and refreshes the list, and the next bind sets the
 * text view's selected state from the flag.
 */
package net.quanotec.app.leshan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.entity.Category;

public class ListIndustryAdapter extends MyBaseAdapter<Category> {
	public ListIndustryAdapter(Context context, List<Category> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_industry_item,
					null);
			mHolder = new ViewHolder();
			mHolder.mTvIndustry = (TextView) convertView.findViewById(R.id.tv_industry);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final Category category = get(position);
		mHolder.mTvIndustry.setText(category.getName());
		// Both states are set explicitly, because a recycled view may still show the previous
		// category's selection.
		if (category.isSelected()) {
			mHolder.mTvIndustry.setSelected(true);
		} else {
			mHolder.mTvIndustry.setSelected(false);
		}
		mHolder.mTvIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the model, not on the view. notifyDataSetChanged then rebinds
				// the rows, so the view shows the new state.
				if (category.isSelected()) {
					get(position).setSelected(false);
				} else {
					get(position).setSelected(true);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView mTvIndustry;
	}
}
