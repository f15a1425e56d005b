/*
 * Shows the result of a code scan: the button opens CaptureActivity for a result, and
 * onActivityResult reads its "result" string and picks a panel by exact match against four fixed
 * codes. The image panel is filled either with bitmaps decoded from the "else" asset folder or
 * with images that Volley loads over the network, the text panel gets a fixed explanation, and the
 * last code opens VideoActivity instead. onCreate must run first, because it binds the views and
 * builds the ImageLoader that the network branch uses.
 */
package com.zallelin.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Course.CourseBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描页面
 */
public class ScanCodeActivity extends Activity {

    /**
     * Built in onCreate from mQueue and a CourseBitmapCache; only the network-image branch of
     * onActivityResult uses it.
     */
    private ImageLoader mImageLoader;//图片加载
    private RequestQueue mQueue;//队列
    /**
     * The image and text panels are toggled against each other, so at most one is visible after a
     * matched scan.
     */
    private LinearLayout ll_result_image;
    private LinearLayout ll_result_image_sub;
    private LinearLayout ll_result_text;
    private Button scanning;
    private TextView tv_result_image;
    private TextView tv_result_text;

    /**
     * 点击监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the scan button is handled; clicks from any other view fall through to default
            // and do nothing.
            switch (view.getId()) {
                case R.id.btn_scanning:    //开始扫描
                    scanning();
                    break;

                default:
                    break;
            }

        }
    };

    /**开始扫描
     */
    private void scanning() {
        Intent intent = new Intent(ScanCodeActivity.this, CaptureActivity.class);
        // Request code 0 is not checked on return; onActivityResult looks only at resultCode.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans skip every branch, so the panels keep whatever the previous
        // scan showed.
        if (resultCode == RESULT_OK) {    //扫描成功之后的数据操作
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // Matching is exact string equality; a code that matches none of the four branches
            // leaves the screen unchanged.
            if ("12345670".equals(scanResult)) {

                // Cleared first so that repeated scans replace the images instead of appending to
                // them.
                ll_result_image_sub.removeAllViews();
                ll_result_text.setVisibility(View.GONE);
                ll_result_image.setVisibility(View.VISIBLE);
                tv_result_image.setText(scanResult);
                AssetManager mAssetManager = getAssets();//得到AssetManager
                try {
                    // Only the entry count is used: names are rebuilt by index, so three entries
                    // open else_1.jpg, else_2.jpg and else_3.jpg.
                    String[] list = mAssetManager.list("else");//得到Assets中else文件下的所有图片
                    for (int i = 0; i < list.length; i++) {
                        InputStream is = getAssets().open("else/else_" + (i+1) + ".jpg");//通过该图片构造一个InputStream
                        Bitmap bitmap = BitmapFactory.decodeStream(is);//构造Bitmap对象
                        // The stream is closed once decodeStream has built the bitmap.
                        is.close();

                        ImageView iv = new ImageView(ScanCodeActivity.this);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        iv.setPadding(10, 10, 10, 10);
                        iv.setLayoutParams(params);
                        iv.setImageBitmap(bitmap);
                        ll_result_image_sub.addView(iv);
                    }
                    Log.d("list--else", list[0]);
                } catch (IOException e) {
                    // An IOException ends the loop early; ImageViews added before it stay in the
                    // panel.
                    e.printStackTrace();
                }
            } else if ("22334248".equals(scanResult)) {
                // The image container is not cleared here; it is only hidden.
                ll_result_text.setVisibility(View.VISIBLE);
                ll_result_image.setVisibility(View.GONE);
                tv_result_text.setText(String.valueOf(scanResult) + "-----解释如下：Android是一种基于Linux的自由及开放源代码的操作系统，主要使用于移动设备，如智能手机和平板电脑，由Google公司和开放手机联盟领导及开发。");
            } else if ("12345679".equals(scanResult)) {
                // The same clearing as the asset branch, so the six network images replace any
                // earlier ones.
                ll_result_image_sub.removeAllViews();
                ll_result_text.setVisibility(View.GONE);
                ll_result_image.setVisibility(View.VISIBLE);
                tv_result_image.setText(scanResult);
                List<String> list = new ArrayList<String>();
                list.add("http://www.courses.example/images/z06.png");
                list.add("http://www.publisher.example/images/01.jpg");
                list.add("http://www.publisher.example/images/02.jpg");
                list.add("http://www.publisher.example/images/03.jpg");
                list.add("http://www.publisher.example/images/04.jpg");
                list.add("http://www.publisher.example/images/05.jpg");
                for (int i = 0; i < list.size(); i++) {
                    ImageView iv = new ImageView(ScanCodeActivity.this);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    iv.setLayoutParams(params);
                    iv.setPadding(10, 10, 10, 10);
                    // The same drawable is shown both while loading and on error.
                    ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(iv, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);//添加图片等待时的默认图和加载失败时的默认图
                    // The request is asynchronous: the ImageView is added straight away and the
                    // listener sets the bitmap when the request through mQueue completes or is
                    // served from the cache.
                    mImageLoader.get(list.get(i), mImageListener);//获取图片
                    ll_result_image_sub.addView(iv);
                }
            } else if ("12345672".equals(scanResult)) {
                // Both panels are hidden before the video screen opens, so returning shows neither
                // one.
                ll_result_text.setVisibility(View.GONE);
                ll_result_image.setVisibility(View.GONE);
                //跳转到视频页面
                startActivity(new Intent(this, VideoActivity.class));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scancode_main);
        // The queue comes from SingleRequestQueue rather than being created per activity.
        mQueue = SingleRequestQueue.getRequestQueue(this);   //队列
        mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());       //加载图片
        ll_result_image = (LinearLayout) findViewById(R.id.ll_result_image);
        ll_result_image_sub = (LinearLayout) findViewById(R.id.ll_result_image_sub);
        ll_result_text = (LinearLayout) findViewById(R.id.ll_result_text);
        scanning = (Button) findViewById(R.id.btn_scanning);   //开始扫描
        scanning.setOnClickListener(listener);
        tv_result_image = (TextView) findViewById(R.id.tv_result_image);
        tv_result_text = (TextView) findViewById(R.id.tv_result_text);
    }


}
