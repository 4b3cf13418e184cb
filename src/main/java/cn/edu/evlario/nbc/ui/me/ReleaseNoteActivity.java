/*
 * Shows one version's release notes from the HistoryVersionInfo.AndroidBean passed as the
 * "updateInfo" extra: the version name in a formatted title, the creation date, and the note text.
 * If the extra is missing, the layout shows with its views left empty.
 */
package cn.edu.evlario.nbc.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.utils.DateUtils;

import java.text.SimpleDateFormat;

/**
 * 版本更新说明界面
 */
public class ReleaseNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activiy_update_introducton);

        TextView versionTitleView = findViewById(R.id.introduction_version_title);
        TextView versionTimeView = findViewById(R.id.introduction_version_time);
        TextView versionNoteView = findViewById(R.id.introduction_release_note);

        // The sender must put a serializable AndroidBean under "updateInfo"; any other type under
        // that key makes this cast fail.
        HistoryVersionInfo.AndroidBean updateInfo = (HistoryVersionInfo.AndroidBean) getIntent().getSerializableExtra("updateInfo");
        if (updateInfo != null) {
            versionTitleView.setText(String.format(getString(R.string.rce_update_introduction), updateInfo.getVersionName()));
            SimpleDateFormat formatter;
            // Dates in the current year drop the year, so a date in the current year shows as
            // "MM/dd" and an older one as "yyyy/MM/dd".
            if (DateUtils.isCurrentYear(updateInfo.getCreateDt())) {
                formatter = new SimpleDateFormat("MM/dd");
            } else {
                formatter = new SimpleDateFormat("yyyy/MM/dd");
            }
            // The creation time is turned into a Long and formatted as epoch milliseconds.
            String time = formatter.format(Long.valueOf(updateInfo.getCreateDt()));
            versionTimeView.setText(time);
            versionNoteView.setText(updateInfo.getReleaseNote());
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_update_introduction_txt);
    }

}
