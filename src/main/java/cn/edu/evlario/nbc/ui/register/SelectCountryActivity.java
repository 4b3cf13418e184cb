/*
 * Lists country names from one string array and shows the code at the same index in a second array
 * beside each name. Tapping a row finishes with RESULT_OK and that code as the "zip" extra.
 */
package cn.edu.evlario.nbc.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;

/**
 * 选择手机号的国家或地区，返回 RESULT_OK 和 extra "zip"（如 "+86"）。
 * 列表来自字符串数组 rce_country_names 和 rce_country_zips（按下标对应）。
 */
public class SelectCountryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_select_country);
        final String[] names = getResources().getStringArray(R.array.rce_country_names);
        final String[] zips = getResources().getStringArray(R.array.rce_country_zips);
        ListView listView = findViewById(R.id.rce_country_list);
        // The built-in adapter fills the name view, and getView adds the code.
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.rce_item_country, R.id.rce_country_name, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.rce_country_zip)).setText(position < zips.length ? zips[position] : "");
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a matching code cannot be picked, so the activity stays open and
                // returns nothing for them.
                if (position >= zips.length) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("zip", zips[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // The option button is hidden because a pick is made by tapping a row.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_select_country);
    }
}
