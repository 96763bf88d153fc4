/*
 * Stand-in for ExoMedia 3.x/4.x (com.devbrackets.android.exomedia.listener.OnCompletionListener),
 * which Maven Central does not serve: told when the video has played to its end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
