/*
 * Loads one image off the UI thread and reports it to a Handler. doInBackground ignores the
 * arguments passed to execute and reads the URL given to the constructor instead. When that URL is
 * null or empty it returns a placeholder asset; otherwise it returns the decoded HTTP body.
 * onPostExecute then runs on the UI thread and sends a Message whose what code is 0 on failure, or
 * the constructor's type on success with the bitmap as obj.
 */
package com.pelnotro.eyeScope.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelnotro.eyeScope.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 类描述：位图处理类
 */
public class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

    private String url;
    private Handler handler;
    private Context context;
    /**
     * Copied into Message.what on success. Values outside 1 to 4 fall to the default branch, so
     * the message is sent without the bitmap attached.
     */
    private int type;   //加载成功时发送给handler的消息类型 1~4

    /**
     * @param context 上下文
     * @param url     图片下载路径
     * @param type    加载图片类型 1~4
     * @param handler 句柄
     */
    public BitmapLoadTask(Context context, String url, int type, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
        this.type = type;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {

            // A null or empty URL is not treated as an error: the bundled placeholder
            // img/notimg.jpg is decoded instead. The return inside try still passes through
            // finally, which closes the asset stream.
            if (url == null || ("").equals(url)) {
                inputStream = context.getResources().getAssets().open("img" + File.separator + "notimg.jpg");
                bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            }
            URL urls = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urls.openConnection();

            //设置访问路径所要的头信息
            conn.setRequestProperty("Referer", "http://portal.example");
            // Only status 200 is decoded. Any other status leaves bitmap null, which onPostExecute
            // reports as what 0.
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.getInstance().error(BitmapLoadTask.class,e.getMessage());
                }
            }
        }

        return bitmap;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        Message msg = handler.obtainMessage();
        if (bitmap != null) {
            // For example, type 3 with a decoded bitmap yields what 3 with obj set to that bitmap.
            switch (type) {
                case 1:
                    msg.what = 1;
                    msg.obj = bitmap;
                    break;
                case 2:
                    msg.what = 2;
                    msg.obj = bitmap;
                    break;
                case 3:
                    msg.what = 3;
                    msg.obj = bitmap;
                    break;
                case 4:
                    msg.what = 4;
                    msg.obj = bitmap;
                    break;
                default:
                    break;
            }

        } else {
            msg.what = 0;
        }

        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }
}
