/*
 * Throttles repeated actions such as button taps: one static flag stays open until an action runs,
 * then closes for 3000 ms until a posted Runnable reopens it. All state is static, so every caller
 * shares one window.
 */
package com.ellevio.common;

import android.os.Handler;

import java.util.concurrent.Callable;

public class MZBtnUtils {
    private static boolean isDelayClick = true;
    /**
     * Binds to the looper of the thread that first loads this class.
     */
    static Handler handler =  new Handler();
    static  Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setDelayClick(true);
        }
    };

    public static void setDelayClick(Callable<Boolean> fun){
        if(getIsDelayClick()) {
            try {
                fun.call();
            } catch (Exception e) {
                MzLog.e("setDelayClick : " + e);
            }
        }
        setDelayClick();
    }

    public static boolean getIsDelayClick(){
        return isDelayClick;
    }

    public static void setDelayClick(boolean isDelayClick) {
        MZBtnUtils.isDelayClick = isDelayClick;
    }

    public static void setDelayClick(){
        if(getIsDelayClick()){
            setDelayClick(false);
            handler.postDelayed(runnable,3000);
        }
    }

}
