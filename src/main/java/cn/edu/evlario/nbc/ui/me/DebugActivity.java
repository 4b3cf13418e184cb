/*
 * A debug screen that lists diagnostic actions and two push-setting switches in a RecyclerView,
 * each row built from an ItemUI in mData. Tapping a plain row runs that item's Action: dumping
 * logcat, copying databases into the cache, zipping the collected files and sending the archive as
 * a file message, showing information dialogs, or turning debug mode off. Paths produced by these
 * actions gather in debugFilesPath, and exportDebugFile zips whatever the set holds when it runs.
 * The two switch rows are enabled only after the current push language and push content status
 * come back from the IM client.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.debug.InformationDialog;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.ZipUtils;
import cn.edu.evlario.nbc.ui.widget.SwitchButton;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the row list, the shared set of exported file paths and the adapter that binds
 * rows to views.
 */
public class DebugActivity extends BaseActivity {


    private static final String TAG = "DebugActivity";
    /**
     * Base name of the app database; the file on disk is prefixed with the current user id and an
     * underscore.
     */
    private static final String DB_NAME_APP = "rce_db";
    /**
     * Kit and lib database names are resolved under the SDK files path of app key and user id, not
     * the databases directory.
     */
    private static final String DB_NAME_KIT = "IMKitUserInfoCache";
    private static final String DB_NAME_LIB = "storage.db";
    private ActionBar mActionBar;
    private ArrayList<ItemUI> mData;
    /**
     * Absolute paths to include in the debug zip; being a Set, repeated exports of the same file
     * add it only once.
     */
    private Set<String> debugFilesPath;
    /**
     * Cached app key, filled lazily by getOriginSdkDBFile from the RceSp preferences.
     */
    private String appKey;
    private RecyclerView mRecycleView;
    private ItemUI mPushLanguageUI;
    private ItemUI mPushContentUI;
    /**
     * Row view types, returned by getItemViewType and switched on in onBindViewHolder.
     */
    private static final int TYPE_SINGLE_TITLE = 0;
    private static final int TYPE_SWITCH = 1;

