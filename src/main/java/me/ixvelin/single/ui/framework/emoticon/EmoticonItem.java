/*
 * Holds the drawable resource id of one emoticon.
 */
package me.ixvelin.single.ui.framework.emoticon;

public class EmoticonItem {

    /** 表情的资源ID */
    private int resId;

    /** 读取{@link #resId}字段 */
    public int getResId() {
        return resId;
    }

}
