package com.tallarel.supermarket.eventbus;

/**
 *@desc 删除商品
 */
public class RemoveGoods {
}
