/*
 * Callbacks the panel makes for the all-photos link, a single photo and the challenge views.
 */
package com.qihoo.mm.camera.widget.challengepanel;

import com.qihoo.mm.camera.bean.ImageItem;

public interface ChallengePanelController {

    void onAllPhotoClick();

    void onPhotoClick(ImageItem item);

    void onChallengeClick();

}
