/*
 * Sends one request per URL, each on its own background task, writes the JSON body at the same
 * index and parses the reply as JSON into the matching slot of a shared array. The constructor
 * starts every request, so a new instance needs no further calls. Each finished task bumps shared
 * counters on the main thread. When the last one lands, the listener gets the whole response array
 * and one success flag.
 */
package com.evtalio.tower.net;

import android.os.AsyncTask;
import android.util.Log;

import com.evtalio.tower.interfaces.HttpRequestSuc;
import com.evtalio.tower.util.AppConsts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpConnectionsTask
{
    /**
     * May be null; replies are then still collected, but nobody is told.
     */
    private HttpRequestSuc requestSuc;

    private JSONObject[] postDataArr;
    private String[] urlArr;


    /**
     * Equals urlArr.length; postDataArr needs at least this many entries, since each task reads
     * the body at its own index.
     */
    private int needCount;

    /**
     * Counts finished tasks and, of those, the ones whose reply parsed as JSON; both change only
     * in onPostExecute.
     */
    private int respondCount;
    private int respondSucCount;
    /**
     * Filled by index, so replies keep URL order whatever order they arrive in.
     */
    private JSONObject[] respondDataArr;

    /**
     * Creating the object starts the requests; with an empty urlArr no task runs and the listener
     * is never called.
     */
    public HttpConnectionsTask(String[] urlArr,JSONObject[] postDataArr,HttpRequestSuc requestSuc)
    {
        this.urlArr = urlArr;
        this.postDataArr = postDataArr;
        this.requestSuc = requestSuc;
        init();
        startConn();
    }

    private void init()
    {
        this.needCount = urlArr.length;
        respondCount = 0;
        respondSucCount = 0;
        respondDataArr = new JSONObject[needCount];
    }

    private void startConn()
    {
        for(int idx = 0; idx < needCount; ++idx)
        {
            new ConnectionTask().execute(idx);
        }
    }

    /**
     * Handles one index: runs the network call off the main thread and hands 1 or 0 to
     * onPostExecute.
     */
    private class ConnectionTask extends AsyncTask<Integer,Long,Integer>
    {
        @Override
        protected Integer doInBackground(Integer... params) {

            // Stays 0 unless the body parses as JSON.
            Integer rtn = 0;
            int curIdx = params[0];
            StringBuilder respondDataStrBuilder = new StringBuilder();
            HttpURLConnection connection = null;
            try {
                Log.d(AppConsts.getInstance().getLogTag(),"HttpConnectionsTask request: " + urlArr[curIdx]);
                Log.d(AppConsts.getInstance().getLogTag(),"HttpConnectionsTask params: " + postDataArr[curIdx].toString());
                URL requestUrl = new URL(urlArr[curIdx]);
                connection = (HttpURLConnection)requestUrl.openConnection();
                connection.setReadTimeout(AppConsts.getInstance().getHttpReadTimeout());
                connection.setConnectTimeout(AppConsts.getInstance().getHttpConnectTimeout());
                connection.setRequestMethod(AppConsts.getInstance().getHttpRequestMethod());
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty(AppConsts.getInstance().getHttpRequestAccept(),AppConsts.getInstance().getHttpRequestAcceptVal());
                connection.setRequestProperty(AppConsts.getInstance().getHttpRequestContentType(),AppConsts.getInstance().getHttpRequestContentTypeVal());
                // The body has to be written and closed before getResponseCode, which completes
                // the exchange.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,AppConsts.getInstance().getEncoding()));
                writer.write(getPostDataString(postDataArr[curIdx]));
                writer.flush();
                writer.close();
                os.close();

                // Any other status leaves the builder empty, so parsing below fails and this index
                // counts as a failure.
                if(HttpURLConnection.HTTP_OK == connection.getResponseCode())
                {
                    // Reads in chunks of 1024 chars until read returns -1; for example, a
                    // 2500-char body takes reads of 1024, 1024 and 452.
                    char[] respondDatas = new char[1024];
                    int readCount = 0;

                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    readCount = br.read(respondDatas,0,1024);

                    while(-1 < readCount)
                    {
                        respondDataStrBuilder.append(respondDatas,0,readCount);
                        readCount = br.read(respondDatas,0,1024);
                    }
                }

            }
            catch(Exception e)
            {
                // A network error is only logged; whatever was read so far still goes on to
                // parsing below.
                e.printStackTrace();
            }
            finally {
                if(null != connection)
                {
                    connection.disconnect();
                }
            }

            // An empty or malformed response is stored as an empty object and counts as a failure
            try
            {
                Log.d(AppConsts.getInstance().getLogTag(), "HttpConnectionsTask response: " + respondDataStrBuilder.toString());
                respondDataArr[curIdx] = new JSONObject(respondDataStrBuilder.toString());
                rtn = 1;
            }
            catch (Exception e)
            {
                respondDataArr[curIdx] = new JSONObject();
                Log.d(AppConsts.getInstance().getLogTag(), e.toString() );
            }

            return rtn;
        }

        @Override
        protected void onPostExecute(Integer isSuc) {
            super.onPostExecute(isSuc);
            // Runs on the main thread, so tasks update the shared counters one at a time.
            ++respondCount;
            respondSucCount = respondSucCount + isSuc;

            if(null != requestSuc)
            {
                if(respondCount >= needCount)
                {
                    // Example: 3 URLs with 2 valid replies gives 2 < 3, so state 0, yet the array
                    // still carries the two parsed objects and one empty one.
                    int connectState = respondSucCount >= respondCount ? 1 : 0;
                    requestSuc.httpRequestSuc(connectState,respondDataArr);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Sends the JSON text itself as the body, not form-encoded pairs.
         */
        private String getPostDataString(JSONObject params) {
            return params.toString();
        }
    }
}
