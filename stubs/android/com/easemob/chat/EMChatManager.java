// Stand-in for the chat SDK's manager: the signed-in chat user and every conversation, kept in
// memory. A conversation's id is the other member's username, or the group id for a group chat.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private String currentUser;
	/** Most recently active conversation last. */
	private final LinkedHashMap<String, List<EMMessage>> conversations = new LinkedHashMap<String, List<EMMessage>>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	public synchronized void login(String username) {
		currentUser = username;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Ends the sign-in; the conversations were the signed-in user's and go with it. */
	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
		messages.clear();
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	/** Stores a message the signed-in user sends, in the conversation with its receiver. */
	public synchronized void sendMessage(EMMessage message) {
		store(message.getTo(), message);
	}

	/**
	 * A message arriving from the network: stored in the conversation with its sender (with its
	 * group for a group message), then announced by an ordered broadcast with the extras from and
	 * msgid.
	 */
	public void deliver(Context context, EMMessage message) {
		synchronized (this) {
			store(message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom(), message);
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("msgid", message.getMsgId());
		context.sendOrderedBroadcast(intent, null);
	}

	/** Ids of the conversations of the given type, most recently active first. */
	public synchronized List<String> getConversations(EMMessage.ChatType type) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, List<EMMessage>> e : conversations.entrySet()) {
			if (e.getValue().get(0).getChatType() == type) {
				ids.add(0, e.getKey());
			}
		}
		return ids;
	}

	/** The messages of a conversation, oldest first; empty when there is none. */
	public synchronized List<EMMessage> getMessages(String conversationId) {
		List<EMMessage> list = conversations.get(conversationId);
		return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
	}

	private void store(String conversationId, EMMessage message) {
		List<EMMessage> list = conversations.remove(conversationId);
		if (list == null) {
			list = new ArrayList<EMMessage>();
		}
		list.add(message);
		conversations.put(conversationId, list);
		messages.put(message.getMsgId(), message);
	}
}
