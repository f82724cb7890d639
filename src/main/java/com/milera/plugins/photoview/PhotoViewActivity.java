/*
 * Shows one image full-screen with pinch-zoom, loading it from an http(s) URL or a local file path
 * read from the launching intent's "path" extra. The "title" and "showDelete" extras set the
 * header text and whether a delete button is shown. The image is decoded off the UI thread and
 * shown when done, with a failure hint if decoding returned nothing. The back button, back key and
 * delete button each finish the activity with a result code that the caller reads. Views are found
 * by resource name at runtime through getId rather than through generated R constants.
 */
package com.milera.plugins.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity {

    /**
     * Adds zoom and pan to mImageView; it must be told through update() whenever the image
     * changes.
     */
    PhotoViewAttacher mAttacher;
    ImageView mImageView;
    /**
     * Loading indicator, hidden once the background decode finishes whether it succeeded or not.
     */
    View mLoading;

    /**
     * Equals 1, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0) and the caller can tell
     * a delete from a plain close.
     */
    public static final int RESULT_DELETE=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be called before setContentView; requesting a window feature after content is set
        // raises an error.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getId(this,"layout","activity_photo_view"));

        mImageView = findViewById(getId(this,"id","iv_photo"));
        mAttacher = new PhotoViewAttacher(mImageView);
        final Intent intent = this.getIntent();
        String path=intent.getStringExtra("path");
        String title=intent.getStringExtra("title");
        if(title==null || title.length()==0){
            title="预览";
        }
        // An empty string stands in for null so the startsWith and indexOf calls in the loaders do
        // not throw; an empty path then just fails to decode.
        if(path==null){
            path="";
        }
        if(intent.getBooleanExtra("showDelete",false)){
            findViewById(getId(this,"id","photo_delete")).setVisibility(View.VISIBLE);

        }
        // mLoading is assigned only after this call, which works because onPostExecute is posted
        // to the UI thread and cannot run until onCreate returns.
        loadImage(path);
        TextView tv_photo_title = findViewById(getId(this,"id","photo_title"));
        tv_photo_title.setText(title);

        mLoading = findViewById(getId(this,"id","photo_loading"));

            findViewById(getId(this,"id","photo_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_CANCELED);
                    finish();
                }

            });


            // The listener is attached even when the button stays hidden; it is reachable only
            // when "showDelete" was true.
            findViewById(getId(this,"id","photo_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_DELETE);
                    finish();
                }

            });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The scheme picks the loader: "http:" or "https:" goes to the network, anything else is
     * treated as a file path.
     */
    private void loadImage(String path){
        new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... path) {
                if(path[0].startsWith("http:") || path[0].startsWith("https:")) {
                    return getHttpBitmap(path[0]);
                }
                return getLoacalBitmap(path[0]);
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                super.onPostExecute(b);

                mLoading.setVisibility(View.INVISIBLE);
                // A null bitmap means the decode or download failed, so the hint is shown in place
                // of the image.
                if(b==null){
                    TextView hint=findViewById(getId(PhotoViewActivity.this,"id","photo_hint"));
                    hint.setText("加载失败");
                    hint.setVisibility(View.VISIBLE);
                }
                // Passing null here leaves the view with no image, so a failed load shows only the
                // hint.
                mImageView.setImageBitmap(b);
                mAttacher.update();
            }
        }.execute(path);

    }
    public static Bitmap getLoacalBitmap(String path) {

        if(path.indexOf("://")>0){
            path=path.substring(path.indexOf("://")+3);
        }

        BitmapFactory.Options opt=new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inJustDecodeBounds=false;
        // Example: 4000x3000 gives min(2,1)=1; 3000x1000 gives 0, so the long side decides
        // 3000/1536=1. Images under 1536 on both sides end at 0, which BitmapFactory treats the
        // same as 1.
        opt.inSampleSize = Math.min(opt.outWidth / 1536, opt.outHeight / 1536);
        if(opt.inSampleSize==0){
            // one side under 1536: sample by the long side
            opt.inSampleSize = Math.max(opt.outWidth, opt.outHeight) / 1536;
        }

        return BitmapFactory.decodeFile(path,opt);

    }

    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL pictureUrl = new URL(url);
            // 获得连接
            conn = (HttpURLConnection)pictureUrl.openConnection();
            // Only the connect timeout is set, to 6000 ms.
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            InputStream in = conn.getInputStream();//获得图片的数据流
            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            // The whole body is buffered because the stream cannot be rewound and the bytes are
            // decoded twice, first for bounds and then for pixels.
            byte[] data=readStream(in);

            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            opt.inJustDecodeBounds=false;
            opt.inSampleSize = Math.min(opt.outWidth / 1536, opt.outHeight / 1536);
            if(opt.inSampleSize==0){
                // one side under 1536: sample by the long side
                opt.inSampleSize = Math.max(opt.outWidth, opt.outHeight) / 1536;
            }

            bitmap=BitmapFactory.decodeByteArray(data, 0, data.length, opt);

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams;
     * throws on any read error.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream bops=new ByteArrayOutputStream();
        byte[] data=new byte[1024];
        int len=0;
        while((len=inStream.read(data))!=-1){
            bops.write(data,0,len);
        }
        bops.close();
        inStream.close();
        return bops.toByteArray();
    }
    /**
     * Looks a resource up by its name and type in the app's own package; getIdentifier returns 0
     * when no such resource exists.
     */
    public static int getId(Context context,String idType,String key){
        return  context.getResources().getIdentifier(key, idType, context.getPackageName());

    }
}
