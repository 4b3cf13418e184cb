/*
 * Joins organization path names into one display string. Null entries and entries with empty names
 * are skipped, so no doubled separators appear.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.text.TextUtils;

import cn.rongcloud.rce.lib.model.OrganizationPathInfo;

import java.util.List;

/**
 * 组织路径的显示。
 */
public class OrganizationHelper {
    private static final String SEPARATOR = " - ";

    private OrganizationHelper() {
    }

    /**
     * 把路径上各节点的名称从上到下连起来，例如 "商学院 - 会计系"；空路径得到空串。
     */
    public static String getPathString(List<OrganizationPathInfo> pathInfos) {
        StringBuilder builder = new StringBuilder();
        if (pathInfos != null) {
            for (OrganizationPathInfo info : pathInfos) {
                if (info == null || TextUtils.isEmpty(info.getName())) {
                    continue;
                }
                // The separator goes before every kept name except the first; for example, [A,
                // null, B] gives "A - B".
                if (builder.length() > 0) {
                    builder.append(SEPARATOR);
                }
                builder.append(info.getName());
            }
        }
        return builder.toString();
    }
}
