/*
 * Lists the group chat conversations known to the chat manager, showing each group id with the
 * sender and text of its last message. A click on a row opens that group's chat. refresh rebuilds
 * the shared list in place and then notifies the SimpleAdapter, which holds that same list. For
 * that reason the adapter from initDatas must exist before refresh runs.
 */
package net.quanotec.app.leshan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.R;

/**
 * 群组：聊天中的群组会话，点击进入群聊
 */
public class GroupsFragment extends BaseFragment {
	private ListView mLvGroups;
	private SimpleAdapter mAdapter;
	/**
	 * The adapter is built over this very list, so the list is cleared and refilled rather than
	 * replaced.
	 */
	private List<Map<String, String>> mGroups = new ArrayList<Map<String, String>>();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_groups, null);
	}

	@Override
	public void refresh() {
		mGroups.clear();
		for (String groupId : EMChatManager.getInstance().getConversations(EMMessage.ChatType.GroupChat)) {
			List<EMMessage> messages = EMChatManager.getInstance().getMessages(groupId);
			// Treats the last element as the latest message, which needs a non-empty message list.
			EMMessage last = messages.get(messages.size() - 1);
			Map<String, String> group = new HashMap<String, String>();
			group.put("id", groupId);
			// Shown as sender, a full-width colon, then text; for example, sender u1 and text hi
			// give u1：hi.
			group.put("last", last.getFrom() + "：" + last.getText());
			mGroups.add(group);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void initView() {
		mLvGroups = (ListView) findViewById(R.id.lv_groups);
	}

	@Override
	public void initDatas() {
		mAdapter = new SimpleAdapter(mContext, mGroups, android.R.layout.simple_list_item_2,
				new String[] { "id", "last" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mLvGroups.setAdapter(mAdapter);
	}

	@Override
	public void initListener() {
		mLvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions line up with mGroups because the list view has no header rows.
				startActivity(new Intent(mContext, ChatActivity.class).putExtra("groupId", mGroups.get(position).get("id")));
			}
		});
	}
}
