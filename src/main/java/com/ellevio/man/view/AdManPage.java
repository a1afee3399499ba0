/*
 * Shows a full-screen interstitial ad by driving an AdManView and opening AdActivity once the view
 * reports success. setData builds the view with an inner AdListener that forwards every callback
 * to the caller's listener. On a SUCCESS status that listener also sizes the popup and starts
 * AdActivity with the ad data. request(handler) first finishes any AdActivity and destroys any
 * success view left in the static fields, then checks connectivity and the ad call interval before
 * asking the view to load. setData must run before request, and a close or click event tears
 * everything down.
 */
package com.ellevio.man.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdEvent;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.activity.AdActivity;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two static fields are shared by every instance, so only one interstitial activity and one
 * successful view are tracked at a time; a new request or a destroy on any page clears whatever
 * another page left there.
 */
public class AdManPage {

    private Context context;
    private AdManView adManView;
    private AdData adData;
    private AdListener adListener;
    public static AdManView successAdManView = null;
    public static AdActivity adActivity = null;

    /**
     * Set only by request(); until then every forwarding helper drops its callback and only logs.
     */
    private Handler eventHandler = null;

    public AdManPage(Context context) {
        this.context = context;
    }

    /**
     * The inner listener is the only path from the view back to this page; the caller's listener
     * is never handed to AdManView, it only gets what the m-prefixed helpers post through
     * eventHandler.
     */
    public void setData(final AdData adData, final AdListener adListener) {

        this.adData = adData;
        this.adListener = adListener;

        adManView = new AdManView(context);
        adManView.setData( adData, new AdListener() {

            @Override
            public void onAdSuccessCode( final Object obj, final String id, final String type, final String status, final String jsonDataString ) {

                // The caller is told of every success callback, whatever its status. The rest runs
                // on the UI thread and requires the page's context to be an Activity, or the cast
                // throws ClassCastException; only a SUCCESS status goes on to open the activity.
                mAdSuccessCode( obj, id, type, status, jsonDataString );

                ((Activity) context ).runOnUiThread( new Runnable() {
                    @Override
                    public void run() {

                        if( status == null || "".equals( status ) ) return;

                        if( AdResponseCode.Status.SUCCESS.equals( status ) ) {

                            // Kept in the static field so a later request() or destroy() can
                            // destroy this view, even from another page instance.
                            successAdManView = adManView;

                            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int deviceWidth = size.x;
                            int deviceHeight = size.y;

                            MzLog.d("AdActivity device width : " + deviceWidth );
                            MzLog.d("AdActivity device height : " + deviceHeight );

                            // Width comes first, computed by nearSize from 160 and the screen
                            // width, with height at 1.5 times it; if nearSize gives 720 the popup
                            // is 720 by 1080. When that is taller than the screen, height is
                            // computed instead and width becomes height divided by 1.5: on a
                            // 1000-pixel-high screen, a result of 960 gives a width of 640. Sizes
                            // here are pixels from Display.getSize.
                            int adWidth = MZUtils.nearSize( 160, deviceWidth );
                            int adHeight = (int)( adWidth * 1.5 );

                            if( adHeight > deviceHeight ) {
                                adHeight = MZUtils.nearSize( 240, deviceHeight );
                                adWidth = (int)( adHeight / 1.5 );
                            }

                            MzLog.d("AdActivity popup w : " + adWidth );
                            MzLog.d("AdActivity popup h : " + adHeight );

                            Intent i = new Intent(context, AdActivity.class);
                            // With SINGLE_TOP and CLEAR_TOP an AdActivity already in the task is
                            // brought forward and the activities above it are closed, instead of a
                            // second copy being created.
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Bundle bu = new Bundle();
                            String bgColor = "";
                            String click_url = "";

                            // Missing or unparsable JSON leaves both values "", and so does a
                            // missing key.
                            if( jsonDataString!=null && !"".equals( jsonDataString ) ) {
                                try {

                                    JSONObject jsonData = new JSONObject( jsonDataString );
                                    bgColor = jsonData.optString( "bg_color" );
                                    click_url = jsonData.optString( "click_url" );
                                } catch (JSONException e) {
                                }
                            }

                            AdActivityData activityData = new AdActivityData( adWidth, adHeight, bgColor, click_url );

                            // The ad data and the computed size travel as two parcelables inside
                            // one nested Bundle under the extra "bundle", so the receiving side
                            // has to unwrap that Bundle before reading "addata" and
                            // "adActivityData".
                            bu.putParcelable("addata", adData);
                            bu.putParcelable("adActivityData", activityData);
                            i.putExtra("bundle", bu);
                            context.startActivity(i);
                        }
                    }
                });
            }

            @Override
            public void onAdFailCode( Object obj, String id, String type, String status,
                                      String jsonDataString ) {

                // Clearing the static view before forwarding means a failed view is not reachable
                // through successAdManView later; the page still holds it in adManView.
                successAdManView = null;
                mAdFailCode(obj, id, type, status, jsonDataString);
            }

            @Override
            public void onAdErrorCode( Object obj, String id, String type, String status,
                                       String jsonDataString ) {

                // As on the fail path, an error leaves no success view for a later request() to
                // destroy.
                successAdManView = null;
                mAdErrorCode(obj, id, type, status, jsonDataString);
            }

            @Override
            public void onAdEvent( Object obj, String id, String type, String status, String jsonDataString ) {

                // The caller's copy is only queued here; it reaches eventHandler through a
                // separate thread, so for close and click it normally arrives after destroy()
                // below has already run.
                mAdEvent(obj, id, type, status, jsonDataString);

                if( type==null || "".equals( type ) ) return;

                // Close and click both end the interstitial the same way; afterwards adManView and
                // adData are null, so setData has to run again before another request().
                if( AdEvent.Type.CLOSE.equals( type ) ) {

                    MzLog.devLog("AdManPage 내부 호출 닫기");
                    MzLog.d("AdManPage 내부 호출 닫기");

                    destroy();
                }

                if( AdEvent.Type.CLICK.equals( type ) ) {

                    MzLog.devLog("AdManPage 내부 호출 클릭");
                    MzLog.d("AdManPage 내부 호출 클릭");

                    destroy();
                }
            }

            @Override
            public void onPermissionSetting( Object obj, String id ) {

                mPermissionSetting(obj, id);
            }
        });
    }

