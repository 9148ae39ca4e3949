// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): a chat message.
package com.yuntongxun.ecsdk;

public class ECMessage {
	public enum Type { TXT, IMAGE, FILE, VOICE }

	public enum Direction { SEND, RECEIVE }

	public enum MessageStatus { SUCCESS, FAILED }

	private final Type type;
	private String from, to, sessionId;
	private long msgTime;
	private Direction direction;
	private ECMessageBody body;
	private MessageStatus msgStatus;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public Type getType() {
		return type;
	}

	public void setForm(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}
}
