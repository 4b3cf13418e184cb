// Stand-in for the enterprise library's UserTask: profiles, robots and staff/position searches, read from and written to the store.
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.SearchPositionInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import io.rong.eventbus.EventBus;
import stubstore.Store;

/**
 * Reads and edits accounts in the shared Store. Each edit raises the user's version and refreshes
 * the cached profile when the user is the current one. It then notifies the observers and posts on
 * the EventBus, both on the main thread. Searches ignore case and skip deleted users and robots,
 * except the one robot id that is asked for. Pages clamp the offset into range, and a page size of
 * zero or less returns the rest of the list.
 */
public class UserTask {
    private static final UserTask INSTANCE = new UserTask();

    public interface StaffChangedObserver {
        void onChanged(StaffInfo staffInfo);
    }

    private final List<StaffChangedObserver> observers = new CopyOnWriteArrayList<>();

    private UserTask() {
    }

    public static UserTask getInstance() {
        return INSTANCE;
    }

    public void addStaffChangedObserverObserver(StaffChangedObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeStaffChangedObserver(StaffChangedObserver observer) {
        observers.remove(observer);
    }

    private void notifyChanged(final StaffInfo staffInfo) {
        TaskManager.getInstance().runOnUiThread(() -> {
            for (StaffChangedObserver observer : observers) {
                observer.onChanged(staffInfo);
            }
            EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(staffInfo));
        });
    }

    /** Takes a newer profile of the current user into the device cache and tells the observers. */
    public void updateCurrentUserInfo(StaffInfo staffInfo) {
        if (staffInfo == null) {
            return;
        }
        CacheTask.getInstance().setMyStaffInfo(staffInfo);
        TaskManager.getInstance().runOnUiThread(() -> {
            for (StaffChangedObserver observer : observers) {
                observer.onChanged(CacheTask.getInstance().getMyStaffInfo());
            }
        });
    }

    /** Any account of the store (robots come back with UserType.ROBOT). */
    private static Store.User person(String userId) {
        return userId == null ? null : Store.get().user(userId);
    }

    public void getStaffInfo(String userId, SimpleResultCallback<StaffInfo> callback) {
        getStaffInfoFromServer(userId, callback);
    }

    /** Hands the cached profile to the first callback and the server's to the second. */
    public void getStaffInfo(String userId, SimpleResultCallback<StaffInfo> local, SimpleResultCallback<StaffInfo> server) {
        // In this stub the local callback is served from the Store just like the server one, so
        // both receive the same profile and no cached copy is read.
        if (local != null) {
            getStaffInfoFromServer(userId, local);
        }
        if (server != null) {
            getStaffInfoFromServer(userId, server);
        }
    }

    public void getStaffInfoFromServer(String userId, SimpleResultCallback<StaffInfo> callback) {
        if (callback == null) {
            return;
        }
        Store.User u = person(userId);
        if (u == null) {
            callback.onFail(RceErrorCode.STAFF_NOT_FOUND);
        } else {
            callback.onSuccess(StaffInfo.fromStore(u));
        }
    }

    private StaffInfo changed(Store.User u) {
        u.version++;
        StaffInfo info = StaffInfo.fromStore(u);
        if (u.id.equals(CacheTask.getInstance().getUserId())) {
            CacheTask.getInstance().setMyStaffInfo(info);
        }
        notifyChanged(info);
        return info;
    }

    public void updateStaffPortrait(String userId, String thumbUrl, String largeUrl, BooleanResultCallback callback) {
        Store.User u = person(userId);
        if (u == null) {
            fail(callback, RceErrorCode.STAFF_NOT_FOUND);
            return;
        }
        u.portraitUrl = thumbUrl;
        u.portraitBigUrl = largeUrl;
        changed(u);
        ok(callback);
    }

