/*
 * Looks up the advertising id info on a background thread with AdidClient.getAdvertisingIdInfo. It
 * then passes the result to the listener on the main thread. A failure in the lookup is logged and
 * reported as a null result, so listeners must handle null. The listener must not be null.
 */
package com.ellevio.man.adid;

import android.content.Context;
import android.os.AsyncTask;

import com.ellevio.common.MzLog;

public class GetAdidTask extends AsyncTask<Void, Integer, AdidClient.AdInfo> {

    private Context context;
    private AdidListener listener;

    public GetAdidTask(Context context, AdidListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected AdidClient.AdInfo doInBackground(Void... params) {

        AdidClient.AdInfo adInfo = null;

        try {
            adInfo = AdidClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            MzLog.e("GetAdidTask doInBackground : " + e);
        }

        return adInfo;
    }

    @Override
    protected void onPostExecute(AdidClient.AdInfo result) {
        super.onPostExecute(result);

        listener.onAdid(result);
    }
}
