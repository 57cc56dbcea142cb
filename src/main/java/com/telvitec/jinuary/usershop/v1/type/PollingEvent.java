package com.telvitec.jinuary.usershop.v1.type;

/**
 * 轮询事件
 *
 */
public class PollingEvent {
}