    /**
     * Receives the position stored in the row view's tag and runs that item's Action; switch rows
     * have a null action, so tapping them does nothing here.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            Log.i(TAG, "onItemClick position = " + pos);
            Action action = mData.get(pos).getAction();
            if (action != null) {
                action.action();
            }
        }
    };

    /**
     * The list and set must exist before initData fills the rows, and initData must run before the
     * adapter is attached, because the adapter reads mData for its count and bindings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_debug);

        mData = new ArrayList<>();
        debugFilesPath = new HashSet<>();

        initData();

        mRecycleView = findViewById(R.id.list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(new DebugAdapter(mListener));

        // mActionBar is assigned in onCreateActionBar, so that callback must already have run when
        // this line executes.
        mActionBar.setTitle(getResources().getString(R.string.rce_about_debug_info));
        mActionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        mActionBar = actionBar;
    }


    /**
     * Moves the engine with the given engineType to the front of the callEngine array in the
     * stored voipCallInfo JSON by swapping it with the first entry. For example, types [1, 2, 3]
     * and engineType 3 match at i = 2, so the array becomes [3, 2, 1]. If the engine is already
     * first or is absent, nothing is written. Any exception from parsing or lookup is caught and
     * printed, and the preference then stays unchanged.
     */
    private void setPreferCallEngineType(int engineType) {
        try {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("RongNavigation", Context.MODE_PRIVATE);

            String voipCallInfoStr = sp.getString("voipCallInfo", null);
            RLog.i(TAG, "Origin VoIP CallInfo: " + voipCallInfoStr);

            JSONObject callInfoObject = new JSONObject(voipCallInfoStr);

            JSONArray preferredEngines = callInfoObject.getJSONArray("callEngine");
            JSONObject preferredEngine = null;
            JSONObject theOldEngine = null;
            for (int i = 0; i < preferredEngines.length(); i++) {
                preferredEngine = preferredEngines.getJSONObject(i);
                if (i == 0) {
                    theOldEngine = preferredEngine;
                }
                int callEngine = preferredEngine.optInt("engineType");
                if (callEngine == engineType) {
                    if (i == 0) {
                        return;
                    }
                    // 将选中的引擎与首位引擎互换
                    JSONObject temp = preferredEngine;
                    // The match is written into slot 0 and the saved first entry into slot i; the
                    // order of these two puts does not matter because both values were read before
                    // either write.
                    preferredEngines.put(0, temp);
                    preferredEngines.put(i, theOldEngine);
                    callInfoObject.put("callEngine", preferredEngines);
                    SharedPreferences sp2 = getApplicationContext().getSharedPreferences("RongNavigation", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp2.edit();
                    editor.putString("voipCallInfo", callInfoObject.toString());
                    // commit writes synchronously, so the new order is stored when this method
                    // returns.
                    editor.commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs logcat with -d, which dumps the current buffer to the file and exits; exec itself
     * returns without waiting for that process. The path is recorded so a later export includes
     * it.
     */
    private void getLogInfo() {
        File file = new File(createLogFilePath());
        try {
            Runtime.getRuntime().exec("logcat -d -v threadtime -f " + file.getAbsolutePath());
            debugFilesPath.add(file.getAbsolutePath());
            Toast.makeText(RongContext.getInstance(), R.string.rce_about_debug_export_logcat, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            RceLog.e(TAG, e.toString());
        }
    }

    /**
     * 获取RCELog存放路径
     */
    private String createLogFilePath() {
        // Same ronglog cache directory that exportRLogFile reads from, so logcat output and SDK
        // logs sit side by side.
        String cachePath = FileUtils.getCachePath(getApplicationContext(), "ronglog");
        String logcatFilePath = cachePath + "/RCELog.log";
        RceLog.i(TAG, "logcatFilePath: " + logcatFilePath);
        return logcatFilePath;
    }

    /**
     * 获取压缩调试文件存放路径
     */
    private String createZipDebugFilePath() {
        // Fixed file name, so each export writes over the previous archive at this path.
        String cachePath = FileUtils.getCachePath(getApplicationContext(), "debugZipFile");
        String zipFilePath = cachePath + File.separator + "RongDebugInfo.zip";
        RceLog.i(TAG, "zipFilePath: " + zipFilePath);
        return zipFilePath;
    }


    /**
     * Copies the three databases in turn; a failure on one is caught inside backupDbFile and does
     * not stop the others.
     */
    private void backUpDB() {
        backupDbFile(DB_NAME_APP);
        backupDbFile(DB_NAME_KIT);
        backupDbFile(DB_NAME_LIB);
    }


    /**
     * 备份数据库文件
     */
    private void backupDbFile(String dbName) {
        // Copies one database into the cache with a channel transfer. A missing source throws
        // FileNotFoundException, which is caught: no toast is shown and no path is recorded.
        // Unknown names return early, and the finally block then only sees null channels.
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            switch (dbName) {
                case DB_NAME_APP:
                    inChannel = new FileInputStream(getOriginAppDBFile(dbName)).getChannel();
                    break;
                case DB_NAME_KIT:
                case DB_NAME_LIB:
                    inChannel = new FileInputStream(getOriginSdkDBFile(dbName)).getChannel();
                    break;
                default:
                    return;
            }

            File dstDBFile = createDstDBFile(dbName);
            outChannel = new FileOutputStream(dstDBFile).getChannel();

            // Transfers from position 0 for the source's full size, so the copy is a byte-for-byte
            // snapshot of the file at this moment.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            // The channels are closed here and again in finally; closing an already closed channel
            // has no effect.
            inChannel.close();
            outChannel.close();

            // The path is added only after a successful copy, so a failed backup never appears in
            // the zip.
            debugFilesPath.add(dstDBFile.getAbsolutePath());
            String exportTips = String.format(getResources().getString(R.string.rce_about_debug_export_database), dbName);
            Toast.makeText(RongContext.getInstance(), exportTips, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取App的数据库文件
     */
    private File getOriginAppDBFile(String dbName) {
        // For user id "u1" and name rce_db this resolves to "u1_rce_db" in the app's databases
        // directory.
        File currentAppDBPath =
                getApplicationContext().getDatabasePath(RongIMClient.getInstance().getCurrentUserId() + "_" + dbName);
        RceLog.i(TAG, "currentAppDBPath: " + currentAppDBPath.getPath());
        return currentAppDBPath;
    }

    /**
     * 获取SDK的数据库文件 sdk数据库文件存放路径是：files目录/appkey/用户id/xx.db
     */
    private File getOriginSdkDBFile(String dbName) {
        // Builds filesDir/appKey/userId/dbName. While the stored app key is empty the preference
        // is read again on every call, and the path gets an empty segment.
        String packageDir = getApplicationContext().getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(appKey)) {
            appKey = getAppEnvironment();
        }
        String currentSdkDBPath = packageDir + File.separator + appKey + File.separator + RongIMClient.getInstance().getCurrentUserId() + File.separator + dbName;
        RceLog.i(TAG, "currentSdkDBPath: " + currentSdkDBPath);
        File file = new File(currentSdkDBPath);
        return file;
    }

    /**
     * Reads the app key saved under "appkey" in RceSp, returning an empty string when none is
     * stored.
     */
    private String getAppEnvironment() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        String appkey_pref = "appkey";
        return sp.getString(appkey_pref, "");
    }

    /**
     * Backups keep the source name inside the cache "database" directory, and FileOutputStream
     * truncates any earlier backup of the same name.
     */
    private File createDstDBFile(String dbName) {
        String cachePath = FileUtils.getCachePath(getApplicationContext(), "database");
        String backupDbPath = cachePath + File.separator + dbName;
        RceLog.i(TAG, dbName + " DBPath: " + backupDbPath);
        File dstDBFile = new File(backupDbPath);
        return dstDBFile;
    }

    /**
     * Adds the preferences dump and SDK logs to the set, then zips every path gathered so far,
     * including logcat and database copies from earlier taps, before sending. The zip path is
     * computed first so the set itself never contains the archive.
     */
    private void exportDebugFile() {
        String compressFilePath = createZipDebugFilePath();
        exportCacheFile();
        exportRLogFile();
        ZipUtils.zip(debugFilesPath.toArray(new String[debugFilesPath.size()]), compressFilePath);
        sendDebugFile(compressFilePath);
    }

    /**
     * Writes each RceSp entry as "key: value" on its own line. On any exception the error is
     * logged and the path is not added, so the zip simply leaves the dump out.
     */
    public void exportCacheFile() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        // This writes to the app's private cache, not shared storage, and replaces any earlier dump
        // with the same name.
        File exportDir = getApplicationContext().getCacheDir();
        File file = new File(exportDir, "RCE_SharedPreferences.xml");
        try {
            FileWriter fileWriter = new FileWriter(file);
            PrintWriter textWriter = new PrintWriter(fileWriter);
            Map<String, ?> map = pref.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                textWriter.println(entry.getKey() + ": " + entry.getValue().toString());
            }
            textWriter.close();
            fileWriter.close();
            debugFilesPath.add(file.getAbsolutePath());

        } catch (Exception e) {
            RceLog.e(getClass().getName(), e.toString());
        }

    }


    /**
     * 导出Log文件
     */
    private void exportRLogFile() {
        // The dots become underscores, giving "2_9_19" and the file name RongLog_2_9_19.log.
        String rLogVersion = "2.9.19".replace(".", "_");
        String cachePath = FileUtils.getCachePath(getApplicationContext(), "ronglog");
        String logFilePath = cachePath + "/" + "RongLog_" + rLogVersion + ".log";

        File file = new File(logFilePath);
        // Each log is added only if it exists, so the zip holds only the files actually present.
        if (file.exists()) {
            debugFilesPath.add(logFilePath);
        }
        String rlogPath = cachePath + "/Debug.rlog";

        File file2 = new File(rlogPath);
        if (file2.exists()) {
            debugFilesPath.add(rlogPath);
        }
    }


    /**
     * Wraps the zip in a file message typed "zip" and sends it in a private conversation whose
     * target id is the current user's own id. If obtain returns null nothing is sent and no toast
     * appears; otherwise the result is reported by a success or failure toast.
     */
    private void sendDebugFile(String compressFilePath) {
        FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + compressFilePath));
        if (fileMessage != null) {
            fileMessage.setType("zip"); //发送文件类型设置为“zip”压缩文件类型
            Message message = Message.obtain(RongIMClient.getInstance().getCurrentUserId(), Conversation.ConversationType.PRIVATE, fileMessage);

            RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Toast.makeText(RongContext.getInstance(), R.string.rce_about_debug_send_files_success, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(RongContext.getInstance(), R.string.rce_about_debug_send_files_fail, Toast.LENGTH_SHORT).show();
                    RceLog.e(TAG, "Sending debug zip file is failed for the reason with" + "error code of " + errorCode);
                }

                @Override
                public void onProgress(Message message, int i) {
                }

                @Override
                public void onCanceled(Message message) {

                }
            });
        }
    }


