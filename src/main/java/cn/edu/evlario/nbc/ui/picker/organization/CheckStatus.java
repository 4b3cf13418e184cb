package cn.edu.evlario.nbc.ui.picker.organization;

/**
 * 选人时一个人（或一组人）的勾选状态。
 */
public enum CheckStatus {
    /** 未选 */
    UN_CHECKED,
    /** 一组里选了一部分 */
    PART_CHECKED,
    /** 已选 */
    CHECKED,
    /** 不能改动（例如已在群里的人） */
    UN_CHECKABLE,
    /** 一组里有不能改动的人，其余未选 */
    PART_UNCHECKABLE,
    /** 不能选（例如已达人数上限） */
    DISABLED
}
