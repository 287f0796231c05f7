/*
 * Binds User contacts into rows with an avatar, name and jobs text, plus call, chat and detail
 * actions. Calling uses the contact's own number only when getTelStatus() is 0, and otherwise uses
 * Constants.DEFAULT_TEL. The detail screen receives the user as a JSON string under the User
 * simple class name, and chat receives the username under "userId".
 */
package net.quanotec.app.leshan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.activity.ContactsDetailActivity;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.JsonDecoder;
import net.quanotec.app.leshan.utils.Options;
import net.quanotec.app.leshan.utils.SystemUtils;

public class ListContactsAdapter extends MyBaseAdapter<User> {

	public ListContactsAdapter(Context context, List<User> data) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its holder. Every view and listener is rebound below, so the
		// previous contact does not leak into the row.
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contacts_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_people_avatar);
			mHolder.mIvCall = (ImageView) convertView.findViewById(R.id.iv_call);
			mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.mTvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			mHolder.mIvChat = (ImageView) convertView.findViewById(R.id.iv_chat);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final User user = get(position);
		mImageLoader.displayImage(user.getAvatar(), mHolder.mIvIcon, Options.getUserIconOptions());
		mHolder.mTvName.setText(user.getName());
		mHolder.mTvIntro.setText(user.getJobs());
		mHolder.mIvCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A status of 0 dials user.getTel(); any other value dials the shared default
				// number instead.
				if (user.getTelStatus() == 0) {
					SystemUtils.call(mContext, user.getTel());
				} else {
					SystemUtils.call(mContext, Constants.DEFAULT_TEL);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs a "LOOK" event with the viewer's id and the contact's id, which needs
				// Constants.CACHES.USER to be set.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", User.class.getSimpleName());
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("contactId", String.valueOf(user.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);
				Intent intent = new Intent();
				intent.setClass(mContext, ContactsDetailActivity.class);
				// The user is passed as JSON text rather than as a serialized object, so the
				// receiving screen has to decode it.
				intent.putExtra(User.class.getSimpleName(), JsonDecoder.objectToJson(user));
				mContext.startActivity(intent);
			}
		});

		mHolder.mIvChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat screen is given the username, not the numeric id, as its "userId"
				// extra.
				mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", user.getUsername()));
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mIvIcon;
		ImageView mIvCall;
		TextView mTvName;
		TextView mTvIntro;
		ImageView mIvChat;
	}
}
