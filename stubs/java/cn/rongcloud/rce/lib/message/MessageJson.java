// Stand-in helper of the enterprise library's message types: JSON lists and enums.
package cn.rongcloud.rce.lib.message;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

final class MessageJson {
    private MessageJson() {
    }

    static JSONArray toArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    static List<String> fromArray(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
