// Stand-in for the chat demo UI's conversation list: the one-to-one conversations (the other
// member and the last message); a tap opens ChatActivity. Built in code, it needs no app resources.
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAllHistoryFragment extends Fragment {

	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "last" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", rows.get(position).get("name")));
			}
		});
		refresh();
		return list;
	}

	/** Reloads the conversations. */
	public void refresh() {
		rows.clear();
		for (String username : EMChatManager.getInstance().getConversations(EMMessage.ChatType.Chat)) {
			List<EMMessage> messages = EMChatManager.getInstance().getMessages(username);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", username);
			row.put("last", messages.get(messages.size() - 1).getText());
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}
