/*
 * Holder for the manager entry line (view type 3). Its click listener is set once in the
 * constructor because it uses no item data, and it reports a stat before opening the face-swap
 * manager screen, so bind stays empty.
 */
package com.qihoo.mm.camera.faceswap.adapter;

import android.app.Activity;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;

class FaceSwapManagerHolder extends FaceSwapViewHolder {
    FaceSwapManagerHolder(final Activity activity, View itemView) {
        super(activity, itemView);
        View entryView = itemView.findViewById(R.id.face_swap_entry_manager);
        entryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReporter.report(34005);
                IntentLauncher.startSwapFaceManager(activity);
            }
        });
    }

    @Override
    public void bind(final FaceSwapItem item) {
    }
}
