/*
 * Startup task, kept as one shared instance, that installs the speech-recognition extension module
 * through ProviderConfig, but only when the voice-input feature is on.
 */
package cn.edu.evlario.nbc.ui;

import android.content.Context;

import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import io.rong.recognizer.RecognizeExtensionModule;

/**
 * 语音识别扩展模块初始化任务
 */
public class RecognizerTask extends ITask {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final RecognizerTask sInstance = new RecognizerTask();

    public static RecognizerTask getInstance() {
        return sInstance;
    }

    @Override
    protected void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        /*
        开启语音输入时，设置语音识别扩展模块。
        */
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VOICE_INPUT)) {
            ProviderConfig.setRecognizeExtensionModule(new RecognizeExtensionModule());
        }
    }
}
