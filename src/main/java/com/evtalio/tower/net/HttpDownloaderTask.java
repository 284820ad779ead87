/*
 * Downloads each URL to the local path at the same index, one background task per pair, replacing
 * any existing file. Tasks record per-file byte counts and sizes in shared arrays. Every progress
 * update sums those arrays over all files into one percentage for the progress listener. Each
 * finished task adds its 0 or 1 result to shared counters, and after the last one the completion
 * listener gets a single state. The constructor starts all tasks, so no other call is needed.
 */
package com.evtalio.tower.net;

import android.os.AsyncTask;
import android.util.Log;

import com.evtalio.tower.interfaces.DownloadProgress;
import com.evtalio.tower.interfaces.DownloadSuc;
import com.evtalio.tower.util.AppConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloaderTask
{
    /**
     * Placeholder size for a file whose length is not known yet, and also the first value passed
     * to publishProgress.
     */
    private static final long UPDATE = 1;

    private String[] downloadFileUrlArr;
    private String[] localStoragePathArr;
    private DownloadSuc downloadSuc;
    private DownloadProgress downloadProgress;

    /**
     * The smaller of the URL and path counts; extra entries in the longer array are ignored.
     */
    private int needCount;
    private int downCount;
    private int downSucCount;
    /**
     * Indexed like the URL array; the download tasks write them and onProgressUpdate sums them.
     */
    private long[] fileCurSizeArr;
    private long[] fileTotalSizeArr;

    public HttpDownloaderTask(String[] fileUrls,String[] localStoragePaths,DownloadSuc ds,DownloadProgress dp)
    {
        this.downloadFileUrlArr = fileUrls;
        this.localStoragePathArr = localStoragePaths;
        this.downloadSuc = ds;
        this.downloadProgress = dp;

        init();
        for(int idx = 0; idx < needCount; ++idx) {
            new DownLoaderTask().execute(idx);
        }
    }

    private void init()
    {
        downCount = 0;
        downSucCount = 0;
        int urlCount = downloadFileUrlArr.length;
        int pathCount = localStoragePathArr.length;
        // Example: 3 URLs and 2 paths give needCount 2, so only the first two URLs download.
        this.needCount = urlCount > pathCount ? pathCount : urlCount;

        this.fileTotalSizeArr = new long[needCount];
        this.fileCurSizeArr = new long[needCount];
        for(int idx = 0; idx < needCount; ++idx)
        {
            // Starting each total at 1 keeps the summed total above zero before any size is known;
            // for example, two pending files give 0/2 = 0%.
            this.fileTotalSizeArr[idx] = UPDATE;
        }
    }

    private class DownLoaderTask extends AsyncTask<Integer,Long,Long>
    {

        /**
         * Set from the execute argument; -1 until doInBackground runs.
         */
        private int idx = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Integer... params) {
            idx = params[0];
            // Stays -1 if the status is not 200, which makes the result a failure.
            long fileTotalSize = -1;
            long downCurSize = 0;
            HttpURLConnection connection = null;
            boolean isDownloadSuc = false;
            InputStream input = null;
            FileOutputStream fileOut = null;
            try {
                Log.d(AppConsts.getInstance().getLogTag(), "HttpDownloaderTask download Url: " + downloadFileUrlArr[idx]);
                URL url = new URL(downloadFileUrlArr[idx]);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod(AppConsts.getInstance().getHttpDownloadMethod());
                connection.setReadTimeout(AppConsts.getInstance().getHttpReadTimeout());
                connection.setConnectTimeout(AppConsts.getInstance().getHttpConnectTimeout());
                connection.connect();

                if(HttpURLConnection.HTTP_OK == connection.getResponseCode())
                {
                    // getContentLength returns -1 when the server sends no length; that -1 also
                    // lowers the summed total used for progress, and the check at the end treats
                    // the file as failed.
                    fileTotalSize = connection.getContentLength();
                    fileTotalSizeArr[idx] = fileTotalSize;
                    int readSize = 0;
                    File targetFile = new File(localStoragePathArr[idx]);
                    Log.d(AppConsts.getInstance().getLogTag(), "HttpDownloaderTask download size: " + fileTotalSize + ", file: " + localStoragePathArr[idx]);
                    // An existing file is replaced rather than appended to.
                    if(targetFile.exists())
                    {
                        targetFile.delete();
                    }

                    targetFile.createNewFile();

                    fileOut = new FileOutputStream(targetFile);
                    input = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks and updates this file's count after each write,
                    // so progress is reported mid-file.
                    while (-1 !=(readSize = input.read(buffer)))
                    {
                        fileOut.write(buffer, 0, readSize);
                        downCurSize += readSize;
                        fileCurSizeArr[idx] = downCurSize;
                        publishProgress(UPDATE,downCurSize);
                    }

                    // The streams are closed and set to null here so the finally block does not
                    // close them a second time.
                    fileOut.close();
                    input.close();
                    fileOut = null;
                    input = null;
                }

            } catch (Exception e) {
                // Any failure discards the downloaded byte count
                downCurSize = 0;
                Log.d(AppConsts.getInstance().getLogTag(), getClass() + "_ doInBackground0");
                e.printStackTrace();
            }
            finally {
                try
                {
                    if(fileOut != null)
                    {
                        fileOut.close();
                    }

                    if(input != null)
                    {
                        input.close();
                    }

                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                } catch (Exception e)
                {
                    Log.d(AppConsts.getInstance().getLogTag(), getClass() + "_ doInBackground1");
                    e.printStackTrace();
                }
            }

            // Success needs a known length and at least that many bytes; for example, length 5000
            // with 5000 bytes read gives 1, and 4096 bytes read gives 0.
            isDownloadSuc = -1 != fileTotalSize && fileTotalSize <= downCurSize;

            return isDownloadSuc ? 1L : 0L;
        }

        /**
         * Ignores the published values and rebuilds the overall percentage from the shared arrays
         * of all tasks.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

            if (null != downloadProgress)
            {

                // Example: file A at 500 of 1000 bytes, file B still at the placeholder 1 with 0
                // bytes: 500 / 1001 * 100 = 49.95, cast down to 49.
                int downloadProgressVal = 0;
                long tempCurSize = 0;
                long tempTotalSize = 0;
                for(int idx = 0; idx < needCount; ++idx)
                {
                    tempCurSize += fileCurSizeArr[idx];
                    tempTotalSize += fileTotalSizeArr[idx];
                }

                // A length of -1 can bring the sum to zero or below; in that case 0 is reported.
                if(tempTotalSize > 0)
                {
                    downloadProgressVal = (int)(tempCurSize * 1.0f / tempTotalSize * 100);
                }
                downloadProgress.progress(downloadProgressVal);
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            // Runs on the main thread, so tasks update the counters one at a time.
            ++downCount;
            downSucCount += result;

            if(null != downloadSuc)
            {
                if(downCount >= needCount)
                {
                    // Failure here is 2, not 0 as in the request task; for example, 2 files with
                    // one success gives 1 < 2, so state 2.
                    int downloadState = downSucCount >= needCount ? 1 : 2;
                    downloadSuc.downloadSuc(downloadState);
                }
            }
        }
    }

}
