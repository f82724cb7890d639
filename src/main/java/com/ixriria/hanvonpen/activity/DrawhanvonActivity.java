/*
 * Hosts a handwriting canvas (StrokeView) where the user draws in pen or eraser mode and, on save,
 * hands the picture back to the caller as a file path. onCreate reads the minimum output size from
 * the launching intent and routes every toolbar view to onClick, which dispatches on view id. Pen
 * and eraser keep separate sizes; the mode field decides which one the size buttons change, and
 * the same setPenSize call applies either to the canvas. Saving goes through ImageUtil.saveBitmap,
 * which trims, pads and writes a PNG, and the activity returns the resulting path as the
 * "imgaddress" result extra.
 */
package com.ixriria.hanvonpen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hw.hanvonpentech.StrokeView;
import com.ixriria.hanvonpen.R;
import com.ixriria.hanvonpen.activity.util.ImageUtil;
import com.ixriria.hanvonpen.activity.util.StatusBarUtil;

public class DrawhanvonActivity extends Activity implements View.OnClickListener {
    private StrokeView sv;
    private RelativeLayout iv_clear;
    private TextView tv_pen;
    private Button iv_sizelar;
    private Button iv_sizesm;
    private RelativeLayout iv_pen;
    private RelativeLayout iv_eraser;
    private RelativeLayout iv_save;
    private RelativeLayout iv_close;
    private Button iv_last;
    /**
     * Smallest output width and height in pixels, which ImageUtil pads the trimmed drawing up to;
     * onCreate overwrites them from the MIN_WIDTH and MIN_HEIGHT extras, falling back to 100.
     */
    private int minheight = 100;
    private int minwidth = 100;
    public static final String ORIENTATION = "ORIENTATION";
    public static final String MIN_HEIGHT = "MIN_HEIGHT";
    public static final String MIN_WIDTH = "MIN_WIDTH";

    /**
     * Pen and eraser sizes are stored apart so that switching modes restores each one's last
     * value; both stop at 1 on the way down and have no upper cap.
     */
    private int pensize = 10;
    private int erasersize = 60;
    private int FLAG_ERA = 201;
    private int FLAG_PEN = 202;
    /**
     * The canvas starts in pen mode; FLAG_ERA and FLAG_PEN only need to differ from each other.
     */
    private int mode = FLAG_PEN;
    private String defaultcolor = "#000000";
    int tyle = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setColor(DrawhanvonActivity.this, Color.parseColor("#7BAA1E"),0);
        setContentView(R.layout.activity_drawhanvon);
        minheight = getIntent().getIntExtra(MIN_HEIGHT, 100);
        minwidth = getIntent().getIntExtra(MIN_WIDTH, 100);
        sv = findViewById(R.id.sv);
        tv_pen = findViewById(R.id.tv_pen);
        iv_sizelar = findViewById(R.id.iv_sizelar);
        iv_pen = findViewById(R.id.iv_pen);
        iv_eraser = findViewById(R.id.iv_eraser);
        iv_clear = findViewById(R.id.iv_clear);
        iv_save = findViewById(R.id.iv_save);
        iv_last = findViewById(R.id.iv_last);
        iv_close = findViewById(R.id.iv_close);
        iv_sizesm = findViewById(R.id.iv_sizesm);
        iv_sizelar.setOnClickListener(this);
        iv_eraser.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_pen.setOnClickListener(this);
        iv_last.setOnClickListener(this);
        iv_sizesm.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        sv.setPenColor(Color.parseColor(defaultcolor));
        // The background's RGB channels are pure white, the colour ImageUtil.useGetPixels treats
        // as blank when trimming.
        sv.setCanvasBackground(Color.parseColor("#88ffffff"));
        sv.setPenSize(pensize);
        tv_pen.setText("画笔大小：" + pensize);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.iv_sizelar) {
            if (mode == FLAG_ERA) {
                erasersize++;
                sv.setPenSize(erasersize);
                tv_pen.setText("橡皮擦大小：" + erasersize);
            } else {
                pensize++;
                sv.setPenSize(pensize);
                tv_pen.setText("画笔大小：" + pensize);
            }
        } else if (id == R.id.iv_eraser) {
            // Eraser mode puts the eraser size on the canvas and swaps the toolbar buttons, so
            // only the opposite mode is offered.
            mode = FLAG_ERA;
            sv.setPenSize(erasersize);
            sv.setEraser(true);
            iv_pen.setVisibility(View.VISIBLE);
            iv_eraser.setVisibility(View.GONE);
        } else if (id == R.id.iv_clear) {
            sv.clear();
        } else if (id == R.id.iv_save) {
            // On any exception saveBitmap returns an empty string; the activity then closes
            // without setting a result, so the caller gets the default cancelled result instead of
            // a path.
            Bitmap bitmap = sv.copyBitmap(true);
            String imgaddress = ImageUtil.saveBitmap(DrawhanvonActivity.this, bitmap, minwidth, minheight);
            if (TextUtils.isEmpty(imgaddress)) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("imgaddress", imgaddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.iv_pen) {
            // Back to pen mode, restoring the pen size that was in use before the eraser was
            // chosen.
            mode = FLAG_PEN;
            sv.setPenSize(pensize);
            sv.setEraser(false);
            iv_pen.setVisibility(View.GONE);
            iv_eraser.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_sizesm) {
            if (mode == FLAG_ERA) {
                // At the floor of 1 a press only shows a toast and leaves the size unchanged.
                if (erasersize <= 1) {
                    showToast("已经调到最小");
                } else {
                    erasersize--;
                    sv.setPenSize(erasersize);
                    tv_pen.setText("橡皮大小：" + erasersize);
                }
            } else {
                if (pensize <= 1) {
                    showToast("已经调到最小");
                } else {
                    pensize--;
                    sv.setPenSize(pensize);
                    tv_pen.setText("画笔大小：" + pensize);
                }
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Any call to finish, from save, close or otherwise, plays the slide-out animation, the
        // counterpart of the bottom_in entry set by UpAnimationUtil.
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
