/*
 * Starts the system crop activity at creation on the image passed as the "uri" extra, producing a
 * square 100×100 PNG. On return, it takes the crop from the returned data (type 0) or by reading
 * imageUri back (type 1), rounds it with ImageUtil, writes it to head_cache.png in the cache
 * directory, and uploads that file with the stored user id. Only when the server answers status 1
 * is head.png also written and the bitmap returned to the caller with RESULT_OK; every other path
 * finishes without setting a result. The static cachePath is set in onCreate, and both saving and
 * uploading depend on it.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.HttpUtil;
import com.zallelin.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实现头像裁剪、保存和上传
 *
 */
public class CutActivity extends Activity
{

    /**
     * 声明变量
     */
    private ProgressDialog dialog;
    private static final String TAG = "CutActivity";
    private Uri imageUri;//裁剪时传入的 uri
    /**
     * Only 0 and 1 choose an output mode in cropPhoto and onActivityResult; any other value sets
     * neither.
     */
    private Integer type; //由intent的extras传入，决定裁剪结果的返回方式
    private Bitmap bm; //裁剪后的bitmap对象
    /**
     * Static and set in onCreate before any save or upload; it has no trailing separator, so file
     * names passed in start with "/".
     */
    private static String cachePath = "";
    private final int IMAGE_CODE = 0;
    private final int CAPTURE_CODE = 1;
    private final int CUT_CODE = 2;
    private static final int RESULT_CODE = 0;
    /**
     * What codes read by the handler below; LOADING creates the dialog that SUCC and ERROR
     * dismiss.
     */
    private static final int SUCC = 1;//操作成功消息
    private static final int ERROR = 2;//操作失败消息
    private static final int LOADING = 3;//加载对话框
    private SharedPreferences sp;
    private String userId;
    /**
     * 通过uri读取Bitmap
     * @param uri
     * @return
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        // Returns null when the uri is null, the stream cannot be opened, or the content does not
        // decode as an image.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = uri == null ? null : getContentResolver().openInputStream(uri);
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    /**
     * 保存裁剪之后的图片到cachePath
     * @param bm 传入的Bitmap图片
     * @param fileName fileName参数要写上扩展名
     */
    private void savePicToView(Bitmap bm ,String fileName){
        //先创建缓存文件夹
        new File(cachePath).mkdirs();
        // For example, a cachePath of ".../cache" with "/head.png" gives ".../cache/head.png".
        String path = cachePath + fileName;
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            // Flushes and closes the stream in finally, so it is closed whenever it was opened,
            // even if writing failed.
            if (b != null) {
                try {
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 裁剪图片的意图
     */
    public void cropPhoto(){
        //裁剪图片，绘制intent
        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置裁剪类型
        intent.setDataAndType(imageUri,"image/*");
        // These extras are read by the system crop activity named in the intent action.
        intent.putExtra("crop", "true"); //开启裁剪

        //裁剪框的比例   1：1
        intent.putExtra("scale", true);
        // A 1:1 aspect, with outputX and outputY fixing the result at 100×100 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //裁剪后输出的图像的大小
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        //type==0 时裁剪结果以data返回，type==1 时写回imageUri
        if(type == 0)
            intent.putExtra("return-data", true);
        // In mode 1 the crop is written into imageUri, which onActivityResult then decodes back
        // into a bitmap.
        if(type == 1){
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            intent.putExtra("scaleUpIfNeeded", true);//黑边
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); //是否启动人脸识别
        // Request code 1 is the only case that onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // resultCode is not consulted; a null intent, as on cancel, simply finishes.
        switch (requestCode) {
            case 1:
                if(intent != null){
                    //type==0 时从data取图，type==1 时从imageUri读取
                    if(type == 0)
                        bm = intent.getParcelableExtra("data");
                    if(type == 1){
                        if(imageUri!=null){
                            bm = decodeUriAsBitmap(imageUri);
                        }else{
                            Log.e(TAG, "CROP_SMALL_PICTURE: data = " + intent);
                        }
                    }
                    // The rounded bitmap is saved as head_cache.png first because uploadPicture
                    // reads that file.
                    if(bm!=null){
                        bm = ImageUtil.toRoundBitmap(bm);
                        savePicToView(bm,"/head_cache.png");
                        if (uploadPicture())
                        {
                            //只是本地缓存图片
                            savePicToView(bm,"/head.png");
                            // The bitmap travels back to the caller as the "bm" extra alongside
                            // RESULT_OK.
                            Intent i = new Intent();
                            i.putExtra("bm", bm);
                            setResult(RESULT_OK, i);
                            finish();
                        }else
                        {
                            finish();
                        }
                    }else{
                        finish();
                    }
                }else {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_head);
        sp = getSharedPreferences("login", MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        // Uses the external cache directory when external storage is mounted, otherwise the
        // internal one.
        cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir().getPath(): getCacheDir().getPath();//获取缓存路径
        Intent intent = getIntent();
        imageUri = intent.getParcelableExtra("uri");
        type = (Integer) intent.getExtras().get("type");
        // Launched at once, so this activity's own layout appears only behind the crop screen.
        cropPhoto();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 上传图片到服务端
     */
    public boolean uploadPicture()
    {
        // Stays false unless the server's status is 1; any exception also leaves it false.
        boolean result = false;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        File file = new File(cachePath + "/head_cache.png");
        String res = null;

        try
        {
            // Multipart POST sending the file under field "cover" and the user id as a form field.
            res = HttpUtil.postRequestWithFile(IndividualUrlPath.UPLOAD_HEAD_URL, map, "cover", file);
            JSONObject jsonObject = new JSONObject(res);
            // A status that is not an Integer throws ClassCastException, which the catch below
            // reports as failure.
            if((Integer)jsonObject.get("status") == 1){
                result = true;
                Toast.makeText(getApplicationContext(), "头像修改成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "头像修改失败", Toast.LENGTH_SHORT).show();
                result = false;
            }
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "头像修改失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 处理回调
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // SUCC and ERROR dismiss the dialog that only LOADING creates, so one of them needs a
            // LOADING message before it.
            switch (msg.what)
            {
                case SUCC:
                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;

                case ERROR:
                    Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;

                case LOADING:
                    dialog = DialogUtil.queryProgrees(getApplicationContext());//显示加载对话框
                    break;

                default:
                    break;
            }
        }
    };

}
