/*
 * Popup that routes its content's clicks through an XmlView built over the inflated root view. The
 * base constructor's onInitView hook creates the XmlView once and passes it as the click listener
 * to the two-argument onInitView, where subclasses bind their buttons to it. The sub-view click
 * listener and the prepare-view delegate are then set on that same XmlView.
 */
package io.rong.engine.oray.remotedesktop.popup;

import android.content.Context;
import android.view.View;

import io.rong.engine.oray.xmlview.OnPrepareViewDelegate;
import io.rong.engine.oray.xmlview.OnSubViewClickListener;
import io.rong.engine.oray.xmlview.XmlView;

public class XmlPopup extends Popup {
	protected XmlView mXmlView;
	
	public XmlPopup(Context context) {
		super(context);
	}
	
	public XmlPopup(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	protected void onInitView(View rootView, View.OnClickListener l) {};
	
	@Override
	public void show(View decorView) {
		mXmlView.setVisibility(View.VISIBLE);
		super.show(decorView);
	}
	
	@Override
	protected void onInitView(View rootView) {
		// mXmlView exists only after the layout constructor has run this hook; the context-only
		// constructor leaves it null.
		if(null == mXmlView) {
			mXmlView = new XmlView(rootView);
			mXmlView.setSender(this);
		}
		
		onInitView(rootView, mXmlView);
	}
	
	public void setOnSubViewClickListener(OnSubViewClickListener l) {
		mXmlView.setOnSubViewClickListener(l);
	}
	
	public void setOnPrepareViewDelegate(OnPrepareViewDelegate d) {
		mXmlView.setOnPrepareViewDelegate(d);
	}
}
