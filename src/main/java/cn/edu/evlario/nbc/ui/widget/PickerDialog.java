/*
 * Builds an AlertDialog around a NumberPicker from values gathered by PickerDialogBuilder: a
 * title, button texts, a copied option list and a start index. The constructor fills the picker.
 * The positive button reads the picker's current value when pressed and passes that index to the
 * listener set by setPositiveClickListener. The negative button has no listener and only closes
 * the dialog.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择对话框：标题、一列选项、确定和取消。确定时回调选中项的下标。
 */
public class PickerDialog extends AlertDialog {

    public interface OnButtonClickListener {
        void onClick(int which);
    }

    private final NumberPicker picker;
    private OnButtonClickListener positiveListener;

    private PickerDialog(PickerDialogBuilder builder) {
        super(builder.context);
        picker = new NumberPicker(builder.context);
        // Blocking descendant focus stops the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling stops at the first and last options.
        picker.setWrapSelectorWheel(false);
        List<String> list = builder.list;
        // With an empty list the picker keeps its own default range and shows no custom values.
        if (!list.isEmpty()) {
            picker.setMinValue(0);
            // The range 0..size-1 has exactly as many slots as the displayed array has entries.
            picker.setMaxValue(list.size() - 1);
            picker.setDisplayedValues(list.toArray(new String[0]));
            // The start index is clamped into range: 7 with 3 options becomes 2, and -1 becomes 0.
            picker.setValue(Math.max(0, Math.min(builder.selectedIndex, list.size() - 1)));
        }
        if (builder.title != null) {
            setTitle(builder.title);
        }
        setView(picker);
        // positiveListener is read at click time, so it may be set after build; missing button
        // texts fall back to "OK" and "Cancel".
        setButton(BUTTON_POSITIVE, builder.positiveText == null ? "OK" : builder.positiveText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(picker.getValue());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, builder.negativeText == null ? "Cancel" : builder.negativeText, (OnClickListener) null);
    }

    public void setPositiveClickListener(OnButtonClickListener listener) {
        this.positiveListener = listener;
    }

    public static class PickerDialogBuilder {
        private final Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private List<String> list = new ArrayList<>();
        /**
         * Defaults to 0, the first option.
         */
        private int selectedIndex;

        public PickerDialogBuilder(Context context) {
            this.context = context;
        }

        public PickerDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PickerDialogBuilder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public PickerDialogBuilder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public PickerDialogBuilder setList(List<String> list) {
            // The list is copied, so later changes to the caller's list do not reach the dialog;
            // null becomes an empty list.
            this.list = list == null ? new ArrayList<String>() : new ArrayList<>(list);
            return this;
        }

        public PickerDialogBuilder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        public PickerDialog build() {
            return new PickerDialog(this);
        }
    }
}
