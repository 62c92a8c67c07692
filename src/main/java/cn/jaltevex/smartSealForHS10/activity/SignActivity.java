/*
 * Collects a handwritten signature and returns the saved file path to the caller as the "signPath"
 * extra with RESULT_OK. Commit saves the LinePathView drawing as a JPEG under external storage,
 * but only when the view reports it was touched; clear resets the view's colors, pen width and
 * strokes. saveSign and createFile are a second route that writes a held Bitmap to the storage
 * root and finishes the same way, and onDestroy recycles that Bitmap.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.LinePathView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignActivity extends BaseActivity {

    private LinePathView mPathView;
    private Bitmap mSignBitmap;
    private String signPath;
    private TextView commit,clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        initView();
    }

    public void initView(){
        mPathView = (LinePathView) findViewById(R.id.signView);
        commit=(TextView)findViewById(R.id.tv_commit);
        clear=(TextView)findViewById(R.id.tv_clear);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing was drawn, a toast is shown and the screen stays open with no result.
                if(mPathView.getTouched()){
                    try {
                        String path=Environment.getExternalStorageDirectory().getPath()+"/com.jaltevex.seal.phone/Sign/";
                        File file =new File(path);
                        // mkdirs builds the whole nested folder so the save can write into it.
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        // The path returned by save, not the one built here, is what the caller
                        // receives.
                        path = mPathView.save(path+"sign.jpg", true, 10);
                        setResult(Activity.RESULT_OK, new Intent().putExtra("signPath", path));
                        finish();
                    }catch (IOException e){
                        e.printStackTrace();
                        ShowToast.shortTime("签名保存失败");
                    }
                }else {
                    ShowToast.shortTime("您没有签名");
                }

            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background, width 20 and pen color are reset before erasing, so each new
                // signature starts from the same settings.
                mPathView.setBackColor(Color.WHITE);
                mPathView.setPaintWidth(20);
                mPathView.setPenColor(Color.BLACK);
                mPathView.clear();
            }
        });
    }

    public void saveSign(Bitmap bitmap) {
        mSignBitmap = bitmap;
        signPath = createFile();
        // createFile returns null on any IOException, and then no result is set.
        if (signPath == null) {
            ShowToast.shortTime("签名保存失败");
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("signPath", signPath));
        finish();
    }

    private String createFile() {
        String path = null;
        ByteArrayOutputStream baos = null;
        try {
            String rootPath = Environment.getExternalStorageDirectory().getPath()+"/";
            path = rootPath + "sign.jpg";
            File imageFile = new File(path);
            // Any earlier sign.jpg is deleted first, so the file holds only this bitmap.
            if (imageFile.exists()) {
                imageFile.delete();
            }

            baos = new ByteArrayOutputStream();
            // The bitmap is compressed to JPEG at quality 90 in memory and then written in one
            // call; try-with-resources closes the file stream.
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] photoBytes = baos.toByteArray();
            if (photoBytes != null) {
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    out.write(photoBytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled only if saveSign stored a bitmap.
        if (mSignBitmap != null) {
            mSignBitmap.recycle();
        }
    }
}
