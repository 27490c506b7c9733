package com.tallarel.supermarket.eventbus;

/**
 *@desc 更新消息个数
 */
public class MsgCountUpdate {
}
