package com.tallarel.supermarket.eventbus;

/**
 *@desc 促销列表刷新
 */
public class PromotionChanged {
}
