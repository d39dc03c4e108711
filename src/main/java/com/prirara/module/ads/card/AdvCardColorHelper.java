/*
 * Chooses an ad card's button colour: a random pick from btnColorRandom if that array is
 * non-empty, else the first btnColor, else 0.
 */
package com.prirara.module.ads.card;

import com.prirara.module.ads.AdsLogTags;
import com.prirara.module.ads.keep.AdvCardConfig;

import java.util.Random;

public class AdvCardColorHelper implements AdsLogTags {

        public static int pickButtonColor(AdvCardConfig advCardConfig) {
            int buttonColor = 0;
            if (advCardConfig != null) {
                if (advCardConfig.btnColorRandom != null && advCardConfig.btnColorRandom.length > 0) {
                    // Example: with three random colours, the index 0, 1 or 2 is chosen with equal
                    // chance on each call.
                    int random = new Random().nextInt(advCardConfig.btnColorRandom.length);
                    buttonColor = advCardConfig.btnColorRandom[random];
                } else if (advCardConfig.btnColor != null && advCardConfig.btnColor.length > 0) {
                    buttonColor = advCardConfig.btnColor[0];
                }
            }
            return buttonColor;
        }
}
