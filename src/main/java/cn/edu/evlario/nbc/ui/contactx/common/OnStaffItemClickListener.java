/*
 * Callback that hands a tapped staff member's id from a contact list to its host.
 */
package cn.edu.evlario.nbc.ui.contactx.common;

/**
 * 在联系人列表（部门成员、好友、搜索结果）里点了一个人。
 */
public interface OnStaffItemClickListener {
    void onStaffItemClick(String staffId);
}
