// Stand-in for Baidu Mobile Stats (see README, stubs/): an analytics service; nothing is sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
