// Stand-in for the Parbat (CT) ad SDK: only the members this app calls; no network ad is requested or shown.
package com.parbat.ads.vo;

public class AdsNativeVO {
}
