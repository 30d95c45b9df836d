/*
 * Sends transport commands to a music player as a broadcast that carries the command name as an
 * extra; nothing waits for or checks a reply.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.content.Intent;

public final class MusicUtils {

    private MusicUtils() {
    }

    /**
     * Asks the music player to run a command: previous, play, pause or next.
     */
    public static void sendCommand(Context context, String command) {
        context.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", command));
    }
}
