// Stand-in for the chat demo UI's base screen: a FragmentActivity that notifies new messages.
package com.easemob.chatuidemo.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMMessage;

public class BaseActivity extends FragmentActivity {

	private static final String CHANNEL_ID = "new_message";
	private static final int NOTIFY_ID = 341;

	/** Posts a notification naming the sender; tapping it opens the conversation. */
	protected void notifyNewMessage(EMMessage message) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, ChatActivity.class);
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			intent.putExtra("groupId", message.getTo());
		} else {
			intent.putExtra("userId", message.getFrom());
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getFrom() + "发来一条消息")
				.setContentText(message.getText())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(NOTIFY_ID, builder.build());
	}
}
