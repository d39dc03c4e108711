/*
 * Looks up the first ad stored for an ad position id through AdvDataHelper with the app context;
 * the extension applies that lookup to an event's mid.
 */
package com.qihoo.mm.camera.kt.ads

import com.meldabex.adv.help.AdvDataHelper
import com.meldabex.adv.help.entity.AdvData
import com.meldabex.adv.help.eventbus.AdvEvent
import com.qihoo360.mobilesafe.util.AppContextHolder

fun AdvEvent.toAdvData(): AdvData? {
    return firstAdvData(this.mid)
}

/**
 * 取某一广告位上的第一条广告
 */
fun firstAdvData(mid: Int): AdvData?{
    val list: List<AdvData>? = AdvDataHelper.getInstance().getAdvData(AppContextHolder.getContext(), mid)
    // Returns null for both a missing list and an empty one.
    return if (list == null || list.isEmpty()) {
        null
    } else list[0]
}
