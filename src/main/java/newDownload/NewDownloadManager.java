/*
 * Downloads one file from a list of mirror URLs on a pool thread, then reports progress and
 * results through NewDownloadListen. startDownload walks the mirrors in order. For each one it
 * reads the content length into mTotal and then calls goDownload. goDownload resumes from a temp
 * file, streams into it, renames it and checks it against an MD5 code. The worker thread shares
 * mCurr, mTotal, mUrlIndex and mIsCancel. close() is the only way another thread stops a running
 * download. Call the constructor first, then startDownload, then close if the download should
 * stop.
 */
package newDownload;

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

public class NewDownloadManager {



    private String TAG = "NewDownloadManager";

    private Context mContext;

    private JSONArray mUrl;

    private String mFileName; // 最终文件名

    /**
     * Index of the mirror being tried; startDownload sets it to the list length once a mirror
     * succeeds, which ends its loop.
     */
    private int mUrlIndex = 0;

    /**
     * Length reported by the server's Content-Length for the current mirror; it is -1 when the
     * server gives none.
     */
    private long mTotal = 0;

    /**
     * Bytes written so far, counting the part already stored in the temp file, so progress and the
     * completion check include resumed data.
     */
    private long mCurr = 0; // 当前进度

    private int PROGRESS_TIME = 500; // 进度通知间隔(毫秒)

    /**
     * Suffix of the temp file; it stays in the cache folder between attempts so a later run can
     * resume it.
     */
    private String LOADING_FILE_NAME = ".file";

    private NewDownloadListen mCallback;

    private int BUFFER_SIZE = 1024;

    /**
     * Volatile so the download thread sees close() called from another thread.
     */
    private volatile Boolean mIsCancel; // 用于取消下载



    public NewDownloadManager(Context context,JSONArray urls,String fileName,NewDownloadListen callback){
        mContext = context;
        mUrl = urls;
        mFileName = fileName;
        mCallback = callback;
        mIsCancel = false;
    }

