/*
 * Immutable event: the position is fixed in the constructor and can only be read back.
 */
package com.tallarel.supermarket.eventbus;

/**
 *@desc 跳转到分类页，select 为要选中的一级分类位置，-1 表示不指定
 */
public class CategoryEvent {
    private int select;

    public CategoryEvent(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }
}