    /**
     * Precondition: setData has run, since adData and adManView are used unguarded. The handler
     * passed here becomes the thread every caller callback is posted to.
     */
    public void request( Handler handler ) {

        AdConfig.showVersion();

        MzLog.devLog("AdManPage 외부 호출");
        MzLog.d("AdManPage 외부 호출");

        // The old activity is finished and the old success view destroyed before any check, so
        // even a request that then fails offline or on the interval removes the previous
        // interstitial.
        if( adActivity !=null ) {
            MzLog.d("전면 adActivity는 하나만 존재할 수 있으므로 adActivity finish");
            MzLog.devLog("전면 adActivity는 하나만 존재할 수 있으므로 adActivity finish");
            adActivity.finish();
        }

        adActivity = null;

        if( successAdManView !=null ) {
            MzLog.d("전면에 포함된 view는  하나만 존재할 수 있으므로 activity제거");
            MzLog.devLog("전면에 포함된 view는  하나만 존재할 수 있으므로 activity제거");
            successAdManView.destroy();
        }

        successAdManView = null;


        // Stored before the checks so the failure paths below can already post through it.
        eventHandler = handler;

        /**
         * 인터넷 체크
         * 단말 스케줄 관리
         */
        if( MZUtils.isOnline( context ) ) {

            AdSharedManager adSharedManager = new AdSharedManager();
            // A what of 1 lets the ad load; any other value reports DEVICE_AD_INTERVAL.
            // AdManView.request then repeats the setting, connectivity and interval checks itself
            // before loading.
            adSharedManager.checkAdCall( context, adData, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if( msg.what==1 ) {

                        adManView.request(handler);
                    }
                    else {

                        /**
                         * 광고 호출 간격 체크 실패 처리
                         */
                        mAdFailCode( AdManPage.this, adData.getId(), AdResponseCode.Type.DEVICE_AD_INTERVAL, AdResponseCode.Status.DEVICE_AD_INTERVAL, "" );
                    }
                }
            });
        }
        else {

            /**
             * 인터넷 체크 실패
             */
            mAdFailCode( this, adData.getId(), AdResponseCode.Type.DEVICE_NETWORK_ERROR, AdResponseCode.Status.DEVICE_NETWORK_ERROR, "" );
        }
    }

    /**
     * Public teardown for the host; it does the same as a close or click event.
     */
    public void onDestroy() {

        MzLog.d("AdManPage onDestroy");
        MzLog.devLog("AdManPage onDestroy");

        destroy();
    }

    /**
     * The page's own view is torn down first, then the shared activity and shared success view.
     * After a success, successAdManView points at the same object as adManView, so that view gets
     * both onDestroy and destroy.
     */
    private void destroy() {

        if( adManView != null ) {

            adManView.onDestroy();
        }

        adManView = null;

        if( adActivity != null ) {

            adActivity.finish();
        }

        adActivity = null;

        if( successAdManView != null ) {

            successAdManView.destroy();
        }

        successAdManView = null;

        adData = null;
    }

    /**
     * Each forwarding helper follows one pattern: a short-lived thread posts to eventHandler, so
     * the caller's listener runs on the handler's thread rather than on the thread that called the
     * helper; with no handler or no listener the event is logged and lost.
     */
    private void mAdFailCode( final Object obj, final String id, final String type,
                              final String status, final String jsonDataString ) {

        MzLog.d("onAdFailCode type " + type + " status " + status + " jsonDataString " + jsonDataString);
        if( this.eventHandler != null ) {

            if( this.adListener != null ) {

                // The extra thread only performs the post; the listener call itself waits in the
                // handler's queue.
                new Thread( new Runnable() {
                    @Override
                    public void run() {

                        AdManPage.this.eventHandler.post( new Runnable() {
                            @Override
                            public void run() {

                                AdManPage.this.adListener.onAdFailCode(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                }).start();
            }
            else {
                MzLog.d( "MZWebview : adListener미적용" );
                MzLog.devLog( "AdManPage  adListener미적용" );
            }
        }
        else {
            MzLog.d( "MZWebview : eventHandler is null" );
            MzLog.devLog( "AdManPage  eventHandler is null" );
        }
    }

    /**
     * Same forwarding as mAdFailCode, for success callbacks.
     */
    private void mAdSuccessCode( final Object obj, final String id, final String type,
                                 final String status, final String jsonDataString ) {

        MzLog.d("onAdSuccessCode type " + type + " status " + status + " jsonDataString " + jsonDataString);
        if( this.eventHandler != null ) {

            if( this.adListener != null ) {

                new Thread( new Runnable() {
                    @Override
                    public void run() {

                        AdManPage.this.eventHandler.post( new Runnable() {
                            @Override
                            public void run() {

                                AdManPage.this.adListener.onAdSuccessCode(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                }).start();
            }
            else {
                MzLog.d( "MZWebview : adListener미적용" );
                MzLog.devLog( "AdManPage  adListener미적용" );
            }
        }
        else {
            MzLog.d( "MZWebview : eventHandler is null" );
            MzLog.devLog( "AdManPage  eventHandler is null" );
        }
    }

    /**
     * Same forwarding pattern, carrying only the object and id.
     */
    private void mPermissionSetting( final Object obj, final String id ) {

        MzLog.d("AdManPage mPermissionSetting : id " + id);
        if( this.eventHandler != null ) {

            if( this.adListener != null ) {
                new Thread( new Runnable() {
                    @Override
                    public void run() {

                        AdManPage.this.eventHandler.post( new Runnable() {
                            @Override
                            public void run() {

                                AdManPage.this.adListener.onPermissionSetting(obj, id);
                            }
                        });
                    }
                }).start();
            }
            else {
                MzLog.d( "MZWebview : adListener미적용" );
                MzLog.devLog( "AdManPage  adListener미적용" );
            }
        }
        else {
            MzLog.d( "MZWebview : eventHandler is null" );
            MzLog.devLog( "AdManPage  eventHandler is null" );
        }
    }

    /**
     * Same forwarding for ad events, including the close and click events that also trigger
     * destroy().
     */
    private void mAdEvent( final Object obj, final String id, final String type,
                           final String status, final String jsonDataString ) {

        MzLog.d("onAdEvent type " + type + " status " + status + " jsonDataString " + jsonDataString);
        if( this.eventHandler != null ) {

            if( this.adListener != null ) {

                new Thread( new Runnable() {
                    @Override
                    public void run() {

                        AdManPage.this.eventHandler.post( new Runnable() {
                            @Override
                            public void run() {

                                AdManPage.this.adListener.onAdEvent(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                }).start();
            }
            else {
                MzLog.d( "MZWebview : adListener미적용" );
                MzLog.devLog( "AdManPage  adListener미적용" );
            }
        }
        else {
            MzLog.d( "MZWebview : eventHandler is null" );
            MzLog.devLog( "AdManPage  eventHandler is null" );
        }
    }

    /**
     * The last parameter is forwarded unchanged as the listener's fifth argument; only its name
     * differs from the other helpers.
     */
    private void mAdErrorCode( final Object obj, final String id, final String type,
                               final String status, final String failingUrl ) {

        MzLog.d("onAdFailCode type " + type + " status " + status + " failingUrl " + failingUrl);
        if( this.eventHandler != null ) {

            if( this.adListener != null ) {

                new Thread( new Runnable() {
                    @Override
                    public void run() {

                        AdManPage.this.eventHandler.post( new Runnable() {
                            @Override
                            public void run() {

                                AdManPage.this.adListener.onAdErrorCode(obj, id, type, status, failingUrl);
                            }
                        });
                    }
                }).start();
            }
            else {
                MzLog.d( "MZWebview : adListener미적용" );
                MzLog.devLog( "AdManPage  adListener미적용" );
            }
        }
        else {
            MzLog.d( "MZWebview : eventHandler is null" );
            MzLog.devLog( "AdManPage  eventHandler is null" );
        }
    }
}
