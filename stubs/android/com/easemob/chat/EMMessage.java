// Stand-in for the chat SDK's message class: one text message of a one-to-one or a group chat.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum ChatType { Chat, GroupChat }

	private final String msgId = UUID.randomUUID().toString();
	private final ChatType chatType;
	private final String from;
	private final String to;
	private final String text;

	/** to is the other member's username, or the group id for a GroupChat message. */
	public EMMessage(ChatType chatType, String from, String to, String text) {
		this.chatType = chatType;
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getMsgId() {
		return msgId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
