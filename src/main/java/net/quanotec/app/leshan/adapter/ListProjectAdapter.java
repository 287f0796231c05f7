/*
 * Binds each Project in the shared list to a row of list_product_item: a circular image sized at
 * 40 dp, the project's name and text, and a call icon that hands the project's contact to
 * SystemUtils.call. Clicking the row logs a Umeng LOOK event with the user id and project id, then
 * opens ProjectDetailActivity with the project serialized in a Bundle under the key "Project".
 * Rows are recycled through a ViewHolder kept in the view's tag. Listeners are rebound on every
 * call, so a reused row acts on the project it currently shows.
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

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.ProjectDetailActivity;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.Project;
import net.quanotec.app.leshan.utils.DisplayUtil;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.SystemUtils;

public class ListProjectAdapter extends MyBaseAdapter<Project> {

	public ListProjectAdapter(Context context, List<Project> projects) {
		super(context, projects);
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
		// Only a new row is inflated and searched; on reuse the tag set below is cast back, so the
		// tag must always hold this ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_product_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvProductIMG = (ImageView) convertView.findViewById(R.id.iv_product_img);
			mHolder.mIvCall = (ImageView) convertView.findViewById(R.id.iv_call);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_active_name);
			mHolder.mTvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Project project = get(position);
		mImageLoader.displayImage(project.getUrl(), mHolder.mIvProductIMG, Options.getCircleOptions(DisplayUtil.dip2px(mContext, 40)));
		mHolder.mTvTitle.setText(project.getName());
		mHolder.mTvIntro.setText(project.getText());
		mHolder.mIvCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.call(mContext, project.getContact());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event carries the cached user's id, so Constants.CACHES.USER must be set
				// before the row is clicked.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(Constants.KEY.TYPE, Project.class.getSimpleName());
				map.put(Constants.KEY.USER_ID, String.valueOf(Constants.CACHES.USER.getId()));
				map.put(Constants.KEY.PROJECT_ID, String.valueOf(project.getId()));
				MobclickAgent.onEvent(mContext, Constants.KEY.LOOK, map);// 查看活动
				Bundle bundle = new Bundle();
				// The receiver must read the project under the simple class name "Project".
				bundle.putSerializable(Project.class.getSimpleName(), project);
				intent(ProjectDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	/**
	 * Holds the two text views and two image views of a row for reuse.
	 */
	private class ViewHolder {
		TextView mTvTitle, mTvIntro;
		ImageView mIvProductIMG, mIvCall;
	}

}
