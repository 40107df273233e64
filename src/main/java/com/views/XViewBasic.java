/*
 * Tab objects register in a static map from id to object when they are built. GetView looks them
 * up there, and the click relay turns a View click into onClick(int id) for subclasses.
 */
package com.views;

import android.app.Activity;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

/**
 * Base of the tab views of Main: wraps the view found under viewId and registers itself under
 * that id, so APP.SendMsg(viewId, ...) reaches its OnMessage.
 */
public class XViewBasic implements View.OnClickListener {
	/**
	 * Static, so entries outlive the activity; a later object with the same id replaces the
	 * earlier one.
	 */
	private static final SparseArray<XViewBasic> _views = new SparseArray<XViewBasic>();
	public Activity ACT;
	protected View _view;

	public XViewBasic(Activity act, int viewId, String title) {
		ACT = act;
		_view = act.findViewById(viewId);
		_views.put(viewId, this);
	}

	/** The tab view registered under viewId, or null. */
	public static XViewBasic GetView(int viewId) {
		return _views.get(viewId);
	}

	public View findViewById(int id) {
		// Searches only inside this tab's root view, so ids resolve within the tab.
		return _view.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		// Subclasses override onClick(int) and compare ids instead of handling View objects.
		onClick(v.getId());
	}

	protected void onClick(int id) {
	}

	protected void OnVisibility(int visibility) {
	}

	public void OnMessage(Message msg) {
	}
}
