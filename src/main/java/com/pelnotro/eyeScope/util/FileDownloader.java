/*
 * Downloads a URL with OkHttp and streams the body into a file named fileName under dirPath,
 * reporting through a DownloadListener. download only enqueues the request, so every listener call
 * runs on OkHttp's callback thread, not the caller's. One shared instance, created lazily by
 * getInstance, owns the single OkHttpClient used for all downloads.
 */
package com.pelnotro.eyeScope.util;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    private static FileDownloader instance;
    DecimalFormat decimalFormat = new DecimalFormat(".##");
    private final OkHttpClient httpClient = new OkHttpClient();

    public interface DownloadListener{
        void onSuccess();
        void onFailure();
        void onProgress(int pro);
    }

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(String url, final String dirPath, String fileName,final DownloadListener
            listener) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // The body is copied in 2048-byte chunks, with onProgress called after each chunk
                // is written.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                // 储存下载文件的目录
                String savePath = prepareLocalPath(dirPath, fileName);
                try {
                    if (!response.isSuccessful()) {
                        // Closing the body of a failed response releases its connection before
                        // onFailure is reported.
                        response.body().close();
                        listener.onFailure();
                        return;
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(savePath, fileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of contentLength: with total 10,000 and 2,048 bytes read,
                        // 2048.0 / 10000 * 100 = 20.48, truncated to 20. contentLength is -1 when
                        // the server gives no length, and the value is then negative.
                        int progress = (int) (sum * 1.0 / total * 100);
                        // 下载中
                        Logger.getInstance().error(FileDownloader.class,"pro----"+progress);
                        listener.onProgress(progress);
                    }
                    // The finally block closes the same streams again, covering paths that leave
                    // the loop through an exception.
                    fos.flush();
                    fos.close();
                    is.close();
                    listener.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached if a listener callback throws, so a listener can get onFailure
                    // after onProgress.
                    listener.onFailure();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建下载目录，返回其绝对路径
     */
    private String prepareLocalPath(final String saveDir, final String fileName) throws IOException {
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists; createNewFile then also returns
        // false because the path exists, so an existing directory is reused.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }

        return downloadFile.getAbsolutePath();
    }

    /**
     * @param url
     * @return 从下载连接中解析出文件名
     */
    @NonNull
    private String getFileName(String url) {
        // Keeps the text after the last slash; with no slash lastIndexOf gives -1, so the whole
        // URL is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }


}
