// Stand-in for the enterprise library's DevicesManagerStatusInfo: the multi-device settings of the current user.
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;
import java.util.List;

public class DevicesManagerStatusInfo {
    private final String scope;
    private final List<DataBean> data = new ArrayList<>();

    public DevicesManagerStatusInfo(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private final String name;
        private final String value;

        public DataBean(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
