package com.tallarel.supermarket.eventbus;

/**
 *@desc 扫描结果
 */
public class ScanResult {
}