    /**
     * Clears the path set and stores debug mode as off; the row action that calls this finishes
     * the activity right after, so the set is not used again.
     */
    private void closeDebugModule() {
        debugFilesPath = null;
        CacheTask.getInstance().cacheDebugMode(false);
        Toast.makeText(this, R.string.rce_about_closed_debug, Toast.LENGTH_SHORT).show();
    }

    private void showServerVersion() {
        new InformationDialog(this, InformationDialog.TYPE_SERVER_VERSION).show();
    }

    private void showAppKeyInfo() {
        new InformationDialog(this, InformationDialog.TYPE_APP_KEY).show();
    }

    private void showAppVersionInfo() {

        new InformationDialog(this, InformationDialog.TYPE_APP_VERSION).show();
    }

    /**
     * Adds rows in display order, and click positions index straight into mData by that order.
     * Both switch rows start with enableOnCheckedChange false, so binding leaves their listeners
     * off until the server state has loaded below.
     */
    private void initData() {
        mData.add(new ItemUI(R.string.rce_about_debug_logcat, TYPE_SINGLE_TITLE, this::getLogInfo));
        mData.add(new ItemUI(R.string.rce_about_debug_database, TYPE_SINGLE_TITLE, this::backUpDB));
        mData.add(new ItemUI(R.string.rce_about_debug_send_files, TYPE_SINGLE_TITLE, this::exportDebugFile));
        mData.add(new ItemUI(R.string.rce_about_debug_app_version, TYPE_SINGLE_TITLE, this::showAppVersionInfo));
        mData.add(new ItemUI(R.string.rce_about_debug_server_version, TYPE_SINGLE_TITLE, this::showServerVersion));
        mData.add(new ItemUI(R.string.rce_about_debug_app_key, TYPE_SINGLE_TITLE, this::showAppKeyInfo));
        mPushLanguageUI = new ItemUI(R.string.rce_about_debug_push_language, TYPE_SWITCH, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Blocks further toggles until the server answers; each callback makes the switch
                // clickable again and stores the confirmed state, or the previous state on error.
                buttonView.setClickable(false);

                if (isChecked) {
                    // Checked means ZH_CN and unchecked means EN_US, the same mapping the
                    // getPushLanguage callback uses below.
                    RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.ZH_CN, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push language success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push language failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.EN_US, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push language success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push language failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        mData.add(mPushLanguageUI);

        mPushContentUI = new ItemUI(R.string.rce_about_debug_push_content, TYPE_SWITCH, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Disabled for the same reason as the language switch: one request in flight at a
                // time, with the stored state reverted on error.
                buttonView.setClickable(false);

                if (isChecked) {
                    RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push content success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push content failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    RongIMClient.getInstance().setPushContentShowStatus(false, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push content success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push content failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mData.add(mPushContentUI);

        // Last row, after the two switch rows.
        mData.add(new ItemUI(R.string.rce_about_closed_debug, TYPE_SINGLE_TITLE, () -> {
            closeDebugModule();
            DebugActivity.this.finish();
        }));


        // Maps ZH_CN to on and EN_US to off; any other value leaves the default off. Only after
        // that is the listener enabled and the list rebound, so the switch can show the loaded
        // state before any toggle reaches the server.
        RongIMClient.getInstance().getPushLanguage(new RongIMClient.ResultCallback<RongIMClient.PushLanguage>() {
            @Override
            public void onSuccess(RongIMClient.PushLanguage pushLanguage) {
                switch (pushLanguage) {
                    case ZH_CN:
                        mPushLanguageUI.setState(true);
                        break;
                    case EN_US:
                        mPushLanguageUI.setState(false);
                        break;
                }
                mPushLanguageUI.setEnableOnCheckedChange(true);
                mRecycleView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Toast.makeText(DebugActivity.this, "get push language error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Same pattern for push content: store the server value, enable the listener, then rebind.
        // On error the switch stays without a listener.
        RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                mPushContentUI.setState(aBoolean.booleanValue());
                mPushContentUI.setEnableOnCheckedChange(true);
                mRecycleView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Toast.makeText(DebugActivity.this, "get push content error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Serves as the click listener of every row view, and reads the row position back from the
     * view's tag.
     */
    class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.ItemHolder> implements
            View.OnClickListener {
        private OnItemClickListener mOnItemClickListener = null;

        public DebugAdapter(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            ItemHolder holder = null;
            // Both known types share one layout; any other viewType leaves the holder null.
            if (viewType == TYPE_SINGLE_TITLE || viewType == TYPE_SWITCH) {
                view = getLayoutInflater().inflate(R.layout.rc_item_debug_text, viewGroup, false);
                holder = new ItemHolder(view);
            }
            if (view != null) {
                view.setOnClickListener(this);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            ItemUI ui = null;
            int type = getItemViewType(position);
            ui = mData.get(position);
            holder.title.setText(ui.getTitle());
            // Plain rows hide the switch. Switch rows get their checked state before the listener
            // is set, so on a holder with no listener yet, setChecked calls nothing.
            switch (type) {
                case TYPE_SINGLE_TITLE:
                    holder.switchButton.setVisibility(View.GONE);
                    break;
                case TYPE_SWITCH:
                    holder.switchButton.setVisibility(View.VISIBLE);
                    holder.switchButton.setChecked(ui.getState());
                    if (ui.isEnableOnCheckedChange()) {
                        holder.switchButton.setOnCheckedChangeListener(ui.onCheckedChangeListener);
                    } else {
                        holder.switchButton.setOnCheckedChangeListener(null);
                    }
                    break;
            }

            // Stored for onClick, which casts the tag back to int.
            holder.itemView.setTag(position);
        }


        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView title;
            SwitchButton switchButton;

            public ItemHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                switchButton = itemView.findViewById(R.id.switch_button);
            }
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).getType();
        }
    }

    /**
     * Bridge from the adapter's view click to the activity, passing the bound position.
     */
    private interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Zero-argument work run when a plain row is tapped; the method references in initData fit it.
     */
    private interface Action {
        public void action();
    }

    /**
     * Row model: plain rows are built with an Action, switch rows with a change listener, and the
     * field the constructor does not set stays null. state and enableOnCheckedChange start false.
     */
    private class ItemUI {
        private String title;
        /**
         * Checked value the binding applies to the switch; it is updated from server results
         * rather than from the view.
         */
        private boolean state;
        private int type;
        /**
         * Gate read during binding: while false, the switch gets a null listener.
         */
        private boolean enableOnCheckedChange;
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        private Action action;

        /**
         * Resolves the title string once, at construction, through the activity's resources.
         */
        ItemUI(int titleResId, int type, Action a) {
            title = getResources().getString(titleResId);
            this.type = type;
            action = a;
        }

        ItemUI(int titleResId, int type, CompoundButton.OnCheckedChangeListener listener) {
            title = getResources().getString(titleResId);
            this.type = type;
            onCheckedChangeListener = listener;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean getState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public void setAction(Action action) {
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        boolean isEnableOnCheckedChange() {
            return enableOnCheckedChange;
        }

        /**
         * Set to true only after the matching get call succeeds; the list must then be rebound for
         * the listener to attach.
         */
        void setEnableOnCheckedChange(boolean enableOnCheckedChange) {
            this.enableOnCheckedChange = enableOnCheckedChange;
        }
    }
}
