// Stand-in for the graffiti drawing library's editor screen (not served): shows the image of the
// "key_graffiti_params" extra under its title, draws the user's strokes on it, and on save writes a
// new file and returns key_image_path, input_path and is_Modified. Back returns no data.
package cn.hzw.graffiti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraffitiActivity extends Activity {
    private GraffitiParams params;
    private Bitmap bitmap;
    private boolean modified;
    private final float[] last = new float[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra("key_graffiti_params");
        Bitmap source = BitmapFactory.decodeFile(params.mImagePath);
        if (source == null) {
            finish();
            return;
        }
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 50f + 1);
        paint.setStrokeCap(Paint.Cap.ROUND);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(params.title);
        Button save = new Button(this);
        save.setId(android.R.id.button1);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        LinearLayout bar = new LinearLayout(this);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(save);

        final ImageView image = new ImageView(this);
        image.setId(android.R.id.icon);
        image.setImageBitmap(bitmap);
        image.setOnTouchListener((v, event) -> {
            // Touch points map back to image pixels through the inverse of the fit-to-view matrix.
            Matrix inverse = new Matrix();
            image.getImageMatrix().invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                System.arraycopy(point, 0, last, 0, 2);
            }
            canvas.drawLine(last[0], last[1], point[0], point[1], paint);
            System.arraycopy(point, 0, last, 0, 2);
            modified = true;
            image.invalidate();
            return true;
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private void save() {
        File out = new File(getCacheDir(), "graffiti_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent data = new Intent();
        data.putExtra("key_image_path", out.getAbsolutePath());
        data.putExtra("input_path", params.mImagePath);
        data.putExtra("is_Modified", modified);
        setResult(RESULT_OK, data);
        finish();
    }
}
