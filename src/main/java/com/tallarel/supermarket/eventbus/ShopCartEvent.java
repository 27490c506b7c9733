package com.tallarel.supermarket.eventbus;

/**
 *@desc 购物车操作
 */
public class ShopCartEvent {
}
