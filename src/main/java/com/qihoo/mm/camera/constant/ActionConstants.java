package com.qihoo.mm.camera.constant;

import com.qihoo.mm.camera.config.ChannelInfo;

public class ActionConstants {
    /** The action other components bind CoreService with for its main binder. */
    public static final String BIND_ACTION = ChannelInfo.CORE_SERVICE_ACTION;
}
