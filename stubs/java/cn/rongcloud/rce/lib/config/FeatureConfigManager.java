// Stand-in for the enterprise library's FeatureConfigManager: the feature switches the enterprise server hands out (read from the store).
package cn.rongcloud.rce.lib.config;

import java.util.HashMap;
import java.util.Map;

import stubstore.Store;

public class FeatureConfigManager {
    private static final FeatureConfigManager INSTANCE = new FeatureConfigManager();

    public enum ConfigType {
        CONFIG_REGISTRATION,
        CONFIG_LOCK_ACCOUNT,
        CONFIG_REDPACKET,
        CONFIG_ORG_STRUCTURE,
        CONFIG_EMOTICON,
        CONFIG_AUDIO,
        CONFIG_VIDEO,
        CONFIG_LOCATION,
        CONFIG_VOICE_INPUT,
        CONFIG_PRIVACY,
        CONFIG_WATER_MARK_ENABLE
    }

    private final Map<ConfigType, Boolean> features = new HashMap<>();
    private int passwordSecurityLevel;
    private String fileTransferRobotId;
    private String approvalRobotId;
    private boolean conferenceCallStaff;
    private boolean conferenceCallVisitor;
    private boolean synced;

    private FeatureConfigManager() {
    }

    public static FeatureConfigManager getInstance() {
        return INSTANCE;
    }

    /** Fetches the configuration from the server (the store). */
    public synchronized void sync() {
        Store.Config config = Store.get().config;
        features.clear();
        for (ConfigType type : ConfigType.values()) {
            Boolean on = config.features.get(type.name());
            features.put(type, on != null && on);
        }
        passwordSecurityLevel = config.passwordSecurityLevel;
        fileTransferRobotId = config.fileTransferRobotId;
        approvalRobotId = config.approvalRobotId;
        conferenceCallStaff = config.conferenceCallStaff;
        conferenceCallVisitor = config.conferenceCallVisitor;
        synced = true;
    }

    private void ensureSynced() {
        if (!synced) {
            sync();
        }
    }

    public synchronized boolean getFeature(ConfigType type) {
        ensureSynced();
        Boolean on = features.get(type);
        return on != null && on;
    }

    /** 0: weak passwords must be changed at the first login. */
    public synchronized int getPasswordSecurityLevel() {
        ensureSynced();
        return passwordSecurityLevel;
    }

    public synchronized String getFileTransferRobotId() {
        ensureSynced();
        return fileTransferRobotId;
    }

    public synchronized String getApprovalRobotId() {
        ensureSynced();
        return approvalRobotId;
    }

    public synchronized boolean conferenceCallEnableAsStaff() {
        ensureSynced();
        return conferenceCallStaff;
    }

    public synchronized boolean conferenceCallEnableAsVisitor() {
        ensureSynced();
        return conferenceCallVisitor;
    }
}
