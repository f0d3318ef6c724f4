/*
 * Downloads a list of URL-to-file-path pairs one at a time on a background thread, writing each
 * successful response body to its path. It reports percentage progress and completion to an
 * optional listener on the UI thread. A failed item is logged and skipped, so later items still
 * download and the finish callback still fires.
 */
package com.syrovel.enny.util;

import android.content.Context;
import android.os.AsyncTask;

import com.syrovel.enny.model.structure.KeyValuePair;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader extends AsyncTask<Void, Integer, Long> {

    private Context mContext;
    /**
     * Each pair's key is the source URL, and its value is the local file path the body is written
     * to.
     */
    private ArrayList<KeyValuePair<String, String>> mResources;
    /**
     * Index of the next resource. It advances after every attempt, successful or not, and drives
     * the progress percentage.
     */
    private int mCurrentDownloading;
    private OnDownloadTaskListener mDownloadTaskListener;

    public interface OnDownloadTaskListener {
        public void onFinish();
        public void onProgress(int progress);
    }

    public Downloader(Context context, ArrayList<KeyValuePair<String, String>> requestedResources, OnDownloadTaskListener listener) {
        mContext = context;
        mResources = requestedResources;
        mDownloadTaskListener = listener;
    }

    @Override
    protected Long doInBackground(Void... param) {
        // An empty list skips the loop, publishes no progress, and goes straight to the finish
        // callback.
        final int totalUrls = mResources.size();
        while (mCurrentDownloading < totalUrls) {
            try {
                KeyValuePair<String, String> downloadUrl = mResources.get(mCurrentDownloading);
                URL url = new URL(downloadUrl.getKey());
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // bytes() reads the whole body into memory before the file is opened, so a
                    // failed read leaves no open stream and no partial file.
                    byte[] data = body.bytes();
                    FileOutputStream f = new FileOutputStream(downloadUrl.getValue());
                    f.write(data);
                    f.close();
                } else {
                    // The failed response is closed before throwing so its connection is released,
                    // and the throw lands in the IOException catch below.
                    response.close();
                    throw new IOException("Failed to download file: " + response);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the counter advances after the catch blocks, failed items still count toward
            // progress.
            mCurrentDownloading++;
            publishProgress(mCurrentDownloading);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // A null context suppresses every listener call, for both progress and finish.
        if (mContext == null) {
            return;
        }
        // Progress is read from the field, not from the published value. For example, 3 of 4 files
        // gives 0.75, reported as 75, and the int cast truncates 1 of 3 to 33.
        float process = (float) mCurrentDownloading / (float) mResources.size();
        final int currentProcess = (int) (process * 100);
        if (mDownloadTaskListener != null) {
            mDownloadTaskListener.onProgress(currentProcess);
        }
    }
    @Override
    protected void onPostExecute(Long aLong) {
        if (mContext == null) {
            return;
        }
        if (mDownloadTaskListener != null) {
            mDownloadTaskListener.onFinish();
        }
    }
}
