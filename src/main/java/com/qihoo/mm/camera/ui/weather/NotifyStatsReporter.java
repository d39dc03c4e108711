/*
 * Records a click on the morning (4130) or night (4131) card by setting its cloud channel; other
 * ids are ignored.
 */
package com.qihoo.mm.camera.ui.weather;

import com.qihoo.mm.camera.cloud.CloudConfigManager;

public class NotifyStatsReporter {
  public static void reportNotifyClick(int notifyId) {
    switch (notifyId) {
      case 4130:
        CloudConfigManager.setChannel("10620");
        break;
      case 4131:
        CloudConfigManager.setChannel("10622");
        break;
    }
  }

}
