package com.prirara.module.sdk.usage;

import java.io.Serializable;

/**
 * Filled by UsageStatsHelper. Time fields stay 0 when the package has no aggregated stats.
 */
public class UsageRecord implements Serializable {

    //包名
    public String packageName;
    //程序启动次数
    public int eventCount;
    //程序在前台的总时间
    public long totalForegroundTime;
    //统计时间段的开始时间
    public long firstTimeStamp;
    //统计时间段的结束时间
    public long lastTimeStamp;
    //返回程序最后一次被使用的时间，以毫秒为单位
    public long lastTimeUsed;
    //当前app的状态（谷歌内部api的代码）
    public int lastEvent;

    /**
     * Gives the default identity string, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
