/*
 * Backs a single-choice settings list of strings: each row shows its text with an icon, and only
 * the row whose position equals index gets the selected icon. Tapping a row makes it the selection
 * and then, depending on type, sends one JSON configManager.setConfig command through
 * SDK.ExtCommandReq to the device session in SETMainActivity.device.sid. Type 1 sends the row text
 * as Language, type 2 sends the row position as the NTP TimeZone, and type 3 sends a whole
 * VideoInOptions table whose Mirror flags are true only for row 1. Any other type only moves the
 * selection. The command is built and sent inside the click listener, and the return value of
 * ExtCommandReq is ignored.
 */
package com.adapter;

import P2P.SDK;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.setting.SETMainActivity;

import java.util.List;

/**
 * The list is held by reference, not copied, so changes the caller makes to it show up after the
 * next notifyDataSetChanged; getCount, getItem and getView all read it directly.
 */
public class LanAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The constructors take a raw List, so any list is accepted, but getView hands each element to
	 * setText as a String, so a non-String element throws ClassCastException when its row is
	 * drawn.
	 */
	private List<String> list;
	@Override
	public int getCount() {
		// A null list makes this throw, so both constructors need a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * type picks what a tap sends (1 language, 2 time zone, 3 mirror, any other value nothing);
	 * index is the selected row position, and a value outside 0 to count-1 leaves every row
	 * unselected.
	 */
	private int type;private int index;
	/**
	 * Read only by the type 3 commands, where it becomes the params channel; the four-argument
	 * constructor leaves it at the int default 0.
	 */
	private int channel;
	public int getIndex() {
		return index;
	}

	/**
	 * Moves the selection without sending anything to the device, then redraws so the selected
	 * icon follows the new position.
	 */
	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
	}
	/**
	 * Leaves channel at 0, which only matters when type is 3.
	 */
	public LanAdapter(Context context,List list,int index,int type){
		this.context=context;
		this.list=list;
		this.index=index;
		this.type=type;
	}
	/**
	 * Needed for type 3 whenever the mirror command should target a channel other than 0.
	 */
	public LanAdapter(Context context,List list,int index,int type,int channel){
		this.context=context;
		this.list=list;
		this.index=index;
		this.type=type;
		this.channel=channel;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated once and its child views are found and cached
		// in a ZoneHolder stored as the view tag, and a reused row gets that holder back from the
		// tag instead of searching again.
		final ZoneHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout params on the row's root element, so
			// the row is sized by the list's defaults rather than by its layout file.
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_zone_item, null);
			holder = new ZoneHolder();
			holder.zoneText = (TextView) convertView.findViewById(R.id.tv_zoneText);
			holder.zoneImg = (ImageView) convertView.findViewById(R.id.iv_zoneImg);
			holder.zone=(RelativeLayout) convertView.findViewById(R.id.zone);
			convertView.setTag(holder);
		}else {
			holder = (ZoneHolder) convertView.getTag();
		}
		holder.zoneText.setText(list.get(position));
		// The unselected icon is set first because a recycled row may still show the selected icon
		// from the position it held before; only the row at index is then switched, so at most one
		// row looks selected.
		holder.zoneImg.setImageResource(R.drawable.st_unchoose);
		if(position==index){
			holder.zoneImg.setImageResource(R.drawable.st_language);
		}
		// A new listener is attached on every bind so it captures this call's position and holder;
		// the zone container takes the tap, not only the text or icon.
		holder.zone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection changes before anything is sent and for every type, and it is not
				// rolled back, because nothing here reads a reply from the device.
				index=position;
				if(type==1){
					//发送设置语言请求
					String str=holder.zoneText.getText().toString();
					// The visible row text is what gets sent; only when the app language is "zh"
					// and the text equals Constants.language_cn is it replaced by "SimpChinese",
					// so every other row is sent exactly as displayed.
					if (Constants.language.equals("zh")) {
						if (str.equals(Constants.language_cn)) {
							str = "SimpChinese";
						}
					}
					// For example, a row whose text is Foo produces params with name Language and
					// table "Foo"; the text is concatenated into the JSON as it stands.
					String temp = 
							"{"
								+ "\"id\":154,"
								+ "\"method\":\"configManager.setConfig\","
								+ "\"params\":{"
										+ "\"name\":\"Language\","
										+ "\"table\":\""+str+"\""
										+ "}"
										+ "}";
					// The first argument is fixed at 1, and the length passed is the byte array's
					// length, not the string's, so multi-byte characters in the row text are
					// counted correctly.
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, temp.getBytes(),temp.getBytes().length);
				}else if(type==2){
					//发送设置时区的请求
					String temp ="{\"id\":156,"
							+ "\"method\":\"configManager.setConfig\","
							+"\"params\":{"
							+"\"name\":\"NTP\","
							+"\"table\":{"
							+"\"Address\":\"clock.isc.org\","
							+"\"Enable\":false,"
							+"\"Port\":123,"
							+"\"TimeZone\":" + position
							+ ",\"UpdatePeriod\":10"
							+"}"
							+"}"
							+"}";
					// TimeZone is the tapped row's position, so the list order must match the
					// device's time zone numbering: tapping the fourth row sends TimeZone 3. Every
					// other NTP field is the same constant on every tap, including Enable false,
					// Port 123 and UpdatePeriod 10.
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, temp.getBytes(),temp.getBytes().length);
					Log.i("jdoe", "发送设置时区请求！");
				}else if (type==3) {
					//位置1开启镜像，其他关闭镜像
					if (position==1) {
						// Only row 1 sends this table, with Mirror true at the top level and
						// inside both NightOptions and NormalOptions; each tap also sends fixed
						// values for every other image field in the table, such as exposure, gain
						// and white balance.
						String setVideoInOptions = "{\"id\":170,"
								+ "\"method\":\"configManager.setConfig\","
								+ "\"params\":{\"channel\":"+channel+","
								+ "\"name\":\"VideoInOptions\","
								+ "\"table\":"
								+ "[{\"AntiFlicker\":0,"
								+ "\"ApertureSensitivity\":50,"
								+ "\"AutoSyncPhase\":false,"
								+ "\"Backlight\":0,"
								+ "\"BacklightRegion\":[3096,3096,5096,5096],"
								+ "\"ColorMode\":0,"
								+ "\"ColorTemperatureLevel\":100,"
								+ "\"Compansation\":84,"
								+ "\"DSmartIrFarLevel\":50,"
								+ "\"DSmartIrNearLevel\":50,"
								+ "\"DayNightColor\":1,"
								+ "\"DayNightSwitchDelay\":6,"
								+ "\"Delog\":0,"
								+ "\"DoubleExposure\":0,"
								+ "\"DuskOptions\":{\"ExternalSyncPhase\":125},"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"ExternalSync\":0,"
								+ "\"ExternalSyncPhase\":125,"
								+ "\"FlashControl\":{\"DelayTime\":0,"
								+ "\"Mode\":0,"
								+ "\"Pole\":0,"
								+ "\"PreValue\":40,"
								+ "\"Value\":0},"
								+ "\"Flip\":false,"
								+ "\"\":0,"
								+ "\"FocusRect\":[0,0,8191,8191],"
								+ "\"Gain\":0,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":0,"
								+ "\"GainRed\":50,"
								+ "\"GammaMode\":2,"
								+ "\"GlareInhibition\":0,"
								+ "\"ImageMode\":\"Transparent\","
								+ "\"InfraRed\":false,"
								+ "\"IrisAuto\":true,"
								+ "\"Mirror\":true,"
								+ "\"NightOptions\":{\"AntiFlicker\":0,"
								+ "\"ApertureSensitivity\":50,"
								+ "\"Backlight\":0,"
								+ "\"BacklightRegion\":[3096,3096,5096,5096],"
								+ "\"BrightnessThreshold\":50,"
								+ "\"ColorMode\":0,"
								+ "\"Compansation\":84,"
								+ "\"DSmartIrFarLevel\":50,"
								+ "\"DSmartIrNearLevel\":50,"
								+ "\"DayNightColor\":1,"
								+ "\"DayNightSwitchDelay\":6,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"ExternalSync\":0,"
								+ "\"ExternalSyncPhase\":125,"
								+ "\"Flip\":false,"
								+ "\"Gain\":2,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":0,"
								+ "\"GainRed\":50,"
								+ "\"GlareInhibition\":0,"
								+ "\"ImageMode\":\"Transparent\","
								+ "\"IrisAuto\":true,"
								+ "\"Mirror\":true,"
								+ "\"Profile\":3,"
								+ "\"ReferenceLevel\":50,"
								+ "\"Rotate90\":0,"
								+ "\"SmartIrLevel\":50,"
								+ "\"SmartIrMode\":0,"
								+ "\"SunriseHour\":0,"
								+ "\"SunriseMinute\":0,"
								+ "\"SunriseSecond\":0,"
								+ "\"SunsetHour\":23,"
								+ "\"SunsetMinute\":59,"
								+ "\"SunsetSecond\":59,"
								+ "\"SwitchMode\":0,"
								+ "\"TemporaryConfigs\":{\"AntiFlicker\":0,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureValue1\":0.1,"
								+ "\"ExposureValue2\":80,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":10},"
								+ "\"WhiteBalance\":\"Auto\","
								+ "\"WideDynamicRange\":0,"
								+ "\"WideDynamicRangeMode\":0},"
								+ "\"NormalOptions\":{\"AntiFlicker\":0,"
								+ "\"ApertureSensitivity\":50,"
								+ "\"Backlight\":0,"
								+ "\"BacklightRegion\":[3096,3096,5096,5096],"
								+ "\"BrightnessThreshold\":50,"
								+ "\"ColorMode\":0,"
								+ "\"Compansation\":84,"
								+ "\"DSmartIrFarLevel\":50,"
								+ "\"DSmartIrNearLevel\":50,"
								+ "\"DayNightColor\":1,"
								+ "\"DayNightSwitchDelay\":6,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"ExternalSync\":0,"
								+ "\"ExternalSyncPhase\":125,"
								+ "\"Flip\":false,"
								+ "\"Gain\":2,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":0,"
								+ "\"GainRed\":50,"
								+ "\"GlareInhibition\":0,"
								+ "\"ImageMode\":\"Transparent\","
								+ "\"IrisAuto\":true,"
								+ "\"Mirror\":true,"
								+ "\"Profile\":0,"
								+ "\"ReferenceLevel\":50,"
								+ "\"Rotate90\":0,"
								+ "\"SmartIrLevel\":50,"
								+ "\"SmartIrMode\":0,"
								+ "\"SunriseHour\":0,"
								+ "\"SunriseMinute\":0,"
								+ "\"SunriseSecond\":0,"
								+ "\"SunsetHour\":23,"
								+ "\"SunsetMinute\":59,"
								+ "\"SunsetSecond\":59,"
								+ "\"SwitchMode\":0,"
								+ "\"TemporaryConfigs\":{\"AntiFlicker\":0,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureValue1\":0.1,"
								+ "\"ExposureValue2\":80,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":10},"
								+ "\"WhiteBalance\":\"Auto\","
								+ "\"WideDynamicRange\":0,"
								+ "\"WideDynamicRangeMode\":0},"
								+ "\"ReferenceLevel\":50,"
								+ "\"ReferenceLevelEnable\":false,"
								+ "\"Rotate90\":0,"
								+ "\"SignalFormat\":\"BT656\","
								+ "\"SmartIrLevel\":50,"
								+ "\"SmartIrMode\":0,"
								+ "\"Snapshot\":{\"ColorTemperatureLevel\":50,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"Gain\":2,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainRed\":50,"
								+ "\"WhiteBalance\":\"Disable\"},"
								+ "\"TemporaryConfigs\":{\"AntiFlicker\":0,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureValue1\":0.1,"
								+ "\"ExposureValue2\":80,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":10},"
								+ "\"WhiteBalance\":\"Auto\","
								+ "\"WideDynamicRange\":0,"
								+ "\"WideDynamicRangeMode\":0}],"
								+ "\"options\":\"\"}}";
								// The channel inside the payload comes from the five-argument
								// constructor; the first argument and session are the same as for
								// the other types.
								SDK.ExtCommandReq(1, SETMainActivity.device.sid,setVideoInOptions.getBytes(),
										setVideoInOptions.getBytes().length);
					}else {
						// Any position other than 1, including 0, sends this table with all three
						// Mirror flags false. Apart from those flags, the id values and the
						// trailing session and id fields here, the two payloads are the same, so a
						// change to any other field has to be made in both.
						String setVideoInOptions = "{\"id\":158,"
								+ "\"method\":\"configManager.setConfig\","
								+ "\"params\":{\"channel\":"+channel+","
								+ "\"name\":\"VideoInOptions\","
								+ "\"table\":"
								+ "[{\"AntiFlicker\":0,"
								+ "\"ApertureSensitivity\":50,"
								+ "\"AutoSyncPhase\":false,"
								+ "\"Backlight\":0,"
								+ "\"BacklightRegion\":[3096,3096,5096,5096],"
								+ "\"ColorMode\":0,"
								+ "\"ColorTemperatureLevel\":100,"
								+ "\"Compansation\":84,"
								+ "\"DSmartIrFarLevel\":50,"
								+ "\"DSmartIrNearLevel\":50,"
								+ "\"DayNightColor\":1,"
								+ "\"DayNightSwitchDelay\":6,"
								+ "\"Delog\":0,"
								+ "\"DoubleExposure\":0,"
								+ "\"DuskOptions\":{\"ExternalSyncPhase\":125},"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"ExternalSync\":0,"
								+ "\"ExternalSyncPhase\":125,"
								+ "\"FlashControl\":{\"DelayTime\":0,"
								+ "\"Mode\":0,"
								+ "\"Pole\":0,"
								+ "\"PreValue\":40,"
								+ "\"Value\":0},"
								+ "\"Flip\":false,"
								+ "\"\":0,"
								+ "\"FocusRect\":[0,0,8191,8191],"
								+ "\"Gain\":0,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":0,"
								+ "\"GainRed\":50,"
								+ "\"GammaMode\":2,"
								+ "\"GlareInhibition\":0,"
								+ "\"ImageMode\":\"Transparent\","
								+ "\"InfraRed\":false,"
								+ "\"IrisAuto\":true,"
								+ "\"Mirror\":false,"
								+ "\"NightOptions\":{\"AntiFlicker\":0,"
								+ "\"ApertureSensitivity\":50,"
								+ "\"Backlight\":0,"
								+ "\"BacklightRegion\":[3096,3096,5096,5096],"
								+ "\"BrightnessThreshold\":50,"
								+ "\"ColorMode\":0,"
								+ "\"Compansation\":84,"
								+ "\"DSmartIrFarLevel\":50,"
								+ "\"DSmartIrNearLevel\":50,"
								+ "\"DayNightColor\":1,"
								+ "\"DayNightSwitchDelay\":6,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"ExternalSync\":0,"
								+ "\"ExternalSyncPhase\":125,"
								+ "\"Flip\":false,"
								+ "\"Gain\":2,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":0,"
								+ "\"GainRed\":50,"
								+ "\"GlareInhibition\":0,"
								+ "\"ImageMode\":\"Transparent\","
								+ "\"IrisAuto\":true,"
								+ "\"Mirror\":false,"
								+ "\"Profile\":3,"
								+ "\"ReferenceLevel\":50,"
								+ "\"Rotate90\":0,"
								+ "\"SmartIrLevel\":50,"
								+ "\"SmartIrMode\":0,"
								+ "\"SunriseHour\":0,"
								+ "\"SunriseMinute\":0,"
								+ "\"SunriseSecond\":0,"
								+ "\"SunsetHour\":23,"
								+ "\"SunsetMinute\":59,"
								+ "\"SunsetSecond\":59,"
								+ "\"SwitchMode\":0,"
								+ "\"TemporaryConfigs\":{\"AntiFlicker\":0,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureValue1\":0.1,"
								+ "\"ExposureValue2\":80,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":10},"
								+ "\"WhiteBalance\":\"Auto\","
								+ "\"WideDynamicRange\":0,"
								+ "\"WideDynamicRangeMode\":0},"
								+ "\"NormalOptions\":{\"AntiFlicker\":0,"
								+ "\"ApertureSensitivity\":50,"
								+ "\"Backlight\":0,"
								+ "\"BacklightRegion\":[3096,3096,5096,5096],"
								+ "\"BrightnessThreshold\":50,"
								+ "\"ColorMode\":0,"
								+ "\"Compansation\":84,"
								+ "\"DSmartIrFarLevel\":50,"
								+ "\"DSmartIrNearLevel\":50,"
								+ "\"DayNightColor\":1,"
								+ "\"DayNightSwitchDelay\":6,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"ExternalSync\":0,"
								+ "\"ExternalSyncPhase\":125,"
								+ "\"Flip\":false,"
								+ "\"Gain\":2,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":0,"
								+ "\"GainRed\":50,"
								+ "\"GlareInhibition\":0,"
								+ "\"ImageMode\":\"Transparent\","
								+ "\"IrisAuto\":true,"
								+ "\"Mirror\":false,"
								+ "\"Profile\":0,"
								+ "\"ReferenceLevel\":50,"
								+ "\"Rotate90\":0,"
								+ "\"SmartIrLevel\":50,"
								+ "\"SmartIrMode\":0,"
								+ "\"SunriseHour\":0,"
								+ "\"SunriseMinute\":0,"
								+ "\"SunriseSecond\":0,"
								+ "\"SunsetHour\":23,"
								+ "\"SunsetMinute\":59,"
								+ "\"SunsetSecond\":59,"
								+ "\"SwitchMode\":0,"
								+ "\"TemporaryConfigs\":{\"AntiFlicker\":0,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureValue1\":0.1,"
								+ "\"ExposureValue2\":80,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":10},"
								+ "\"WhiteBalance\":\"Auto\","
								+ "\"WideDynamicRange\":0,"
								+ "\"WideDynamicRangeMode\":0},"
								+ "\"ReferenceLevel\":50,"
								+ "\"ReferenceLevelEnable\":false,"
								+ "\"Rotate90\":0,"
								+ "\"SignalFormat\":\"BT656\","
								+ "\"SmartIrLevel\":50,"
								+ "\"SmartIrMode\":0,"
								+ "\"Snapshot\":{\"ColorTemperatureLevel\":50,"
								+ "\"ExposureSpeed\":0,"
								+ "\"ExposureValue1\":0,"
								+ "\"ExposureValue2\":40,"
								+ "\"Gain\":2,"
								+ "\"GainAuto\":true,"
								+ "\"GainBlue\":50,"
								+ "\"GainGreen\":50,"
								+ "\"GainRed\":50,"
								+ "\"WhiteBalance\":\"Disable\"},"
								+ "\"TemporaryConfigs\":{\"AntiFlicker\":0,"
								+ "\"Delog\":0,"
								+ "\"ExposureMode\":7,"
								+ "\"ExposureValue1\":0.1,"
								+ "\"ExposureValue2\":80,"
								+ "\"GainMax\":50,"
								+ "\"GainMin\":10},"
								+ "\"WhiteBalance\":\"Auto\","
								+ "\"WideDynamicRange\":0,"
								+ "\"WideDynamicRangeMode\":0}],"
								+ "\"options\":\"\"},"
								+ "\"session\":122669470,"
								+ "\"id\":158}";
						// Sent the same way as the mirror-on table, with the byte length taken
						// from the encoded bytes.
						SDK.ExtCommandReq(1, SETMainActivity.device.sid,setVideoInOptions.getBytes(),
								setVideoInOptions.getBytes().length);
					}
					
					Log.i("jdoe", "发送设置图像旋转请求！============="+position);
				}
				// Redraws every row so the selected icon moves from the old index to this
				// position; it runs for every type, including those that send nothing.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * Caches a row's three child views so reused rows skip findViewById; zone is the container
	 * that takes taps, and zoneText is also where the type 1 listener reads the language string it
	 * sends.
	 */
	class ZoneHolder{
		TextView zoneText;
		ImageView zoneImg;
		RelativeLayout zone;
	}
}
