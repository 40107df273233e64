/*
 * Shows locally stored videos and images in one screen with two tabs, swapping a video fragment or
 * an image fragment into the ui_container view. A check button toggles a selection mode, with a
 * delete bar, on the fragment of the current tab, and a back button finishes the screen. onCreate
 * looks up the buttons and then calls loadLocalVideoAndImg, which wires the tabs and shows the
 * first fragment through showFragment. _localIndex, isCheck and the two lazily created fragment
 * instances are shared by the tab listeners, showFragment and onClick.
 */
package com.views.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.laviewpano.R;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.BaseApplication;
import com.views.bovine.Fra_VideoActivity;

/**
 * 本地展示视图控制器，包括视频和图片
 */
public class LocalMediaActivity extends Activity implements OnClickListener {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private String TAG = "LocalMediaActivity";
    /**
     * Current tab: 0 is video, 1 is image. The tab listeners and showFragment read it to decide
     * which fragment the check button acts on.
     */
    public int _localIndex = 0;
    /**
     * Set to this in onCreate before loadLocalVideoAndImg runs, because every ContextCompat colour
     * lookup below reads it.
     */
    private Context context;
    private Button _imgCheck;
    private Button _back;
    public TextView _localVideo;
    public TextView _localImg;
    private View _lineVideo;
    private View _lineImg;
    /**
     * Each fragment is created on its first showFragment call and reused afterwards, so switching
     * back to a tab shows the same instance with its state.
     */
    private Fra_VideoActivity videoFragment = null;
    private Frg_ImgActivity snapFragment = null;
    /**
     * Whether selection mode is on; one flag serves both tabs and switches the check button
     * between the choice and cancelchoice drawables.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.init_medias);
        // Registers this activity with the application-wide instance.
        BaseApplication.getInstance().addActivity(this);
        _imgCheck = (Button) findViewById(R.id.btn_check_img);
        _imgCheck.setOnClickListener(this);
        context = this;
        _back = (Button) findViewById(R.id.my_local_back);
        _back.setOnClickListener(this);
        // Keeps the soft keyboard hidden while this screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs after _imgCheck and context are set, because showFragment and the tab listeners use
        // both.
        loadLocalVideoAndImg();
    }

    /* 视频或图片选项卡点击 */
    public void loadLocalVideoAndImg() {
        try {
            // A null _localVideo marks the first call: that call finds the tab views, colours the
            // start tab, shows its fragment and installs the tab listeners. Later calls only
            // re-show the image tab when _localIndex is 1.
            if (_localVideo == null) {
                _localVideo = (TextView) findViewById(R.id.local_textVideo);
                _localImg = (TextView) findViewById(R.id.local_textImg);
                _lineVideo = findViewById(R.id.lineVideo);
                _lineImg = findViewById(R.id.lineImg);
                // Only the text of the starting tab is coloured here; the underline views keep the
                // colours set in the layout until a tab is tapped.
                if (_localIndex == 0) {
                    if (context == null) {
                        LogUtil.d(TAG, "cnotext is null!");
                    }
                    if (_localVideo == null) {
                        LogUtil.d(TAG, "_localVideo is null!");
                    }
                    // A failed colour lookup is only logged, so the first fragment is still shown.
                    try {
                        _localVideo.setTextColor(ContextCompat.getColor(context, R.color.blue_menu));
                    } catch (Exception e) {
                        LogUtil.e(TAG,""+e.toString());
                    }
                } else {
                    _localImg.setTextColor(ContextCompat.getColor(context, R.color.blue_menu));
                }
                // The starting fragment is shown before the tab listeners exist, so it is on
                // screen even if wiring them fails.
                showFragment(_localIndex);
                _localVideo.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The index is set before showFragment, so the check button then acts on
                        // the video fragment; the text and underline colours of both tabs are
                        // swapped together.
                        _localIndex = 0;
                        _localVideo.setTextColor(ContextCompat.getColor(context, R.color.blue_menu));
                        _localImg.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                        _lineVideo.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_menu));
                        _lineImg.setBackgroundColor(ContextCompat.getColor(context, R.color.fun_bkcolor));
                        showFragment(0);
                    }
                });
                _localImg.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Mirror of the video listener: index 1 makes the check button act on the
                        // image fragment.
                        _localIndex = 1;
                        _localImg.setTextColor(ContextCompat.getColor(context, R.color.blue_menu));
                        _localVideo.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                        _lineVideo.setBackgroundColor(ContextCompat.getColor(context, R.color.fun_bkcolor));
                        _lineImg.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_menu));
                        showFragment(1);
                    }
                });
            } else {
                // On a repeat call with the video tab current, nothing is redone.
                if (_localIndex == 1) {
                    showFragment(_localIndex);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving the screen in whatever state it
            // reached.
            LogUtil.d(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    /**
     * Both tabs share one selection flag. While it is set, a tap on either tab (the one being left
     * or the one shown) ends selection mode on both fragments and resets the check button, so
     * isCheck does not carry over.
     */
    @SuppressLint("NewApi")
    public void showFragment(int num) {
        try {
            if (num == 0) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction frTransaction = fragmentManager.beginTransaction();
                if (videoFragment == null) {
                    videoFragment = new Fra_VideoActivity();
                }
                // replace removes the fragment currently in ui_container, so only one tab's
                // fragment is attached at a time.
                frTransaction.replace(R.id.ui_container,videoFragment);
                // Commits even after the activity state has been saved; such a change can be lost
                // if the activity is later restored.
                frTransaction.commitAllowingStateLoss();
                if (isCheck) {
                    isCheck = false;
                    // The image fragment exists only once its tab has been opened, so it is
                    // checked for null before its selection is cleared.
                    if (snapFragment != null) {
                        snapFragment.isChoiced=false;
                        snapFragment.positionList.clear();
                        snapFragment.il_delete.setVisibility(View.GONE);
                    }
                    videoFragment.setCheckState(false);
                    videoFragment.il_delete.setVisibility(View.GONE);
                    _imgCheck.setBackgroundResource(R.drawable.choice);
                }
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction frTransaction = fragmentManager.beginTransaction();
                if (snapFragment == null) {
                    snapFragment = new Frg_ImgActivity();
                }
               frTransaction.replace(R.id.ui_container,snapFragment);
                frTransaction.commitAllowingStateLoss();
                if (isCheck) {
                    isCheck = false;
                    videoFragment.setCheckState(false);
                    videoFragment.il_delete.setVisibility(View.GONE);
                    snapFragment.isChoiced=false;
                    // Closing the adapter ends the image list's selection display; the video
                    // fragment is reset as well, since the flag is shared.
                    snapFragment._imgListViewAdapter.close();
                    if (snapFragment.il_delete != null) {
                        snapFragment.il_delete.setVisibility(View.GONE);
                    }
                    _imgCheck.setBackgroundResource(R.drawable.choice);
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, ExceptionsOperator.getExceptionInfo(e));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment references so a new instance of this activity builds fresh ones.
        videoFragment = null;
        snapFragment = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_local_back:
                finish();
                break;
            case R.id.btn_check_img:
                // Toggles selection on the current tab. For example, on the video tab with isCheck
                // false, a tap sets isCheck true, shows the delete bar and shows cancelchoice; the
                // next tap also clears the chosen positions and refreshes the list.
                if (_localIndex == 0) {//视频界面
                    if (isCheck) {
                        isCheck = false;
                        videoFragment.setCheckState(false);
                        videoFragment.il_delete.setVisibility(View.GONE);
                        _imgCheck.setBackgroundResource(R.drawable.choice);
                        videoFragment._adapter.positionList.clear();
                        videoFragment._adapter.notifyDataSetChanged();
                    } else {
                        isCheck = true;
                        videoFragment.setCheckState(true);
                        videoFragment.il_delete.setVisibility(View.VISIBLE);
                        _imgCheck.setBackgroundResource(R.drawable.cancelchoice);
                    }
                } else if (_localIndex == 1) {//图片界面
                    // Cancelling on the image tab clears the chosen positions before the adapter
                    // is closed.
                    if (isCheck) {
                        isCheck = false;
                        _imgCheck.setBackgroundResource(R.drawable.choice);
                        snapFragment.isChoiced=false;
                        snapFragment.il_delete.setVisibility(View.GONE);
                        snapFragment.positionList.clear();
                       snapFragment._imgListViewAdapter.close();
                    } else {
                        isCheck = true;
                        snapFragment.isChoiced=true;
                        snapFragment.il_delete.setVisibility(View.VISIBLE);
                        _imgCheck.setBackgroundResource(R.drawable.cancelchoice);
                    }
                }
                break;
            default:
                break;
        }

    }
}
