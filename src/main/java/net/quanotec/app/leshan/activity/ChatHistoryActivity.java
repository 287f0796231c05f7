/*
 * Hosts two tabs, the conversation list and the group list, by swapping fragments in one
 * container, and listens for new chat message broadcasts while the screen exists. initDatas
 * registers the receiver and selects the chat tab by calling onClick directly; onDestroy
 * unregisters it. mTempView and mTempFragment hold the currently selected tab button and visible
 * fragment, so each switch can clear and hide the previous one.
 */
package net.quanotec.app.leshan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.fragment.GroupsFragment;

/**
 * 群聊和聊天界面
 */
public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.CACHES.checkLogin(this)){
			setContentView(R.layout.activity_chat_history);
		}
	}

	@Override
	public void initView() {
		// Hides the avatar shortcut that BaseActivity.initTitleBar shows.
		mIvRight.setVisibility(View.GONE);
		mIvLeft.setImageResource(R.drawable.back);
		mIvLeft.setVisibility(View.VISIBLE);
		mChatHistoryFragment = new ChatAllHistoryFragment();
		mGroupsFragment = new GroupsFragment();
	}
	
	private ChatAllHistoryFragment mChatHistoryFragment;
	private GroupsFragment mGroupsFragment;
	private Fragment mTempFragment;
	private View mTempView;
	
	@Override
	public void initDatas() {
		setTitle(R.string.session);
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 4 orders this receiver among ordered-broadcast receivers of the same action;
		// abortBroadcast below stops lower-priority ones.
		intentFilter.setPriority(4);
		registerReceiver(msgReceiver, intentFilter);
		// Called directly, before initListener runs, so the chat tab starts selected.
		onClick(findViewById(R.id.btn_chat));
	}

	@Override
	public void initListener() {
		mIvLeft.setOnClickListener(this);
		findViewById(R.id.btn_chat).setOnClickListener(this);
		findViewById(R.id.btn_group).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_chat:
		case R.id.btn_group:
			if (mTempView!=null) {
				mTempView.setSelected(false);
			}
			v.setSelected(true);
			mTempView = v;
			chooseFragment(v.getId());
			break;
		}
	}
	
	private void chooseFragment(int id) {
		switch (id) {
			case R.id.btn_chat:
				showFragment(mChatHistoryFragment);
				break;
			case R.id.btn_group:
				showFragment(mGroupsFragment);
				// On the first tap commit only queues the add, so isAdded is still false and no
				// refresh is made.
				if (mGroupsFragment.isAdded()) {
					mGroupsFragment.refresh();
				}
				break;
		}
	}
	
	public void showFragment(Fragment fragment) {
		// A fragment that is already visible is left alone; otherwise it is added on first use,
		// the previous one is hidden and the new one shown.
		if(fragment != null && !fragment.isVisible()) {
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    if (!fragment.isAdded()) {
		    	ft.add(R.id.fragment_container, fragment);
		    }
			if (mTempFragment != null) {
				ft.hide(mTempFragment);
			}
			ft.show(fragment).commit();
		    mTempFragment = fragment;
		}
	}
	
	private NewMessageBroadcastReceiver msgReceiver;
	
	@Override
	public void onResume() {
	    super.onResume();
	    if(mChatHistoryFragment!=null)
	    	mChatHistoryFragment.refresh();
	}
	
	

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages for the conversation open in ChatActivity return early for it to handle:
			// group messages compare their recipient with the chat target, single messages compare
			// the sender.
			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 正在和发送方聊天时不处理，交给ChatActivity
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
						return;
				}
			}

			// 终止广播继续传递
			abortBroadcast();

			notifyNewMessage(message);

			// 刷新会话列表
			if(mChatHistoryFragment!=null){
				mChatHistoryFragment.refresh();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when the
			// login check skipped setContentView; that exception is ignored.
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
