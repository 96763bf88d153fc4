/*
 * Checks the tutorial screen and its video player. Pressing the anterior play control must start
 * VideoViewActivity with an android.resource URI for the bundled anterior clip. That screen must
 * then set the clip on a VideoView nested inside its common video view and play it. findVideoView
 * walks the view tree to reach that VideoView.
 */
package com.pelnotro.eyeScope.camera;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.controller.activity.SettingsTutorialActivity;
import com.pelnotro.eyeScope.controller.activity.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The tutorial: each examination's guide video plays in the video screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialVideoTest {

    /**
     * Depth-first search. It returns the view itself when it is a VideoView, otherwise the first
     * match among its children in index order, and null when the subtree holds none.
     */
    private static VideoView findVideoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTutorialPlaysTheAnteriorGuideVideo() throws Exception {
        server();
        logIn();
        // the media framework reads the two bundled clips
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Both clips get a 1000 ms duration in the shadow retriever, keyed by the same resource
        // URI form, package name followed by raw resource id, that the asserted URL uses.
        for (int clip : new int[] {R.raw.video_anterior, R.raw.video_fundus}) {
            android.net.Uri clipUri = android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + clip);
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                    org.robolectric.shadows.util.DataSource.toDataSource(app, clipUri),
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        SettingsTutorialActivity tutorial = Robolectric.buildActivity(SettingsTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.tutorial_anterior_play_tvw).performClick();
        Intent play = awaitStarted();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        String uri = play.getStringExtra("videoURL");
        // The package is written out literally here, while the metadata above took it from the
        // application.
        assertEquals("android.resource://com.pelnotro.eyeScope/" + R.raw.video_anterior, uri);

        VideoViewActivity player = open(VideoViewActivity.class, play);
        View common = player.findViewById(R.id.common_videoView);
        assertEquals(View.VISIBLE, common.getVisibility());
        // The video view sits somewhere below the common view, not necessarily as its direct
        // child, so the tree is searched.
        VideoView video = findVideoView(common);
        ShadowVideoView shadow = shadowOf(video);
        // The shadow keeps the path given to the view, so this confirms that the player received
        // the URI from the intent and that playback was started.
        assertEquals(uri, shadow.getVideoPath());
        assertTrue(video.isPlaying());
    }
}
