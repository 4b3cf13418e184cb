/*
 * Full-screen popup that pages through two motion-mode images in a ViewPager, with a row of
 * pointer dots below that tracks the current page. The image list is a static array, replaced by
 * localized drawables when the device locale's country is CN or TW. onInitView, called from the
 * popup base constructor, wires the close button, attaches the pager adapter and builds one
 * pointer per image. The page listener then enables only the pointer whose index matches the
 * selected page.
 */
package io.rong.engine.oray.remotedesktop.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oray.sunlogin.util.UIUtils;

import java.util.Locale;

import io.rong.remotecontrol.R;

public class MotionPopup extends XmlPopup {

    private LinearLayout mPointersLayout;
    private ViewPager mMotionViewPager;
    private static int[] motions = {R.drawable.virtual_mouse,
            R.drawable.touch_motion};

    public MotionPopup(Context context) {
        // super runs onInitView before the locale check below, so the pointer loop uses the array
        // as it is at that moment, while the adapter reads the array later, when pages are
        // created.
        super(context, R.layout.motionsetting);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_repeat));
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String country = locale.getCountry();
        // The array is static, so the replacement also applies to popups created later.
        if (country.equals("CN") || country.equals("TW")) {
            motions = new int[]{R.drawable.virtual_mouse_cn,
                    R.drawable.touch_motion_cn};
        }
    }

    @Override
    protected void onInitView(View rootView, View.OnClickListener l) {
        super.onInitView(rootView, l);
        rootView.findViewById(R.id.btnClose).setOnClickListener(l);
        mMotionViewPager = (ViewPager) rootView.findViewById(R.id.vp_motionsettiong);
        mMotionViewPager.setAdapter(new MotionPagerAdapter());

        mPointersLayout = (LinearLayout) rootView.findViewById(R.id.ll_pointers);
        // Removing existing children makes the loop below leave exactly one pointer per image.
        mPointersLayout.removeAllViews();

        for (int i = 0; i < motions.length; i++) {
            ImageView imagePointer = new ImageView(getContext());
            imagePointer
                    .setImageDrawable(getContext()
                            .getResources()
                            .getDrawable(R.drawable.desktop_menu_more_motionpopup_pointer));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first pointer starts enabled, matching the pager's initial page 0. Only
            // that pointer gets a 10dp right margin, which separates the two pointers.
            if (i == 0) {
                imagePointer.setEnabled(true);
                params.rightMargin = UIUtils.dp2px(10, getContext());
                imagePointer.setLayoutParams(params);
            } else {
                imagePointer.setEnabled(false);
            }

            mPointersLayout.addView(imagePointer);

        }

        mMotionViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Assumes mPointersLayout has exactly motions.length children, as built
                        // above.
                        for (int i = 0; i < motions.length; i++) {
                            mPointersLayout.getChildAt(i).setEnabled(position == i);
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });

    }

    class MotionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return motions.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(motions[position]);
            container.addView(image);

            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
