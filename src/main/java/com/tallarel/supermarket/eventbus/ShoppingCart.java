package com.tallarel.supermarket.eventbus;

/**
 *@desc 购物车数据刷新
 */
public class ShoppingCart {
}
