package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player: UnitySendMessage, the way Java talks to the game's
 * scripts, prints each message and keeps it in sentMessages ("object.method(message)") for the
 * stand-in start to read.
 */
public class UnityPlayer {
    public static final List<String> sentMessages = new CopyOnWriteArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        sentMessages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
