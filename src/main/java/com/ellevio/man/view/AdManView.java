/*
 * Hosts the ad webview in a RelativeLayout for both banner and interstitial ads. setData stores
 * the ad data; for an interstitial not placed in a layout it first computes the ad area in dp.
 * request(handler) runs the setting, connectivity and call interval checks, then creates a fresh
 * webview and fetches the advertising ID. It then restarts the config and package schedules and
 * optional location tracking, and hands the ApiManager banner parameters to the webview. The
 * package schedule later pushes refreshed parameters through sendWebParam, and destroy, called
 * directly or on detach from the window, cancels all of it.
 */
package com.ellevio.man.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ellevio.common.MZDisplayUtil;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.api.Position;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.adid.AdidClient;
import com.ellevio.man.adid.AdidListener;
import com.ellevio.man.adid.GetAdidTask;
import com.ellevio.man.data.AdData;

public class AdManView extends RelativeLayout {

    private MZWebview mzWebview = null;
    private Context context = null;

    private AdData adData;
    private AdListener adListener;
    private ApiManager apiManager = null;
    /**
     * These three are replaced on every successful request; the old ones are cancelled first so
     * only one set runs per view.
     */
    private ScheduleRequestInitInfo scheduleRequestInitInfo;
    private ScheduleRequestPackage scheduleRequestPackage;
    private Position position;

    /**
     * isSchedule is handed to both schedule() calls in request().
     */
    private boolean isSchedule = false;
    /**
     * True once addBannerView has placed this view.
     */
    private boolean isBannerInit = false;

    /**
     * Saved by request() and used both to post failure callbacks and as the handler given to the
     * webview.
     */
    private Handler eventHandler = null;

    /**
     * Static, so the one WebView built by init() is held for the whole process rather than per
     * view.
     */
    private static WebView tempWebview = null;

    public AdManView(Context context)
    {
        this(context, null);
    }

    public AdManView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Both start empty; if building the parameters throws, requestAD and sendWebParam pass on
     * whatever value the previous build left here.
     */
    private String param = "";

    private String sspParam = "";

