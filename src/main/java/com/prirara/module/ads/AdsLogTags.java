package com.prirara.module.ads;

public interface AdsLogTags {

     /**
      * Gives implementing classes the shared TAG "AdsLogTags".
      */
     String TAG = AdsLogTags.class.getSimpleName();
}
