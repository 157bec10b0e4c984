/*
 * Downloads one file into the app cache directory, trying each URL of a JSON array in turn on a
 * pool thread. startDownload checks each URL's last path segment against the file name and reads
 * Content-Length into mTotal on a separate connection. It then calls goDownload, which writes a
 * temporary '.file' copy, resumes from that copy's length, reports progress through
 * DownloadListen, and renames and MD5-checks the file at the end. An exception moves on to the
 * next URL while the network is up and URLs remain; otherwise it goes to the listener's error.
 * close sets a volatile flag that the read loop polls.
 */
package download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import util.MD5Util;
import util.Util;

public class DownloadManager {
    private Context mContext;
    private JSONArray mUrl;
    private String mFileName;
    private DownloadListen mCallback;
    /**
     * Set by close from another thread and read in the download loop; volatile so the pool thread
     * sees the change.
     */
    private volatile Boolean mIsCancel;
    private String TAG = "DownloadManager";

    /**
     * Index into mUrl of the URL being tried; it is set to the array length to stop the loop after
     * an attempt returns normally.
     */
    private int mUrlIndex = 0;
    /**
     * Expected byte count from Content-Length, which is -1 when the server gives none.
     */
    private long mTotal = 0;
    private long mCurr = 0;

    /**
     * Minimum milliseconds between timed progress events.
     */
    private int PROGRESS_TIME = 500;
    /**
     * Suffix of the partial file, which is renamed to mFileName only after a complete stream.
     */
    private String LOADING_FILE_NAME = ".file";

    private int BUFFER_SIZE = 1024;

    public DownloadManager(Context context, JSONArray url, String fileName, DownloadListen callback) {
        mContext = context;
        mUrl = url;
        mFileName = fileName;
        mCallback = callback;
        mIsCancel = false;
    }

    private void goDownload(String urlPath, String md5) throws Exception {

        /* 存储文件夹可能的路径 */
        File dir = Util.getCacheDirectory(mContext);
        File file = new File(dir, mFileName + LOADING_FILE_NAME);
        File finalFile = new File(dir, mFileName);
        // A final file that already matches md5 completes without any network request; any other
        // final file is deleted before downloading.
        if (finalFile.exists() && MD5Util.checkFile(finalFile, md5)) {
            mCallback.onComplete(finalFile);
            return;
        } else {
            finalFile.delete();
        }

        // Resume from the bytes already on disk, e.g. a 4096 byte partial file gives a Range
        // header starting at 4096 and appends a 206; a 200 is the whole file and starts it again.
        if (file.exists())
            mCurr = file.length();

        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        long begin;
        try {
            conn = (HttpURLConnection) new URL(urlPath).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Connection", "Keep-Alive");// 设置httpheader
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

            // A Range header is sent only when a partial file is on disk; with mCurr at 0 a plain
            // GET fetches the whole file.
            if (mCurr != 0) {
                conn.setRequestProperty("Range", "bytes=" + mCurr + "-" + mTotal);
            }

            if (HttpURLConnection.HTTP_OK == conn.getResponseCode() || HttpURLConnection.HTTP_PARTIAL == conn.getResponseCode()) {
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode())
                    mCurr = 0;
                fos = new FileOutputStream(file, HttpURLConnection.HTTP_PARTIAL == conn.getResponseCode());
                is = conn.getInputStream();
            } else {
                // Any other status becomes an exception whose message is the code, so
                // startDownload tries the next URL.
                throw new Exception(conn.getResponseCode() + "");
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            begin = System.currentTimeMillis();
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                mCurr += len;

                // Emits progress as soon as the last expected byte arrives, without waiting for
                // the timer.
                if (mCallback != null && mCurr == mTotal)
                    mCallback.onloading(mTotal, mCurr);

                // At most one timed progress event per PROGRESS_TIME window; the window restarts
                // after each event.
                if (System.currentTimeMillis() - begin > PROGRESS_TIME) {
                    mCallback.onloading(mTotal, mCurr);
                    begin = System.currentTimeMillis();
                }

                // On cancel the last progress and a cancel event are sent, and the partial file is
                // kept on disk.
                if (mIsCancel) {
                    mCallback.onloading(mTotal, mCurr);
                    mCallback.cancel(file);
                    break;
                }
            }

            // Rename and MD5 check happen when the received count equals the expected total, or the
            // stream ends with no total given; a short stream fails so that the next URL resumes it.
            if (mCurr == mTotal || (mTotal == -1 && !mIsCancel)) {
                // A failed rename or checksum deletes the final file and reports the error
                // directly without throwing, so no other URL is tried.
                if (file.renameTo(finalFile) && MD5Util.checkFile(finalFile, md5)) {
                    mCallback.onComplete(finalFile);
                } else {
                    finalFile.delete();
                    mCallback.error(new Exception("下载失败"));
                }
            } else if (!mIsCancel) {
                throw new Exception("下载失败");
            }
        } finally {
            // Stream and connection are closed even when an exception propagates to startDownload.
            if (is != null)
                is.close();
            if (fos != null)
                fos.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * With no listener nothing starts; the work runs as a task on ThreadManager's pool, so
     * callbacks arrive on that pool thread.
     */
    public void startDownload(final String md5) {
        if (mCallback == null)
            return;

        mUrlIndex = 0;
        ThreadManager.getThreadPool().execute(new Runnable() {
            // Read when the task object is created, so the URL count is fixed for this run.
            private int MAX_LEN = mUrl.length();

            @Override
            public void run() {
                if (!Util.isNetworkConnected(mContext)) {
                    mCallback.error(new Exception("无网络"));
                    return;
                }
                // Between attempts the loop also stops once the network is gone; leaving this way
                // calls no listener method.
                while (Util.isNetworkConnected(mContext) && mUrlIndex < MAX_LEN) {
                    try {
                        String apkName = (String) mUrl.get(mUrlIndex);
                        // Keeps the text after the last slash, e.g. 'a/b/app.apk' gives 'app.apk',
                        // which must equal mFileName or this URL is skipped.
                        apkName = apkName.substring(apkName.lastIndexOf("/") + 1, apkName.length());
                        if (apkName != null && !apkName.equals(mFileName)) {
                            throw new Exception("下载对象与文件名字不一致");
                        }

                        // This connection serves only to read Content-Length into mTotal;
                        // goDownload opens its own.
                        HttpURLConnection conn = (HttpURLConnection) new URL((String) mUrl.get(mUrlIndex)).openConnection();
                        mTotal = conn.getContentLength();
                        if (conn != null) {
                            conn.disconnect();
                        }

                        goDownload((String) mUrl.get(mUrlIndex), md5);
                        // Any normal return, whether a completion or a reported failure, ends the
                        // loop.
                        mUrlIndex = MAX_LEN;
                    } catch (Exception e) {
                        // A thrown exception moves on to the next URL.
                        mUrlIndex++;

                        if (Util.isNetworkConnected(mContext) && mUrlIndex < MAX_LEN) {
                            continue;
                        }

                        // Reaches the listener only after the last URL fails or when the network
                        // is gone.
                        mCallback.error(e);
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Only sets the flag; the read loop sees it after its current read returns.
     */
    public void close() {
        mIsCancel = true;
    }
}
