// Stand-in for the Unity engine's message bridge (com.unity3d.player.UnityPlayer). Instead of
// calling a C# script it prints each message and keeps it for the start and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String text) {
		String line = object + "." + method + "(" + text + ")";
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("UnitySendMessage " + line);
	}
}
