/*
 * Requests a banner view from AdvBannerUtils for the first ad in the list, keyed by that ad's mid,
 * with the second ad passed along when the list has one.
 */
package com.qihoo.mm.camera.kt.ads

import android.content.Context
import com.prirara.module.ads.banner.AdvBannerListener
import com.prirara.module.ads.banner.AdvBannerUtils
import com.meldabex.adv.help.entity.AdvData

class AdvBannerRequester {

    companion object {
        fun requestBanner(context: Context, list: List<AdvData>?, advBannerListener: AdvBannerListener) {
            // A null or empty list sends no request, and the listener is never called.
            list?.let {
                if(it.size > 0){
                    val secondAd = if(it.size > 1) it[1] else null
                    AdvBannerUtils.getInstance(context).requestBannerView(it[0].mid,it[0],secondAd, advBannerListener)
                }
            }
        }

    }

}
