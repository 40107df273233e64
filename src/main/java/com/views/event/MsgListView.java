/*
 * List view measured to the full height of all its rows, so it can sit inside a row of an outer
 * list without scrolling itself.
 */
package com.views.event;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 每天的报警列表放在外层列表的一行里，全部展开显示，不自己滚动
 */
public class MsgListView extends ListView {
	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the two top bits, so the largest size it can carry is
		// shifted right by two.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