    /** Renames a visitor (visitors set their own name; staff names come from the organisation). */
    public void visitorModifyName(String userId, String name, BooleanResultCallback callback) {
        Store.User u = person(userId);
        String trimmed = name == null ? "" : name.trim();
        if (u == null) {
            fail(callback, RceErrorCode.USER_NOT_FOUND);
        } else if (!"VISITOR".equals(u.type)) {
            fail(callback, RceErrorCode.NOT_PERMITTED);
        } else if (trimmed.isEmpty() || trimmed.length() > 32) {
            fail(callback, RceErrorCode.USER_NAME_INVALID_FORMAT);
        } else {
            u.name = trimmed;
            changed(u);
            ok(callback);
        }
    }

    /** Updates the name in the device cache of the current (visitor) user. */
    public void updateCurrentVisitorName(String name) {
        StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
        if (me != null) {
            me.setName(name);
        }
    }

    /** Sets the main company of a person; it must be one of the companies they belong to. */
    public void updateStaffCompanyId(String userId, String companyId, BooleanResultCallback callback) {
        Store.User u = person(userId);
        if (u == null) {
            fail(callback, RceErrorCode.STAFF_NOT_FOUND);
        } else if (companyId == null || !u.companyIds.contains(companyId)) {
            fail(callback, RceErrorCode.INVALID_PARAMETER);
        } else {
            u.mainCompanyId = companyId;
            changed(u);
            ok(callback);
        }
    }

    /** The current user's alias (remark name) for another person; an empty alias removes it. */
    public void setAlias(final String userId, String alias, BooleanResultCallback callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        Store.User u = userId == null ? null : store.user(userId);
        final String value = alias == null ? "" : alias.trim();
        if (me == null) {
            fail(callback, RceErrorCode.USER_NO_LOGIN);
            return;
        }
        if (u == null) {
            fail(callback, RceErrorCode.STAFF_NOT_FOUND);
            return;
        }
        if (value.length() > 32) {
            fail(callback, RceErrorCode.INVALID_PARAMETER);
            return;
        }
        synchronized (store) {
            Map<String, String> mine = store.aliases.get(me);
            if (mine == null) {
                mine = new java.util.HashMap<>();
                store.aliases.put(me, mine);
            }
            if (value.isEmpty()) {
                mine.remove(userId);
            } else {
                mine.put(userId, value);
            }
        }
        TaskManager.getInstance().runOnUiThread(() -> EventBus.getDefault().post(new Event.AliasChangedEvent(userId, value)));
        ok(callback);
    }

    private static UserBasicInfo robot(String robotId) {
        Store.User u = robotId == null ? null : Store.get().user(robotId);
        if (u == null || !"ROBOT".equals(u.type)) {
            return null;
        }
        return new UserBasicInfo(u.id, u.name, u.portraitUrl, UserType.ROBOT);
    }

    public void getRobotUserInfo(String robotId, SimpleResultCallback<UserBasicInfo> callback) {
        getRobotUserInfoFromServer(robotId, callback);
    }

    public UserBasicInfo getRobotUserInfoFromDb(String robotId) {
        return robot(robotId);
    }

    public void getRobotUserInfoFromServer(String robotId, SimpleResultCallback<UserBasicInfo> callback) {
        if (callback == null) {
            return;
        }
        UserBasicInfo info = robot(robotId);
        if (info == null) {
            callback.onFail(RceErrorCode.USER_NOT_FOUND);
        } else {
            callback.onSuccess(info);
        }
    }

    // ---- searches -------------------------------------------------------------------------

    private static boolean contains(String text, String keyword) {
        return text != null && keyword != null && !keyword.isEmpty()
                && text.toLowerCase().contains(keyword.toLowerCase());
    }

    private static SearchStaffInfo toSearch(Store.User u, String keyword) {
        SearchStaffInfo s = new SearchStaffInfo(u.id, u.name, u.alias, u.portraitUrl, u.duty, u.executive);
        s.match(keyword);
        return s;
    }

    /** People (staff and visitors, not robots or leavers) whose name, alias or mobile contains the keyword. */
    private static List<SearchStaffInfo> matchStaff(String keyword, String robotId) {
        List<SearchStaffInfo> result = new ArrayList<>();
        for (Store.User u : Store.get().users) {
            boolean isRobot = "ROBOT".equals(u.type);
            if (u.deleted || (isRobot && (robotId == null || !robotId.equals(u.id)))) {
                continue;
            }
            if (contains(u.name, keyword) || contains(u.alias, keyword) || (!isRobot && contains(u.mobile, keyword))) {
                result.add(toSearch(u, keyword));
            }
        }
        for (SearchStaffInfo s : result) {
            s.setCount(result.size());
        }
        return result;
    }

