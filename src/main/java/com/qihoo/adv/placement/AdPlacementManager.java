package com.qihoo.adv.placement;

import com.meldabex.adv.help.AdvDataHelper;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;

/**
 * Readies the ads of the save-result page for a kind of save, so the page has them when the photo
 * is saved. The placements are the ones the result page reads (SaveImageResultActivity).
 */
public class AdPlacementManager {
    /** The result page's placement for a kind of save. */
    static int placementOf(SaveImageType type) {
        switch (type) {
            case Clone:
                return 425;
            case ClonePro:
                return 519;
            case Body:
                return 457;
            case Oldify:
                return 578;
            case Edit_SaveBtn:
            case Edit_DialogSave:
                return 348;
            default:
                return 349;
        }
    }

    /** Requests the placement's ads from the ad server. */
    public static void preload(SaveImageType type) {
        AdvDataHelper.getInstance().beginRequestAdvGroup(placementOf(type));
    }

    /** Starts the placement's network sources from its cached config, or requests it when none is cached. */
    public static void prepare(SaveImageType type) {
        AdvDataHelper.getInstance().requestPreFbAdvIfNeed(placementOf(type));
    }

    /** Readies the placement the result page will show. */
    public static void showAdPlacement(SaveImageType type) {
        prepare(type);
    }
}
