/*
 * Shows a video title bar and hands taps on its back button to a host-supplied
 * MediaTitleControlImpl. Each constructor inflates the same video_title_controller layout into
 * this FrameLayout. The host must call setMediaTitleControlImpl before the back button can be
 * tapped, because onClick calls quit_out with no null check. It then calls initPlayedTitle to show
 * the Video's name.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.R;
import com.android.tedcoder.wkvideoplayer.model.Video;

public class MediaTitleController extends FrameLayout implements View.OnClickListener{



    /** 返回控制界面 */
    private ImageView go_back;
    /**
     * Holds the TextView looked up from the inflated layout; initPlayedTitle writes into it.
     */
    private TextView videoTitle;


    /**
     * Receives the quit request; it stays null until setMediaTitleControlImpl is called.
     */
    private MediaTitleControlImpl mediaTitleControlImpl;

    public MediaTitleController(Context context) {
        super(context);
        initView(context);
    }

    public MediaTitleController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaTitleController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * 视图渲染
     *
     * @param context 视图载体
     */
    private void initView(Context context) {
        // Attaching to this before the findViewById calls is required, because both lookups search
        // the children that were just inflated.
        View.inflate(context, R.layout.video_title_controller, this);
        go_back = findViewById(R.id.go_back);
        videoTitle = findViewById(R.id.video_title);
        // This view is itself the listener, so onClick below must filter by view id.
        go_back.setOnClickListener(this);
    }

    public interface MediaTitleControlImpl {
        /** 退出 */
        void quit_out();
    }

    public void setMediaTitleControlImpl(MediaTitleControlImpl mediaTitleControlImpl) {
        this.mediaTitleControlImpl = mediaTitleControlImpl;
    }

    /**
     * 初始化播放信息
     *
     * @param video Video
     */
    public void initPlayedTitle(Video video) {
        // The Video argument must not be null, since its name is read directly.
        videoTitle.setText(video.getVideoName());
    }

    @Override
    public void onClick(View v) {
        /** 返回 */
        if (v.getId() == R.id.go_back) {
            mediaTitleControlImpl.quit_out();
        }
    }
}
