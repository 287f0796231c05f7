// Stand-in for the chat demo UI's chat screen: the messages of one conversation (extra userId, or
// groupId for a group) and a box to send a text into it. Built in code, it needs no app resources.
package com.easemob.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

public class ChatActivity extends BaseActivity {

	/** The chat screen showing now, or null. */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private boolean group;
	private ArrayAdapter<String> adapter;
	private EditText etText;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			String conversation = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			if (toChatUsername.equals(conversation)) {
				abortBroadcast();
				load();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String groupId = getIntent().getStringExtra("groupId");
		group = groupId != null;
		toChatUsername = group ? groupId : getIntent().getStringExtra("userId");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(group ? "群组：" + toChatUsername : toChatUsername);
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		root.addView(title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		etText = new EditText(this);
		bar.addView(etText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
		load();

		// Messages of this conversation stop here; ChatHistoryActivity (priority 4) passes them on.
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(3);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void send() {
		String text = etText.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		EMChatManager.getInstance().sendMessage(new EMMessage(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat,
				EMChatManager.getInstance().getCurrentUser(), toChatUsername, text));
		etText.setText("");
		load();
	}

	private void load() {
		adapter.clear();
		for (EMMessage message : EMChatManager.getInstance().getMessages(toChatUsername)) {
			adapter.add(message.getFrom() + "：" + message.getText());
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
