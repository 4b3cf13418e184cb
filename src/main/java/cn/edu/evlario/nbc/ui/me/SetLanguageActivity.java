/*
 * Lets the user pick Chinese or English for the app and apply it. The locale in effect on entry is
 * kept as originalLocale, and each row click updates the check marks and selectedLocale. The save
 * option is enabled only while the selection differs from that original. Saving hands the choice
 * to RongConfigurationManager and then restarts the main screen and settings so the UI is rebuilt
 * in the new language.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils.RCLocale;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveOptionTextView;
    private ImageView chineseCheckbox;
    private ImageView englishCheckbox;
    /**
     * Stays null if the app locale is neither China nor US and the user picks neither row.
     */
    private RCLocale selectedLocale;
    private RCLocale originalLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_set_language);
        findViewById(R.id.ll_chinese).setOnClickListener(this);
        findViewById(R.id.ll_english).setOnClickListener(this);
        chineseCheckbox = (ImageView) findViewById(R.id.img_chinese_checkbox);
        englishCheckbox = (ImageView) findViewById(R.id.img_english_checkbox);

        originalLocale = RongConfigurationManager.getInstance().getAppLocale(this);
        // Only the two supported locales get a check mark; any other locale leaves both boxes
        // empty.
        if (originalLocale == RCLocale.LOCALE_CHINA) {
            selectLocale(RCLocale.LOCALE_CHINA);
        } else if (originalLocale == RCLocale.LOCALE_US) {
            selectLocale(RCLocale.LOCALE_US);
        }

        // Save starts disabled because nothing has changed yet.
        setSaveOptionTextViewClickable(false);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        view.findViewById(R.id.imgbtn_custom_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView customTitle = (TextView) view.findViewById(R.id.tv_custom_nav_title);
        customTitle.setText(R.string.rce_setting_language);

        saveOptionTextView = (TextView) view.findViewById(R.id.tv_custom_nav_option);
        saveOptionTextView.setText(R.string.rce_save);
        saveOptionTextView.setOnClickListener(this);
    }

    /**
     * Clears the other box and checks this one, so at most one mark shows; an unsupported locale
     * changes nothing but still re-evaluates save.
     */
    private void selectLocale(RCLocale rcLocale) {
        if (rcLocale == RCLocale.LOCALE_CHINA) {
            englishCheckbox.setImageDrawable(null);
            chineseCheckbox.setImageResource(R.drawable.rce_ic_checkbox_full);
            selectedLocale = RCLocale.LOCALE_CHINA;
        } else if (rcLocale == RCLocale.LOCALE_US) {
            chineseCheckbox.setImageDrawable(null);
            englishCheckbox.setImageResource(R.drawable.rce_ic_checkbox_full);
            selectedLocale = RCLocale.LOCALE_US;
        }
        // Picking the original locale again turns save off: starting in China, picking US enables
        // it and picking China again disables it.
        if (selectedLocale == originalLocale) {
            setSaveOptionTextViewClickable(false);
        } else {
            setSaveOptionTextViewClickable(true);
        }
    }

    private void setSaveOptionTextViewClickable(boolean enable) {
        if (enable) {
            saveOptionTextView.setClickable(true);
            saveOptionTextView.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
            saveOptionTextView.setClickable(false);
            saveOptionTextView.setTextColor(getResources().getColor(R.color.color_button_disable));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_chinese) {
            selectLocale(RCLocale.LOCALE_CHINA);
        } else if (v.getId() == R.id.ll_english) {
            selectLocale(RCLocale.LOCALE_US);
        } else if (v.getId() == R.id.tv_custom_nav_option) {
            // With no selection neither branch runs, yet the stack is still rebuilt.
            if (RCLocale.LOCALE_CHINA == selectedLocale) {
                RongConfigurationManager.getInstance().switchLocale(RCLocale.LOCALE_CHINA, this);
            } else if (RCLocale.LOCALE_US == selectedLocale) {
                RongConfigurationManager.getInstance().switchLocale(RCLocale.LOCALE_US, this);
            }
            backToSettingActivity();
        }
    }

    // Rebuilds the back stack (main screen, then settings) so the new locale takes effect
    private void backToSettingActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // Passes 4 under MainActivity's initial-tab-index extra.
        mainActivityIntent.putExtra(MainActivity.EXTRA_INITIAL_TAB_INDEX, 4);
        Intent settingActivityIntent = new Intent(this, SettingActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(mainActivityIntent);
        taskStackBuilder.addNextIntent(settingActivityIntent);
        // TaskStackBuilder starts both intents as a fresh task, with main below settings,
        // replacing the current one.
        taskStackBuilder.startActivities();
        // Zero transition animations make the restart look like an in-place refresh.
        overridePendingTransition(0, 0);
    }
}
