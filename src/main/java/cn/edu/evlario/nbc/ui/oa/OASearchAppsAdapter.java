/*
 * Shows searched web apps as rows with a logo, name, description and open button. The adapter
 * keeps the list by reference; setNewData swaps it in and ignores null. Pressing open requests a
 * token for that app's id, stores the token in shared preferences under "Token" and then opens
 * RceWebViewActivity at the app's home page URL. If the token request fails, or its reply can't be
 * read, nothing opens.
 */
package cn.edu.evlario.nbc.ui.oa;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.CustomHttp;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.OAWebAppBean;

import io.rong.callkit.util.SPUtils;
import io.rong.imkit.widget.AsyncImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class OASearchAppsAdapter extends RecyclerView.Adapter<OASearchAppsAdapter.ItemViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<OAWebAppBean.Type2Bean.TypesBean.AppsBean> appList;

    public OASearchAppsAdapter(Context context, List<OAWebAppBean.Type2Bean.TypesBean.AppsBean> appList) {
        this.mContext = context;
        this.appList = appList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list keeps the current one, but the view is still refreshed.
     */
    public void setNewData(List<OAWebAppBean.Type2Bean.TypesBean.AppsBean> appList){
        if (appList != null) {
            this.appList = appList;
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.recycler_item_apps, parent, false);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindView(appList.get(position));
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * 获取应用跳转所需的token
     */
    private void getAppToken(String url, String appid){
        // The callback runs on an OkHttp thread; the activity is started from there through
        // mContext.
        CustomHttp.get("/api/apps/getAppToken/" + appid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                if(response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        // getString throws when "result" is missing, so the catch below skips
                        // navigation and nothing opens.
                        SPUtils.put(mContext, "Token", object.getString("result"));
                        //跳转到应用web页面
                        Intent intent = new Intent(mContext, RceWebViewActivity.class);
                        intent.putExtra(Const.URL, url);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        AsyncImageView appImageView;
        TextView appNameView;
        TextView appDescView;
        TextView openButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            appImageView = (AsyncImageView) itemView.findViewById(R.id.iv_app);
            appNameView = (TextView) itemView.findViewById(R.id.tv_item_appname);
            appDescView = (TextView) itemView.findViewById(R.id.tv_item_desc);
            openButton = (TextView) itemView.findViewById(R.id.btn_item_open);
        }

        public void bindView(final OAWebAppBean.Type2Bean.TypesBean.AppsBean appsBean) {
            appImageView.setAvatar(appsBean.getLogo_url(), R.drawable.rce_default_portrait);
            appNameView.setText(appsBean.getName());
            appDescView.setText(appsBean.getDescription());
            // The listener is set again on every bind, so a recycled row opens the app it
            // currently shows.
            openButton.setOnClickListener(v -> {
                getAppToken(appsBean.getHome_page_url(), appsBean.getId());
            });
        }
    }

}
