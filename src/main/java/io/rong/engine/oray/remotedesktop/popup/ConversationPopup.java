/*
 * Full-screen popup that lists remote-desktop users as single-choice radio rows, with OK and
 * Cancel buttons. setData stores the users and the checked index. Its first call attaches an
 * adapter that also handles row clicks, and later calls only refresh the list. A click on a row or
 * on its radio moves mCurIndex and redraws the list so only that row stays checked, and callers
 * read the choice through getCurCheckedIndex or getCurCheckedUserId.
 */
package io.rong.engine.oray.remotedesktop.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oray.sunlogin.plugin.remotedesktop.UserItem;

import io.rong.remotecontrol.R;

public class ConversationPopup extends XmlPopup {
	private ListAdapter mListAdapter;
	private ListView mListView;
	
	private int mCurIndex;
	private UserItem[] mDataItems;
	
	public ConversationPopup(Context context) {
		super(context, R.layout.remote_conversation);
	}
	
	@Override
	protected void onInitView(View rootView, View.OnClickListener clicker) {
		super.onInitView(rootView, clicker);
		mListView = (ListView) rootView.findViewById(R.id.remote_conversation_listview);
		rootView.findViewById(R.id.btn_ok).setOnClickListener(clicker);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(clicker);
	}
	
	private void update(UserItem[] data, int checkIndex) {
		mDataItems = data;
		mCurIndex = checkIndex;
		if(mListAdapter == null) {
			mListView.setAdapter(mListAdapter = new ListAdapter());
			mListView.setOnItemClickListener(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	public void setData(UserItem[] data, int checkIndex) {
		update(data, checkIndex);
	}
	
	/**
	 * Searches linearly for the user id. The first match wins, and an id that is not found falls
	 * back to index 0; for example, ids {7, 9, 9} with checkedUserId 9 check index 1.
	 */
	public void setData(int checkedUserId, UserItem[] data) {
		int checkIndex = 0;
		for(int i = 0; i < data.length; i++) {
			if(checkedUserId == data[i].getUserid()) {
				checkIndex = i;
				break;
			}
		}
		update(data, checkIndex);
	}
	
	public int getCurCheckedIndex() {
		return mCurIndex;
	}
	
	public int getCurCheckedUserId() {
		// Returns 0 until setData has been called.
		return mDataItems == null ? 0 : mDataItems[mCurIndex].getUserid();
	}
	
	private class ListAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return mDataItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mDataItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.remote_desktop_conversation_item, parent, false);
			}
			UserItem item = (UserItem) getItem(position);
			// Usertype 1 gets the first label and any other value gets the second, followed by the
			// user id; usertype 1 with id 42 shows the first label then 42.
			String strType = 1 == item.getUsertype() ? "控制台" : "终端";
			((TextView) convertView.findViewById(R.id.title1)).setText(strType + item.getUserid());
			
			final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio1);
			// The listener is replaced before setChecked below because a recycled row still holds
			// the previous row's listener. That listener would fire on setChecked and move
			// mCurIndex to the old position. The new listener leaves mCurIndex unchanged on
			// setChecked(true), since it already equals position.
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked && mCurIndex != position) {
						mCurIndex = position;
						notifyDataSetChanged();
					}
				}
			});
			
			radio.setChecked(position == mCurIndex);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mCurIndex != position) {
				mCurIndex = position;
				notifyDataSetChanged();
			}
		}
		
	}
}
