/*
 * Plays one sound resource at a time through a single MediaPlayer. Starting a new sound releases
 * the previous player, and a player releases itself when playback completes.
 */
package com.prirato.partner.push;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayUtils {

    private static final SoundPlayUtils ourInstance = new SoundPlayUtils();

    public static SoundPlayUtils getInstance(Context context) {
        // Each call replaces the stored context, so play uses whichever context was passed last.
        ourInstance.mContext = context;
        return ourInstance;
    }

    Context mContext;
    MediaPlayer player;

    public void play(int resid) {
        // Releasing before creating the next player cuts off a sound that is still playing instead
        // of overlapping it.
        if (player != null) {
            player.release();
            player = null;
        }
        // MediaPlayer.create returns null when the resource cannot be prepared; nothing plays then.
        player = MediaPlayer.create(mContext, resid);
        if (player == null) {
            return;
        }
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.release();
                player = null;
            }
        });
    }
}
