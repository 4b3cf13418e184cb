/*
 * PopupWindow base that, given a layout id, inflates the layout as a full-window content view and
 * calls the onInitView hook for subclasses; show places the popup at the top-left of the window
 * holding the given view.
 */
package io.rong.engine.oray.remotedesktop.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Popup extends PopupWindow {
	private Context mContext;
	protected View mViewContent;
	
	/**
	 * Inflates nothing, so mViewContent stays null and onInitView is never called.
	 */
	public Popup(Context context) {
		super(context);
		setBackgroundDrawable(null);
		
		mContext = context;
	}
	
	public Popup(Context context, int layoutId) {
		this(context);
		
		mViewContent = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(mViewContent);
		// MATCH_PARENT both ways, so the popup fills the window.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Called from the constructor, so subclass overrides run before subclass constructor
		// bodies and field initializers, and those must not reassign what the overrides set.
		onInitView(mViewContent);
	}
	
	protected void onInitView(View rootView) {};
	
	public void show(View decorView) {
		showAtLocation(decorView, Gravity.LEFT | Gravity.TOP, 0, 0);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public View getRootView() {
		if(null != mViewContent) {
			return mViewContent;
		}
		return null;
	}
	
}