    public AdManView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The thread only posts; the WebView is built on the handler's thread, and Android requires
     * WebViews to be created on the UI thread, so a main-thread handler is needed. Any earlier
     * tempWebview is replaced.
     */
    public static void init( final Context context, Handler handler ) {

        MzLog.d("webview");
        new Thread(new Runnable() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        tempWebview = new WebView( context );
                    }
                });
            }
        }).start();
    }

    /**
     * Precondition: adData is non-null. An area is computed only when the ad is not in a layout
     * and the API mode is interstitial. The size is written into the caller's own adData object,
     * which AdManPage later parcels for its activity.
     */
    public void setData( final AdData adData, AdListener adListener ) {

        if( AdConfig.NOT_USED.equals( adData.getIsInLayout() ) ) {

            float deviceWidth = MZDisplayUtil.getScreenWidthInDPs(context);
            float deviceHeight = MZDisplayUtil.getScreenHeightInDPs(context);

            MzLog.d(adData.toString());
            MzLog.d("device width : " + deviceWidth );
            MzLog.d("device height : " + deviceHeight );

            if( AdConfig.API_INTER.equals( adData.getApiMode() ) ) {

                MzLog.d("전면광고는 내부적으로 다시 계산한다. ");

                int adWidth = 0;
                int adHeight = 0;

                if( AdConfig.USED.equals( adData.isPopup() ) ) {

                    // Popup sizing matches AdManPage's but in dp: width from nearSize(160, width)
                    // and height 1.5 times it, switching to a height-first calculation when that
                    // is taller than the screen.
                    adWidth = MZUtils.nearSize( 160, deviceWidth );
                    adHeight = (int)( adWidth * 1.5 );

                    if( adHeight > deviceHeight ) {

                        adHeight = MZUtils.nearSize(240, deviceHeight);
                        adWidth = (int)( adHeight / 1.5 );
                    }
                }
                else {

                    // Full-screen sizing narrows the width so height is at least 1.5 times it: a
                    // 480 by 640 dp screen has ratio 1.33, so width becomes 640 / 1.5 = 426 and
                    // the area is 426 by 640. A 400 by 700 screen, ratio 1.75, keeps 400 by 700.
                    float ratio = deviceHeight / deviceWidth;
                    if( ratio < 1.5 ) deviceWidth = (int)( deviceHeight / 1.5 );

                    adWidth = (int)deviceWidth;
                    adHeight = (int)deviceHeight;
                }

                MzLog.d("inter width : " + adWidth );
                MzLog.d("inter height : " + adHeight );

                adData.setAdAreaWidth( adWidth );
                adData.setAdAreaHeight( adHeight );
            }
        }

        MzLog.d(adData.toString());

        this.adData = adData;
        this.adListener = adListener;
        // A new ApiManager per setData call, bound to this adData; requestAD and sendWebParam
        // build their parameters from it.
        this.apiManager = new ApiManager( context, adData );
    }

    @SuppressLint("MissingPermission")
    public void request( Handler handler ) {

        // For interstitials AdManPage.request has already shown the version and logged the call.
        if( !AdConfig.API_INTER.equals( adData.getApiMode() ) ) {

            AdConfig.showVersion();

            MzLog.d("AdManView 외부 호출");
            MzLog.devLog("AdManView 외부 호출");
        }

        this.eventHandler = handler;

        // When passCheck is false the request ends with a DEVICE_SETTING_ERROR failure and nothing
        // else is set up.
        if( adData.passCheck() ) {


            if( AdConfig.API_BANNER.equals( adData.getApiMode() ) ) {

                isSchedule = false;
            }
            else {
                isSchedule = false;
            }

            MzLog.d( "isonline : " + MZUtils.isOnline( context ) );
            if( MZUtils.isOnline( context ) ) {

                AdSharedManager adSharedManager = new AdSharedManager();
                // A what of 1 lets the request proceed; any other value reports
                // DEVICE_AD_INTERVAL. Everything below runs from this handler's callback, after
                // the check completes.
                adSharedManager.checkAdCall( context, adData, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {

                        super.handleMessage(msg);

                        MzLog.d( "isSuccess :::::::::::::::    " + msg.what );
                        if( msg.what==1 ) {

                            // The webview is created before the ADID lookup, so it exists by the
                            // time requestAD or a package schedule callback uses it.
                            createWebView();

                            GetAdidTask getAdidTask = new GetAdidTask(context, new AdidListener() {

                                @Override
                                public void onAdid( AdidClient.AdInfo info ) {

                                    // A null info keeps whatever ADID is already in the static
                                    // MzConfig.adid, possibly from an earlier request.
                                    if( info!=null ) {
                                        MzConfig.adid = info.getId();
                                    }

                                    // Cancelling the previous schedules and stopping GPS first
                                    // keeps repeated request() calls from leaving older timers or
                                    // location updates running.
                                    if( scheduleRequestInitInfo!=null ) {
                                        scheduleRequestInitInfo.cancel();
                                    }

                                    if( scheduleRequestPackage!=null ) {
                                        scheduleRequestPackage.cancel();
                                    }

                                    if( position!=null ) {
                                        position.stopUsingGPS();
                                    }

                                    // position is created only when location is used, and
                                    // requestAD touches it only in that same case.
                                    if( AdConfig.USED.equals( adData.isLocation() ) ) {

                                        position = new Position();
                                    }


                                    scheduleRequestInitInfo = new ScheduleRequestInitInfo();
                                    scheduleRequestPackage = new ScheduleRequestPackage();

                                    // Each object is initialised and loads its data before its
                                    // schedule starts; the pkg_target_use check below reads
                                    // scheduleRequestInitInfo.data filled by initInfoData.
                                    scheduleRequestInitInfo.init( context, adData );
                                    scheduleRequestInitInfo.initInfoData();

                                    scheduleRequestPackage.init( context, adData );
                                    scheduleRequestPackage.pkgData();

                                    // pkg_target_use: "1" enables package targeting, any other non-empty value disables it
                                    if( scheduleRequestInitInfo.data != null ) {

                                        MzLog.d( "Conf isn't null, request banner" );

                                        // A null or empty pkg_target_use leaves the static
                                        // PKG_TARGET_USE as it was, a value shared by every view.
                                        if( scheduleRequestInitInfo.data.getPkg_target_use() != null &&
                                                !"".equals( scheduleRequestInitInfo.data.getPkg_target_use() ) ) {

                                            if( AdConfig.USED.equals( scheduleRequestInitInfo.data.getPkg_target_use() ) ) {
                                                ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
                                            }
                                            else {
                                                ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
                                            }
                                        }
                                    }


                                    scheduleRequestInitInfo.schedule( isSchedule, new ScheduleRequestInitInfo.OnScheduleListener() {
                                        @Override
                                        public void OnSchedule() {

                                            MzLog.d( "Conf schedule OnSchedule" );
                                        }
                                    });

                                    // Only the package schedule feeds back into the ad: each time
                                    // it fires, sendWebParam rebuilds the parameters and pushes
                                    // them to the webview.
                                    scheduleRequestPackage.schedule( isSchedule, new ScheduleRequestPackage.OnScheduleListener() {
                                        @Override
                                        public void OnSchedule() {

                                            MzLog.d( "Package schedule OnSchedule" );
                                            sendWebParam();
                                        }
                                    });

                                    // The first ad request runs right away and does not wait for
                                    // either schedule to fire.
                                    requestAD();
                                }
                            });

                            getAdidTask.execute();
                        }
                        else {

                            /**
                             * 광고 호출 간격 체크 실패 처리
                             */
                            mAdFailCode( AdManView.this, adData.getId(), AdResponseCode.Type.DEVICE_AD_INTERVAL, AdResponseCode.Status.DEVICE_AD_INTERVAL, "" );
                        }
                    }
                });
            } //MZUtils.isOnline( context )
            else {

                /**
                 * 인터넷 체크 실패
                 */
                mAdFailCode( this, adData.getId(), AdResponseCode.Type.DEVICE_NETWORK_ERROR, AdResponseCode.Status.DEVICE_NETWORK_ERROR, "" );
            }
        } //adData.passCheck()
        else {

            /**
             * 광고 설정오류
             */
            mAdFailCode( this, adData.getId(), AdResponseCode.Type.DEVICE_SETTING_ERROR, AdResponseCode.Status.DEVICE_SETTING_ERROR, "" );
        }
    }

    /**
     * Same forwarding pattern as AdManPage: a short-lived thread posts the call to eventHandler,
     * so the listener runs on the handler's thread; with no handler or listener the failure is
     * only logged.
     */
    private void mAdFailCode( final Object obj, final String id, final String type,
                              final String status, final String jsonDataString ) {

        MzLog.w("AdManView mAdFailCode : id " + id);
        MzLog.w("AdManView mAdFailCode : type " + type);
        MzLog.w("AdManView mAdFailCode : status " + status);
        MzLog.w("AdManView mAdFailCode : jsonDataString " + jsonDataString);
        if( this.eventHandler != null ) {

            if( this.adListener != null ) {

                new Thread( new Runnable() {
                    @Override
                    public void run() {

                        AdManView.this.eventHandler.post( new Runnable() {
                            @Override
                            public void run() {

                                AdManView.this.adListener.onAdFailCode(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                }).start();
            }
            else {
                MzLog.w( "AdManView : adListener미적용" );
                MzLog.devLog( "AdManView : adListener미적용" );
            }
        }
        else {
            MzLog.w( "AdManView : eventHandler is null" );
            MzLog.devLog( "AdManView : eventHandler is null" );
        }
    }

    private void requestAD() {

        try {

            // position is non-null here because request() creates it under the same location
            // condition before calling requestAD.
            if( AdConfig.USED.equals( adData.isLocation() ) ) {

                position.request( context, new Position.LocationChange() {

                    @Override
                    public void onPermissionSetting() {

                        MzLog.devLog("AdManView onPermissionSetting");
                        // This calls the listener directly, not through eventHandler, so it runs
                        // on whatever thread Position calls back on. Without a listener it does
                        // nothing.
                        if( AdManView.this.adListener!=null ) {
                            AdManView.this.adListener.onPermissionSetting(AdManView.this, AdManView.this.adData.getId());
                        }
                    }
                });
            }

            // Two parameter strings are built from the same ADID, one for AdConfig.API_BASE and
            // one for AdConfig.API_SSP. An exception in the location request or either build skips
            // the rest of the try block, but not the webview request below.
            param = apiManager.banner( MzConfig.adid, AdConfig.API_BASE );
            sspParam = apiManager.banner( MzConfig.adid, AdConfig.API_SSP );
        }
        catch( Exception ex ) {

            MzLog.e( "requestAD : "+ ex );
        }

        mzWebview.request( param, sspParam, adData, MzConfig.adid, eventHandler );

    }

    /**
     * A View can have only one parent, so it is detached from any current one before being added;
     * once added, later calls do nothing until destroy() resets the flag.
     */
    public void addBannerView( ViewGroup bannerArea ) {

        if( !isBannerInit ) {
            if( getParent() != null ) ( (ViewGroup) getParent() ).removeView( this );
            MzLog.devLog("AdManView addBannerView");
            MzLog.d("AdManView addBannerView");
            bannerArea.addView( this );
            isBannerInit = true;
        }
    }

    /**
     * Each call replaces the webview area of an earlier request, destroying its webview.
     */
    private void createWebView() {

        MzLog.d("createWebView");

        if( mzWebview!=null ) {
            mzWebview.onDestroy();
            removeView( mzWebview.getWebviewArea() );
        }

        // The new webview area becomes a child of this layout, and the webview is given this view
        // and the listener set by setData.
        mzWebview = new MZWebview( context, adData );
        mzWebview.setting( this, adListener );
        addView( mzWebview.getWebviewArea() );
    }

    private void sendWebParam() {

        // Does nothing before the first request has created a webview. On an exception the
        // previous param and sspParam are sent again.
        if( mzWebview!=null ) {
            try {
                param = apiManager.banner( MzConfig.adid, AdConfig.API_BASE );
                sspParam = apiManager.banner( MzConfig.adid, AdConfig.API_SSP );
            }
            catch( Exception ex ) {

                MzLog.e( "sendWebParam : "+ ex );
            }

            MzLog.d( "banner : ScheduleRequestPackage refresh call" );
            mzWebview.setData( param, sspParam );
        }
    }

    public void onDestroy() {

        MzLog.devLog("외부 호출 AdManView onDestroy");
        MzLog.d("외부 호출 onDestroy");

        destroy();
    }

    /**
     * Safe before setData() has run. It clears the schedules, GPS, webview and child views, and
     * resets isBannerInit so addBannerView() works again.
     */
    public void destroy() {

        MzLog.devLog("AdManView destroy");
        MzLog.d("AdManView destroy");
        if( scheduleRequestInitInfo!=null ) {
            scheduleRequestInitInfo.cancel();
        }

        if( scheduleRequestPackage!=null ) {
            scheduleRequestPackage.cancel();
        }

        // GPS is stopped only when location is in use, the only case where request() creates a
        // Position.
        if( adData!=null && AdConfig.USED.equals( adData.isLocation() ) ) {
            if( position!=null ) {
                position.stopUsingGPS();
            }
        }

        if( mzWebview!=null ) {
            mzWebview.onDestroy();
        }

        scheduleRequestInitInfo = null;
        scheduleRequestPackage = null;
        position = null;
        // removeAllViews also drops the webview area, so the view stays empty until the next
        // request creates a new webview.
        isBannerInit = false;

        removeAllViews();
    }

    /**
     * Removing the view from the window tears down the webview and schedules, so a view that is
     * later reattached needs a new request().
     */
    @Override
    protected void onDetachedFromWindow() {

        MzLog.devLog("banner : onDetachedFromWindow");
        MzLog.d("banner : onDetachedFromWindow");
        onDestroy();
        super.onDetachedFromWindow();
    }

    /**
     * onPause and onResume only forward to the current webview and do nothing before the first
     * request.
     */
    public void onPause() {

        MzLog.devLog("AdManView onPause");
        MzLog.d("AdManView onPause");
        if( mzWebview!=null ) {
            mzWebview.onPause();
        }
    }

    public void onResume() {

        MzLog.devLog("AdManView onResume");
        MzLog.d("AdManView onResume");
        if( mzWebview!=null ) {
            mzWebview.onResume();
        }
    }
}
