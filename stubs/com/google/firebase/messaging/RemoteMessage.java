// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), built from
// a data map and a notification title/body. With neither title nor body it is a data-only message
// (no notification). It gets a message id and its sent time when built, and FCM's default time to
// live.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class RemoteMessage {
	/** FCM keeps an undelivered message four weeks unless told otherwise. */
	private static final int DEFAULT_TTL_SECONDS = 4 * 7 * 24 * 60 * 60;
	private static final AtomicLong nextId = new AtomicLong(1);

	private final Map<String, String> data;
	private final Notification notification;
	private final String messageId;
	private final long sentTime;

	public RemoteMessage(Map<String, String> data, String title, String body) {
		this.data = data == null ? Collections.<String, String>emptyMap()
				: Collections.unmodifiableMap(new HashMap<String, String>(data));
		this.notification = title == null && body == null ? null : new Notification(title, body);
		this.sentTime = System.currentTimeMillis();
		this.messageId = "0:" + sentTime + "." + nextId.getAndIncrement();
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}

	public Notification getNotification() {
		return notification;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** No sender, topic or collapse key is modelled: these are null, as for a plain message. */
	public String getFrom() {
		return null;
	}

	public String getCollapseKey() {
		return null;
	}

	public String getMessageType() {
		return null;
	}

	public String getTo() {
		return null;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public int getTtl() {
		return DEFAULT_TTL_SECONDS;
	}
}
