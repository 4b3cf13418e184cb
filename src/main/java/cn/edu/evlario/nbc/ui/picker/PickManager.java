/*
 * Keeps one process-wide picking session: the ids already picked, the ids shown as picked but
 * locked, and the pick limit. startPick fills this state and shutdownPick empties it. Between the
 * two, checkStaff changes the picked set, and pages call getStaffCheckStatus or
 * getTempMemberCheckStatus to decide how to draw a person or a group. Every real change ends in
 * notifyObservers, so registered pages redraw from this shared state instead of keeping their own
 * copy.
 */
package cn.edu.evlario.nbc.ui.picker;

import cn.edu.evlario.nbc.ui.picker.organization.CheckStatus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一次选人的状态：已选的人、不能改动的人和人数上限。选人页、搜索模块和部门成员列表共用，
 * 勾选变化时通知观察者刷新。
 */
public class PickManager {

    public interface CheckObserver {
        void onCheckChanged();
    }

    private static final PickManager INSTANCE = new PickManager();

    /**
     * Kept in the order ids were added, and no id appears twice.
     */
    private final Set<String> checkedStaffIds = new LinkedHashSet<>();
    private final Set<String> uncheckableStaffIds = new LinkedHashSet<>();
    /**
     * Observers are held strongly until removeCheckObserver, so a page that registers must remove
     * itself when it goes away.
     */
    private final List<CheckObserver> observers = new ArrayList<>();
    /** 最多可选人数，0 表示不限；1 为单选，再选别人时替换。 */
    private int maxCount;

    private PickManager() {
    }

    public static PickManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开始一次选人。
     *
     * @param checkedIds     初始已选的人，可为 null
     * @param uncheckableIds 不能改动的人（显示为灰色已选），可为 null
     * @param maxCount       最多可选人数，0 不限，1 单选
     * @param minCount       至少要选的人数（由选人页自己检查）
     */
    public void startPick(List<String> checkedIds, List<String> uncheckableIds, int maxCount, int minCount) {
        // Both sets are cleared first so nothing from an earlier session carries into this one. An
        // id given in both lists reads as UN_CHECKABLE, because the locked set is checked first.
        checkedStaffIds.clear();
        uncheckableStaffIds.clear();
        if (checkedIds != null) {
            checkedStaffIds.addAll(checkedIds);
        }
        if (uncheckableIds != null) {
            uncheckableStaffIds.addAll(uncheckableIds);
        }
        this.maxCount = maxCount;
        notifyObservers();
    }

    /**
     * 结束选人，清空状态。
     */
    public void shutdownPick() {
        checkedStaffIds.clear();
        uncheckableStaffIds.clear();
        maxCount = 0;
        notifyObservers();
    }

    public CheckStatus getStaffCheckStatus(String staffId) {
        // Locked ids take priority over picked ones.
        if (uncheckableStaffIds.contains(staffId)) {
            return CheckStatus.UN_CHECKABLE;
        }
        if (checkedStaffIds.contains(staffId)) {
            return CheckStatus.CHECKED;
        }
        // 多选已满时其他人不能再选；单选时选别人会替换原来的人
        if (maxCount > 1 && checkedStaffIds.size() >= maxCount) {
            // Example: with maxCount 3 and three ids picked, every other id reads DISABLED. With
            // maxCount 1 or 0 this branch never applies.
            return CheckStatus.DISABLED;
        }
        return CheckStatus.UN_CHECKED;
    }

    /**
     * 一组人的合并状态：全部不能改动为 UN_CHECKABLE；能选的都已选为 CHECKED；
     * 选了一部分为 PART_CHECKED；有不能改动的人而其余未选为 PART_UNCHECKABLE；否则 UN_CHECKED。
     */
    public CheckStatus getTempMemberCheckStatus(List<String> staffIds) {
        if (staffIds == null || staffIds.isEmpty()) {
            return CheckStatus.UN_CHECKED;
        }
        // Locked ids are counted before picked ones, so an id in both sets counts only as locked.
        // An id repeated in staffIds is counted, and added to total, once per occurrence.
        int checked = 0;
        int uncheckable = 0;
        for (String id : staffIds) {
            if (uncheckableStaffIds.contains(id)) {
                uncheckable++;
            } else if (checkedStaffIds.contains(id)) {
                checked++;
            }
        }
        int total = staffIds.size();
        if (uncheckable == total) {
            return CheckStatus.UN_CHECKABLE;
        }
        // Example: [a, b] with a locked and b picked gives 0 + 1 + 1 == 2, so CHECKED. [a, b, c]
        // with c unpicked falls through to PART_CHECKED.
        if (checked + uncheckable == total) {
            return CheckStatus.CHECKED;
        }
        if (checked > 0) {
            return CheckStatus.PART_CHECKED;
        }
        if (uncheckable > 0) {
            return CheckStatus.PART_UNCHECKABLE;
        }
        return CheckStatus.UN_CHECKED;
    }

    /**
     * 选上或取消一个人。不能改动的人不变；多选已满时不再加人；单选时替换原来的人。
     */
    public void checkStaff(String staffId, boolean check) {
        // Null and locked ids are ignored, and observers are not notified.
        if (staffId == null || uncheckableStaffIds.contains(staffId)) {
            return;
        }
        if (check) {
            if (checkedStaffIds.contains(staffId)) {
                return;
            }
            // Single pick swaps out the previous person instead of refusing. Multi pick at the
            // limit refuses without notifying.
            if (maxCount == 1) {
                checkedStaffIds.clear();
            } else if (maxCount > 1 && checkedStaffIds.size() >= maxCount) {
                return;
            }
            checkedStaffIds.add(staffId);
        } else if (!checkedStaffIds.remove(staffId)) {
            return;
        }
        notifyObservers();
    }

    public void addCheckObserver(CheckObserver observer) {
        // A second registration of the same observer is ignored, so each observer is called once
        // per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeCheckObserver(CheckObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        // Iterates over a copy so an observer may add or remove observers from inside
        // onCheckChanged.
        for (CheckObserver observer : new ArrayList<>(observers)) {
            observer.onCheckChanged();
        }
    }
}