    private static <T> List<T> page(List<T> all, int pageSize, int pageOffset) {
        int from = Math.max(0, Math.min(pageOffset, all.size()));
        int to = pageSize <= 0 ? all.size() : Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }

    public void searchALLStaff(String keyword, Callback<Integer> callback) {
        TaskManager.deliver(callback, matchStaff(keyword, null).size());
    }

    public void searchStaff(String keyword, int pageSize, int pageOffset, SimpleResultCallback<List<SearchStaffInfo>> callback) {
        if (callback != null) {
            callback.onSuccess(page(matchStaff(keyword, null), pageSize, pageOffset));
        }
    }

    public void searchALLStaffAndFileRobotFromDb(String keyword, String robotId, Callback<Integer> callback) {
        TaskManager.deliver(callback, matchStaff(keyword, robotId).size());
    }

    public void searchStaffAndFileRobotFromDb(String keyword, String robotId, int pageSize, int pageOffset,
                                              SimpleResultCallback<List<SearchStaffInfo>> callback) {
        if (callback != null) {
            callback.onSuccess(page(matchStaff(keyword, robotId), pageSize, pageOffset));
        }
    }

    /** Positions (duties) containing the keyword, with the people who hold them, in store order. */
    private static List<SearchPositionInfo> matchPositions(String keyword) {
        Map<String, SearchPositionInfo> byDuty = new LinkedHashMap<>();
        for (Store.User u : Store.get().users) {
            if (u.deleted || "ROBOT".equals(u.type) || !contains(u.duty, keyword)) {
                continue;
            }
            SearchPositionInfo info = byDuty.get(u.duty);
            if (info == null) {
                int start = u.duty.toLowerCase().indexOf(keyword.toLowerCase());
                info = new SearchPositionInfo(u.duty, start, start + keyword.length());
                byDuty.put(u.duty, info);
            }
            info.getSearchStaffInfos().add(toSearch(u, keyword));
        }
        return new ArrayList<>(byDuty.values());
    }

    public void searchPositionTotalCount(String keyword, Callback<Integer> callback) {
        TaskManager.deliver(callback, matchPositions(keyword).size());
    }

    /** Each result stands for one position: its name, and the number of holders as count. */
    public void searchPosition(String keyword, int pageSize, int pageOffset, SimpleResultCallback<List<SearchStaffInfo>> callback) {
        List<SearchStaffInfo> positions = new ArrayList<>();
        for (SearchPositionInfo p : matchPositions(keyword)) {
            SearchStaffInfo s = new SearchStaffInfo(p.getPosition(), p.getPosition(), null, null, p.getPosition(), false);
            s.match(keyword);
            s.setCount(p.getStaffCount());
            positions.add(s);
        }
        if (callback != null) {
            callback.onSuccess(page(positions, pageSize, pageOffset));
        }
    }

    public void searchPositionInfosFromDb(String keyword, int pageSize, int pageOffset,
                                          SimpleResultCallback<List<SearchPositionInfo>> callback) {
        if (callback != null) {
            callback.onSuccess(page(matchPositions(keyword), pageSize, pageOffset));
        }
    }

    /** Everyone who holds exactly this position. */
    public void searchStaffInDuty(String position, SimpleResultCallback<List<SearchStaffInfo>> callback) {
        List<SearchStaffInfo> result = new ArrayList<>();
        for (Store.User u : Store.get().users) {
            if (!u.deleted && !"ROBOT".equals(u.type) && position != null && position.equals(u.duty)) {
                result.add(toSearch(u, position));
            }
        }
        for (SearchStaffInfo s : result) {
            s.setCount(result.size());
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    static void ok(BooleanResultCallback callback) {
        if (callback != null) {
            callback.onTrue();
        }
    }

    static void fail(BooleanResultCallback callback, RceErrorCode error) {
        if (callback != null) {
            callback.onFalse(error);
        }
    }
}
