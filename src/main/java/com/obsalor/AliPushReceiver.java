/*
 * Handles a tap on an Alibaba push notification by tearing down any running playback and returning
 * the app to its main screen. It first stops single-view or multi-view live video and record
 * playback through their static instances. It then finishes every stacked activity except the main
 * one, switches the main view to 1 and posts event 1004. Constants._isOnclickOpened is raised only
 * when single-view play is stopped, and it is cleared at the end.
 */
package com.obsalor;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.basic.APP;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.BaseApplication;
import com.views.Fun_RecordPlay;
import com.views.opengl.Fun_RealPlayerOpenGL;
import com.views.opengl.yuv.Fun_RealPlayerMultiOpenGL;

import java.util.Stack;

/**
 *         
 *         阿里推送通知接收器
 */
public class AliPushReceiver extends MessageReceiver {

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        try {
            // Single-view play takes priority: multi-view is exited only when no single-view
            // player is playing.
            if (Fun_RealPlayerOpenGL.instance != null && Fun_RealPlayerOpenGL.isPlay) {
                Constants._isOnclickOpened = true;
                Fun_RealPlayerOpenGL.instance.stop();
            } else if (Fun_RealPlayerMultiOpenGL.instance != null) {
                Fun_RealPlayerMultiOpenGL.instance.exitDeleteDevice();
            }
            //如果录像播放页面在运行，结束
            if (Fun_RecordPlay.instance != null) {
                Fun_RecordPlay.instance.stop();
            }
            // 主界面不存在时不处理
            Activity mainActivity = APP.GetMainActivity();
            if (mainActivity == null) {
                // Returning from inside the try also skips super.onNotificationOpened below,
                // whereas an exception is logged and the super call still runs.
                return;
            }

            Stack<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
            for (Activity activity : activityStack) {
                // The name is compared as an exact string, so only the activity whose local class
                // name matches stays open, and every other entry in the BaseApplication stack is
                // finished.
                if (!activity.getLocalClassName().equals("com.views.Main")) {
                    activity.finish();
                }
            }
            APP.GetMainActivity().ShowXView(1);
			APP.GetMainActivity().resetToolbarButton(1);
            APP.SendMsg(R.id.fun_event, 1004, 0);
            Constants._isOnclickOpened = false;
        } catch (Exception err) {
            LogUtil.e("AliPushReceiver", ExceptionsOperator.getExceptionInfo(err));
        }
        super.onNotificationOpened(context, title, summary, extraMap);
    }
}
