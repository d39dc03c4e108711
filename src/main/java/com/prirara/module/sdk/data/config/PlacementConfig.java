package com.prirara.module.sdk.data.config;

import com.google.gson.annotations.SerializedName;
import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.bean.AdvInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad config of one placement: its ad positions in order, the direct materials that may fill
 * them, and the placements to preload next.
 */
public class PlacementConfig implements Serializable {
    @SerializedName("ads")
    protected List<AdvInfo> ads;
    @SerializedName("materials")
    protected List<AdInfo2> materials;
    @SerializedName("groupId")
    protected int groupId;
    @SerializedName("subId")
    protected int subId;
    @SerializedName("preload")
    public List<Integer> preloadList;

    public List<AdvInfo> getAdvList() {
        if (ads == null) {
            ads = new ArrayList<>();
        }
        return ads;
    }

    public List<AdInfo2> getAdInfoList() {
        if (materials == null) {
            materials = new ArrayList<>();
        }
        return materials;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSubId() {
        return subId;
    }
}
