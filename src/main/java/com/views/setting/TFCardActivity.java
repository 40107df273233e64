/*
 * Reuses the camera information screen and adds this class's name to the inherited intentFilter,
 * so device replies broadcast under that name reach it.
 */
package com.views.setting;

/**
 * TF card screen: the camera information screen, which shows the card's use, answering the
 * device replies sent to this class's name.
 */
public class TFCardActivity extends CameraInfoActivity {
	{
		intentFilter.addAction("com.views.setting.TFCardActivity");
	}
}
