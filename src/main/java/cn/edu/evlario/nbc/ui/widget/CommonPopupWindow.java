/*
 * Wraps a PopupWindow around a caller-built view, measured once at construction so its width can
 * be read before showing, for example to work out an x offset for showAsDropDown.
 * PopupWindowBuilder collects the view and the focusable and outside-touch flags, which both
 * default to true. create passes the builder to the private constructor.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出一个自定义视图的小窗。创建时先量好内容的大小，getWidth() 在显示前就可用。
 */
public class CommonPopupWindow {

    private final PopupWindow popupWindow;
    private final View contentView;

    private CommonPopupWindow(PopupWindowBuilder builder) {
        contentView = builder.view;
        // UNSPECIFIED in both directions measures the size the content asks for, with no limit
        // from a parent.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // A view that measures 0 in a direction falls back to WRAP_CONTENT in that direction.
        popupWindow = new PopupWindow(contentView,
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(builder.focusable);
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        // 有背景时点外部才能关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public int getWidth() {
        // The popup's width is negative when WRAP_CONTENT was used, so the measured width is
        // returned instead.
        return popupWindow.getWidth() > 0 ? popupWindow.getWidth() : contentView.getMeasuredWidth();
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    /** 关闭。 */
    public void dissmiss() {
        // Checked so calling it on a popup that is not showing does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private boolean focusable = true;
        private boolean outsideTouchable = true;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CommonPopupWindow create() {
            if (view == null) {
                // A missing view is replaced by an empty View, which measures 0×0 and so opens at
                // WRAP_CONTENT size.
                view = new View(context);
            }
            return new CommonPopupWindow(this);
        }
    }
}
