package com.tallarel.supermarket.eventbus;

/**
 *@desc 刷新提示数量
 */
public class RefreshCountEvent {
}
