package com.games.gp.sdks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base for classes that queue their work as messages. The handler is bound to the main looper, so
 * an instance may be created on any thread and OnHandlerMessage always runs on the main thread.
 */
public abstract class HandlerAble {
	private final Handler mHandler;

	protected HandlerAble() {
		// Bound to the main looper, not the creating thread's looper, so subclasses can be built
		// on worker threads that have none.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				OnHandlerMessage(msg);
			}
		};
	}

	protected void SendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	protected void SendEmptyMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}

	/**
	 * Posts the runnable to the main thread.
	 */
	protected void runMain(Runnable runnable) {
		// Queued behind pending messages, so it runs later even when called on the main thread.
		mHandler.post(runnable);
	}

	protected abstract void OnHandlerMessage(Message msg);
}
