/*
 * Builds an Activity under Robolectric, shows a MediaTitleController in it, and checks that
 * initPlayedTitle puts the video's name in the title view and that the back button calls the
 * registered callback exactly once.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.app.Activity;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.R;
import com.android.tedcoder.wkvideoplayer.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaTitleControllerTest {

    @Test
    public void showsTheVideoNameAndBackQuits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaTitleController title = new MediaTitleController(activity);
        activity.setContentView(title);
        // A one-element array, since the lambda cannot assign a captured local; each callback call
        // adds one.
        final int[] quits = {0};
        title.setMediaTitleControlImpl(() -> quits[0]++);
        Video video = new Video();
        video.setVideoName("第三课 分数");
        title.initPlayedTitle(video);

        assertEquals("第三课 分数", ((TextView) title.findViewById(R.id.video_title)).getText().toString());
        title.findViewById(R.id.go_back).performClick();
        assertEquals(1, quits[0]);
    }
}
