/*
 * Holds a video's name behind a getter and a setter, with no other state.
 */
package com.android.tedcoder.wkvideoplayer.model;

public class Video {

    private String videoName;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
