package io.rong.engine.oray.xmlview;

import android.view.View;

/**
 * Wraps a view inflated from xml. It is the click listener of the sub views, and passes every
 * click on to one OnSubViewClickListener together with the sender.
 */
public class XmlView implements View.OnClickListener {

    private final View mRootView;
    private Object mSender;
    private OnSubViewClickListener mOnSubViewClickListener;
    private OnPrepareViewDelegate mOnPrepareViewDelegate;

    public XmlView(View rootView) {
        mRootView = rootView;
        mSender = this;
    }

    /**
     * The object handed to the listeners; the XmlView itself until set.
     */
    public void setSender(Object sender) {
        mSender = sender;
    }

    public void setOnSubViewClickListener(OnSubViewClickListener l) {
        mOnSubViewClickListener = l;
    }

    public void setOnPrepareViewDelegate(OnPrepareViewDelegate d) {
        mOnPrepareViewDelegate = d;
    }

    /**
     * Showing the view asks the delegate to prepare it first.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE && mOnPrepareViewDelegate != null) {
            mOnPrepareViewDelegate.onPrepareView(mSender, mRootView);
        }
        if (mRootView != null) {
            mRootView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnSubViewClickListener != null) {
            mOnSubViewClickListener.onSubViewClick(mSender, v);
        }
    }
}
