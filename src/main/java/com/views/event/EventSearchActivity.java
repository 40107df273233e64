/*
 * Lets the user choose a time range and a device for an event search, then passes that choice on
 * as an app-level message. onCreate wires the views, fills today's default range and loads the
 * device list from a per-user cache into a sorted, checkable list. Tapping the device field
 * reveals that list. Confirming the selection sets sid to one device's id or to "All". Search
 * checks the inputs, then sends message 1003 to the fun_event target and closes the screen. The
 * adapter's selection map, checkNum and isAll are shared by the list click handler and the
 * select-all and confirm buttons.
 */
package com.views.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.basic.APP;
import com.basic.DateTimePickerDialog;
import com.bean.BriefInfoBean;
import com.bean.Device;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.Validate;
import com.views.BaseApplication;
import com.views.Fun_Cloud;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventSearchActivity extends Activity implements View.OnClickListener {
    private EditText _startTM,_endTM,_devNames;
    private Button _btnSearch,_btnBack;
    private LinearLayout _layoutDev;
    private TextView _allSelect,_saveDevSelect;
    private ListView _devListView;
    private List<BriefInfoBean> deviceList = new ArrayList<BriefInfoBean>();
    /**
     * Maps a device sid to its name; confirm rebuilds it from the adapter's selection flags,
     * adding checked entries and removing unchecked ones.
     */
    private Map<String,String>selectDeviceList = new HashMap<String,String>();
    private DevListBoxAdapter _adapter = null;
    private boolean isAll = false;
    /**
     * Device id sent with the search: set to a single device's sid or "All" on confirm, and left
     * unchanged when confirm rejects the selection.
     */
    private String sid = "";
    private int checkNum = 0;//记录选中的条目数量
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fun_event_search);
        BaseApplication.getInstance().addActivity(this);
        _startTM = (EditText) findViewById(R.id.startTM);
        _endTM = (EditText) findViewById(R.id.endTM);
        _devNames = (EditText)findViewById(R.id.event_devNames);
        _btnSearch = (Button) findViewById(R.id.event_search);
        _btnBack = (Button) findViewById(R.id.event_back);
        _layoutDev = (LinearLayout) findViewById(R.id.event_search_devicelayout);
        _allSelect = (TextView) findViewById(R.id.event_search_all);
        _saveDevSelect = (TextView) findViewById(R.id.event_search_dev_confirm);
        _devListView = (ListView) findViewById(R.id.event_search_dev_listview);
        _startTM.setOnClickListener(new DateTimeOnClick());
        _endTM.setOnClickListener(new DateTimeOnClick());
        _devNames.setOnClickListener(this);
        _btnSearch.setOnClickListener(this);
        _btnBack.setOnClickListener(this);
        _allSelect.setOnClickListener(this);
        _saveDevSelect.setOnClickListener(this);
        // Must run after the EditText lookups, because initDate writes into _startTM and _endTM.
        initDate();
        getDevList();
    }

    @SuppressLint("SimpleDateFormat")
    public void initDate(){//初始化开始时间和结束时间
        Calendar calendar = Calendar.getInstance();
        Date date=calendar.getTime();
        // The characters 0 and : are not pattern letters, so the time part is copied literally and
        // only the date comes from today; start is midnight and end (below) is 23:59:59 of the
        // same day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        _startTM.setText(sdf.format(date));
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        _endTM.setText(sdf1.format(date));
    }

    public void getDevList(){
        try {
            deviceList.clear();
            // The cached device array is stored per user under the user id plus "_devices".
            String json = Fun_Cloud.instance.cache.getAsString(Constants.userid + "_devices");
            // A missing value or "{}" means no devices, so the list stays empty but the adapter and
            // click listener are still set up.
            if(json != null && !json.equals("{}")){
                JSONArray array = JSON.parseArray(json);
                for (int i = 0; i < array.size(); i++) {
                    Device dev = JSON.toJavaObject(
                            (JSON) array.get(i), Device.class);
                    BriefInfoBean b = new BriefInfoBean();
                    b.setSid(dev.getSid());
                    b.setName(dev.getDevname());
                    // 0=离线 1=在线
                    if (dev.getOnline() == 0) {
                        // Offline devices get a state of the array size plus one, so with 4 cached
                        // devices each offline one gets 5; online devices keep 1, and any other
                        // online value leaves the state unset.
                        b.setState((array.size()) + 1);
                    } else if(dev.getOnline() == 1){
                        b.setState(dev.getOnline());
                    }
                    deviceList.add(b);
                }
            }
            // Ordering comes from BriefInfoBean's own comparison, and the adapter's selection
            // indices refer to positions in this sorted list.
            Collections.sort(deviceList);
            _adapter = new DevListBoxAdapter(this);
            _adapter.addItems(deviceList);
            _devListView.setAdapter(_adapter);
            _devListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View item, int position,
                                        long id) {
                    DevListBoxAdapter.ViewHolder holder = (DevListBoxAdapter.ViewHolder) item.getTag();
                    holder.cb.toggle();
                    if(holder.cb.isChecked()){//选中状态
                            checkNum++;//选中一个条目累加一次
                            // Clears every flag before setting the tapped row, so the list acts as
                            // a single choice: tapping row 2 while row 0 is checked leaves only
                            // row 2 selected.
                            for(int i=0;i<deviceList.size();i++){
                                if(_adapter.getIsSelected().get(i)){
                                    _adapter.getIsSelected().put(i,false);
                                }
                            }
                            _adapter.getIsSelected().put(position,holder.cb.isChecked());
                            dataChanged();
                    }else{
                        // Unchecking only clears this row; other rows were already cleared when it
                        // was checked.
                        _adapter.getIsSelected().put(position,false);
                        checkNum--;
                    }
                }
            });
        }catch (Exception e){}
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()){
                case R.id.event_back://退出
                    finish();
                    break;
                case R.id.event_devNames://显示设备列表
                    if(_layoutDev.getVisibility() == View.GONE){
                        _layoutDev.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.event_search://根据条件查询
                    String devNames = _devNames.getText().toString();
                    // A search needs a device name filled in by a successful confirm, so a freshly
                    // opened screen shows a prompt instead of searching.
                    if(devNames == null || devNames.equals("")){
                        APP.ShowToast(getString(R.string.event_search_device));
                    }else{
                        String sTM = _startTM.getText().toString();
                        String eTM = _endTM.getText().toString();
                        if(!Validate.isFirstTimelower(sTM,eTM)){
                            APP.ShowToast(getString(R.string.st_repeat_prompt));
                            return;
                        }
                        // The message carries its own copies of both times and sid in the Bundle,
                        // so the values still reach the fun_event target after the screen
                        // finishes.
                        finish();
                        Bundle bdData = new Bundle();
                        bdData.putString("startTime",sTM);
                        bdData.putString("endTime",eTM);
                        bdData.putString("sid",sid);
                        Message msg = new Message();
                        msg.setData(bdData);
                        msg.what = 1003;
                        APP.SendMsg(R.id.fun_event, msg);
                    }
                    break;
                case R.id.event_search_all://选择所有设备
                    // isAll toggles between select-all and clear-all; clearing decrements checkNum
                    // once for each row that was set.
                    if(isAll){
                        isAll = false;
                        for(int i=0;i<deviceList.size();i++){
                            if(_adapter.getIsSelected().get(i)){
                                _adapter.getIsSelected().put(i, false);
                                checkNum--;
                            }
                        }
                    }else{
                        isAll = true;
                        for(int i=0;i<deviceList.size();i++){
                            _adapter.getIsSelected().put(i, true);
                        }
                        // After select-all, checkNum equals the number of devices, for example 3
                        // for three listed devices.
                        checkNum = deviceList.size();
                    }
                    dataChanged();
                    break;
                case R.id.event_search_dev_confirm:
                    for(int i=0;i<deviceList.size();i++){
                        if(_adapter.getIsSelected().get(i)){
                            selectDeviceList.put(deviceList.get(i).getSid(),deviceList.get(i).getName());
                        }else{
                            selectDeviceList.remove(deviceList.get(i).getSid());
                        }
                    }
                    // Exactly one selected device becomes the target. A full selection becomes
                    // "All"; with a single listed device, the one-device branch is taken first.
                    // With no devices and none selected, both sizes are 0, so "All" is chosen. Any
                    // other count, such as 2 of 3, only shows a prompt.
                    if(selectDeviceList.size()==1){
                        for(Map.Entry<String,String> entry:selectDeviceList.entrySet()){
                            sid = entry.getKey();
                            _devNames.setText(entry.getValue());
                        }
                    }else if(selectDeviceList.size()==deviceList.size()){
                        sid = "All";
                        _devNames.setText("All");
                    }else{
                        APP.ShowToast(getString(R.string.event_search_device));
                    }
                    break;
            }
        }catch (Exception e){}
    }
    /**
     * Redraws the list so the checkboxes match the adapter's selection map after bulk changes.
     */
    private void dataChanged() {
        // 通知listView刷新
        _adapter.notifyDataSetChanged();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the lists, the ListView and the adapter when the activity is destroyed; no handler
        // may use them after this.
        deviceList = null;
        selectDeviceList = null;
        _devListView = null;
        _adapter = null;
    }
    /**
     * Shared by both time fields: the picker is given the tapped EditText, which it writes the
     * chosen date and time into.
     */
    private final class DateTimeOnClick implements View.OnClickListener {//时间选择对话框
        public void onClick(View v) {
            new DateTimePickerDialog(EventSearchActivity.this).dateTimePickDialog((EditText) v,0);
        }
    }
}
