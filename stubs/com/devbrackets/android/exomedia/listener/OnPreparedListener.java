/*
 * Stand-in for ExoMedia 3.x/4.x (com.devbrackets.android.exomedia.listener.OnPreparedListener),
 * which Maven Central does not serve: told when the video is ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