    // url下载文件，filemd5唯一码
    private void goDownload(String url,String MD5Code,String name) throws Exception{

        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        File loadingFile;
        File finalFile;
        try {
            File storeFolder = Util.getCacheDirectory(mContext);

            loadingFile = new File(storeFolder,mFileName + LOADING_FILE_NAME);
            finalFile = new File(storeFolder,mFileName);

            // A finished file that passes the MD5 check is reported complete without any network
            // request; a stale or corrupt one is deleted first.
            if (finalFile.exists() ){
                if (MD5Util.checkFile(finalFile,MD5Code)){
                    mCallback.onComplete(finalFile,name);
                    return;
                }else {
                    finalFile.delete();
                }
            }
            //如果已经下载了，获取已经下载的文件长度
            if(loadingFile.exists()) {

                // Resume point, e.g. a 300-byte temp file gives mCurr 300 and a header of
                // "bytes=300-" plus mTotal.
                mCurr = loadingFile.length();
            }


            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if(mCurr!= 0) {

                //断点续传：header中RANGE指定下载范围
                conn.setRequestProperty("Range", "bytes=" + mCurr + "-" + mTotal);
            }

            int responseCode = conn.getResponseCode();

            if(HttpURLConnection.HTTP_OK != responseCode && HttpURLConnection.HTTP_PARTIAL !=conn.getResponseCode()) {

                throw new Exception(""+ conn.getResponseCode());

            }

            // A 206 is appended after the bytes already stored; a 200 is the whole file, so the temp
            // file starts again.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                mCurr = 0;
            }
            // Appends only when the server answered 206; on 200 the temp file is truncated and
            // written again from the start.
            out = new FileOutputStream(loadingFile, HttpURLConnection.HTTP_PARTIAL == responseCode);

            in = conn.getInputStream();
            // 文件下载
            byte[] b = new byte[BUFFER_SIZE];
            int len;
            long end = System.currentTimeMillis(); // 记录当前时间
            while ((len = in.read(b)) != -1) {

                // 写入文件
                out.write(b,0,len);

                mCurr += len;
                // Sends a final progress event when the last byte arrives, because the timed
                // update below may not fire on the last chunk.
                if(null != mCallback && mCurr == mTotal) {

                    mCallback.onloading(mTotal, mCurr,name);
                }

                // 实时通知
                if(System.currentTimeMillis() - end > PROGRESS_TIME) {
                    mCallback.onloading(mTotal, mCurr,name);
                    end = System.currentTimeMillis();
                }
                // Cancellation is checked after every chunk, so close() takes effect within one
                // buffer read; the partial temp file is kept.
                if (mIsCancel) {
                    mCallback.onloading(mTotal, mCurr,name);
                    mCallback.cancel(loadingFile,name);
                    break;
                }

            }

            // A download whose byte count matches the total, or that ends with no total given, is
            // renamed and checked; a cancelled one is left as a temp file, and a short one fails so
            // that the next mirror resumes it.
            if(mCurr == mTotal || (mTotal == -1 && !mIsCancel)) {

                // 重命名文件
                //判断是否验证完成
                if(loadingFile.renameTo(finalFile)){
                    if (MD5Util.checkFile(finalFile,MD5Code)){
                        // 通知成功
                        mCallback.onComplete(finalFile,name);
                    }else {
                        finalFile.delete();
                        mCallback.error(new Exception("下载失败"),name);
                    }
                }else {
                    finalFile.delete();
                    mCallback.error(new Exception("下载失败"),name);
                }

            } else if (!mIsCancel) {
                // Throwing here lets startDownload move on to the next mirror, which resumes from
                // the same temp file.
                throw new Exception("下载失败");
            }


        }catch (Exception e) {

            // Rethrown so the mirror loop in startDownload decides whether to retry; finally still
            // closes the streams and the connection.
            throw e;

        } finally {

            if(null != in) {
                in.close();
            }
            if(null != out) {
                out.close();
            }
            if(null != conn) {
                conn.disconnect();
            }

        }
    }

    // 获取总长度
    public static Long getTotalLength(JSONArray urls,String name) {
        // Returns the first nonzero content length among the mirrors, including -1 when a server
        // gives none. A mirror whose file name differs, or whose request throws, is skipped. The
        // result stays 0 when no mirror reports a length.
        long total = 0L;
        int length = urls.length();
        for (int i=0;i<length;i++) {
            try {
                String url_final = (String) urls.get(i);
                String fileName = url_final.substring(url_final.lastIndexOf("/") + 1, url_final.length());
                if(fileName !=null && !fileName.equals(name)) {
                    throw new Exception("下载对象与文件名字不一致");
                }

                HttpURLConnection conn = (HttpURLConnection) new URL((String)urls.get(i)).openConnection();
                total = conn.getContentLength();
                conn.disconnect();
                if (0l == total) {
                    continue;
                }
                return total;
            }catch (Exception er){
                if(i+1 < length) {
                    continue;
                }
                Log.e("NewDownloadManager",er.toString());
            }
        }
        return  total;
    }

    /**
     * Does nothing without a callback, since every outcome is reported through it; the download
     * itself runs on the shared pool thread.
     */
    public void startDownload(final String MD5Code) {

        if(null == mCallback) {

            return;
        }
        // Resets progress so a repeated call starts again from the first mirror and from zero
        // bytes.
        mUrlIndex = 0;
        mCurr = 0;
        NewThreadManager.getThreadPool().execute(new Runnable() {

            // Mirror count is fixed when the task is created.
            private int MAX_LEN = mUrl.length();

            @Override
            public void run() {

                if (!Util.isNetworkConnected(mContext)) {
                    mCallback.error(new Exception("无网络"), mFileName);
                    return;
                }
                // Runs until a mirror succeeds (mUrlIndex forced to MAX_LEN) or the mirrors run
                // out; the network check is repeated on each attempt.
                while (Util.isNetworkConnected(mContext) && mUrlIndex < MAX_LEN) {
                    String name = "";
                    try {
                        String url_final = (String) mUrl.get(mUrlIndex);
                        name = url_final.substring(url_final.lastIndexOf("/") + 1, url_final.length());

                        if(name !=null && !name.equals(mFileName)) {
                            throw new Exception("下载对象与文件名字不一致");
                        }

                        HttpURLConnection conn = (HttpURLConnection)  new URL((String)mUrl.get(mUrlIndex)).openConnection();
                        // Refreshed for each mirror, because goDownload uses mTotal for the Range
                        // header and for deciding whether the file is complete.
                        mTotal =  conn.getContentLength();
                        if(null != conn) {
                            conn.disconnect();
                        }
                        goDownload((String) mUrl.get(mUrlIndex), MD5Code,name);
                        // 制造完成条件
                        mUrlIndex = MAX_LEN;
                    }catch (Exception er){

                        // The error is reported only once the network is gone or the last mirror
                        // has failed, and it names the file taken from that mirror's URL.
                        mUrlIndex++;
                        // 需要网络一直连接，一直有值
                        if (Util.isNetworkConnected(mContext) && mUrlIndex < MAX_LEN) {
                            continue;
                        } else {
                            // 无网络或所有源都不可以触发
                            mCallback.error(er,name);
                            Log.e(TAG,er.toString());
                        }
                    }

                }

            }

        });

    }

    public void close(){
        // Only sets the flag; the read loop in goDownload sees it after its next chunk.
        mIsCancel = true;
    }
}
