/*
 * Full-screen option-menu popup whose option views and Cancel button all send their clicks to the
 * listener passed in by XmlPopup.
 */
package io.rong.engine.oray.remotedesktop.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.remotecontrol.R;

public class OperationXmlPopup extends XmlPopup {
	public OperationXmlPopup(Context context) {
		super(context, R.layout.operation);
	}
	
	@Override
	protected void onInitView(View rootView, View.OnClickListener l) {
		super.onInitView(rootView, l);
		
		ViewGroup container = (ViewGroup) rootView.findViewById(R.id.remote_option_container);
		int childCount = container.getChildCount();
		// 倒数第一个为Cancel按钮
		for(int i = 0; (i < childCount -1); i++) {
			container.getChildAt(i).setOnClickListener(l);
		}
		
		container.findViewById(R.id.btn_cancel).setOnClickListener(l);
	}
}
