/*
 * Weex module "qiniu" that uploads a local file to Qiniu storage. uploadImage creates the shared
 * upload manager on first use, reads token, key and path from its argument, and first re-encodes
 * PNG or JPG files in place as JPEG when not on a tablet. It reports progress to JS as status 2
 * through a callback that stays alive, and then gives a final status 1 with key and hash, or
 * status 700 on failure. The picType field is shared state: getPicTypeByUrl writes it and
 * uploadImage reads it straight after.
 */
package com.mironor.qiniu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@WeexModule(lazyLoad = true, name = "qiniu")
public class QiniuModule extends WXModule {

    /**
     * Static, so one upload manager serves every instance of this module; it is built on the first
     * upload.
     */
    static UploadManager mUploadManager;
    JSCallback mPickCallback;

    private int picType = 3;//图片类型   0：png  1：jpg  3：其他

    /**
     * Builds the manager for fixed zone0 with no custom DNS; the results of the zone pre-query are
     * ignored.
     */
    private static void onInitQiniu() {
        Configuration config = new Configuration.Builder()
                .zone(FixedZone.zone0)
                .dns(null)
                .build();
        mUploadManager = new UploadManager(config);
        config.zone.preQuery("", new Zone.QueryHandler() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i) {
            }
        });
    }

    @JSMethod(uiThread = true)
    public void uploadImage(JSONObject param, final JSCallback jsCallback) {
        //如果Manager没有被初始化
        if (mUploadManager == null) {
            onInitQiniu();
        }

        String token, key, path;
        try {
            token = param.getString("token");
            key = param.getString("key");
            path = param.getString("path");

            // Reset before each upload because getPicTypeByUrl changes picType only when it finds
            // a match, so a previous call's value would otherwise carry over.
            picType = 3;
            getPicTypeByUrl(path);
            if (picType == 0 || picType == 1) {
                // Overwrites the source file before uploading; an IOException here is caught below
                // and reported as a failed upload.
                compressImage(path, 500);
            }

        } catch (Exception e) {
            WXLogUtils.e("[WXQiNiuModule] alert param parse error ", e);
            // A bad parameter or a failed compression is reported to JS as a failed upload.
            jsCallback.invoke("{status: 700 ,message: '上传失败',data:{null}}");
            return;
        }

        mUploadManager.put(path, key, token, new QNUpCompletionHandler(new QNUpCompletionHandler.Callback() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                try {
                    if (response == null) {
                        Toast.makeText(mWXSDKInstance.getContext(), "文件上传失败！" + path, Toast.LENGTH_LONG).show();
                        jsCallback.invoke("{status: 700 ,message: '上传失败',data:{null}}");
                    } else {
                        // Slashes are replaced with '-', so a returned key "img/a.jpg" reaches JS
                        // as "img-a.jpg"; the same is done for the hash.
                        String iKey = response.getString("key").replace("/", "-");
                        String iHash = response.getString("hash").replace("/", "-");
                        JSONObject data = new JSONObject();
                        data.put("hash", iHash);
                        data.put("key", iKey);
                        JSONObject retObj = new JSONObject();
                        retObj.put("status", 1);
                        retObj.put("message", "上传成功");
                        retObj.put("data", data);
                        jsCallback.invoke(retObj);
                    }
                } catch (Exception e) {
                    // An exception while building the result is only printed, and JS receives no
                    // final callback in that case.
                    e.printStackTrace();
                }
            }
        }), new UploadOptions(null, null, true,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // A percent of 0.5 yields "{ 'status': 2, 'message': '上传中', 'data':0.5}",
                        // which fastjson parses despite the single quotes; invokeAndKeepAlive lets
                        // the same callback be called again later.
                        String back = "{ 'status': 2, 'message': '上传中', 'data':" + percent + "}";
                        JSONObject retObj = JSON.parseObject(back);
                        jsCallback.invokeAndKeepAlive(retObj);
                    }
                }, null));
    }



    /**
     * Only the part after the last "/" is checked, case-insensitively and with contains rather
     * than a suffix test: "/sdcard/A.JPG" gives 1, "x.png.bak" gives 0, and a null or empty path
     * leaves picType unchanged.
     */
    public void getPicTypeByUrl(String path) {
        if (path == null || path.equals("")) return;

        String[] arr = path.split("/");

        //最终图片名称
        String fileName = "";
        if(arr.length>0){
            fileName = arr[arr.length-1];
        }else{
            fileName = arr[0];
        }

        if (fileName.toLowerCase().contains(".png")) {
            picType = 0;
        } else if (fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg")) {
            picType = 1;
        }
    }

    /**
     * Encodes at JPEG quality 100, then lowers quality by 10 while the size in whole KB exceeds
     * maxSize, never going below 10. For example, 800 KB at 100, 600 at 90 and 450 at 80 writes
     * the quality-80 bytes. Tablets skip the step.
     */
    public void compressImage(String path, int maxSize) throws IOException {
        if(!this.isPad()){

            FileInputStream fis = new FileInputStream(path);

            Bitmap image = BitmapFactory.decodeStream(fis);
            fis.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int options = 100;

            image.compress(Bitmap.CompressFormat.JPEG, options, baos);

            while (baos.toByteArray().length / 1024 > maxSize && options > 10) {
                baos.reset();
                options -= 10;
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            // The JPEG bytes replace the original file at the same path, so a .png file ends up
            // holding JPEG data.
            FileOutputStream fos = new FileOutputStream(path);

            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        }
    }

    @JSMethod
    public  boolean isPad(){
        // Counts screen size classes large and above as a tablet; it is exposed to JS and also
        // used by compressImage.
        return (mWXSDKInstance.getContext().getResources().getConfiguration().screenLayout
                &android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >=android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
