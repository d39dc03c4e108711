/*
 * Binds a face thumbnail cell: it sizes the image as a square, loads the small image through Glide
 * and shows the item's name. A tap reports a stat by item type. It then opens the face-swap screen
 * with the item's id and local path, or, for a type 2 item whose local file is missing, shows a
 * re-download toast and cancels that item's download.
 */
package com.qihoo.mm.camera.faceswap.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.DownloadFaceSwapService;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.io.File;

class FaceSwapItemHolder extends FaceSwapViewHolder {
    private ImageView imageView;
    private TextView titleView;
    private Drawable placeholderDrawable = null;

    FaceSwapItemHolder(Activity activity, View itemView) {
        super(activity, itemView);
        imageView = (ImageView) itemView.findViewById(R.id.iv_swap_face_item);
        titleView = (TextView) itemView.findViewById(R.id.tv_swap_face_item);
        // Loaded once per holder from the application context and used both while loading and on
        // error.
        placeholderDrawable = AppContextHolder.getContext().getDrawable(R.drawable.ic_faceswap_default_100dp);
    }

    @Override
    public void bind(final FaceSwapItem item) {
        // Three cells per row share the screen width minus 60dp. For example, if getScreenWidth
        // returns 1080 and dpToPx(60) returns 180, each side is (1080 - 180) / 3 = 300 px.
        int width = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(60.0F)) / 3f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = width;
        // CenterCrop runs first, so the rounded-corner transform works on the already cropped
        // bitmap; that transform receives the same pixel width.
        Glide
            .with(activity)
            .load(item.smallImg)
            .asBitmap()
            .transform(new BitmapTransformation[] {new CenterCrop(activity), new RoundedCornerTransform(activity, width)})
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .into(imageView);

        titleView.setText(item.name);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.type == 1) {
                    StatsReporter.report(34001, String.valueOf(item.id), "");
                } else if (item.type == 2) {
                    StatsReporter.report(34002, String.valueOf(item.id), "");
                }
                File file = new File(item.getLocalPath());
                // Only type 2 items are checked for a local file, so type 1 items always go
                // straight to the swap screen.
                if (item.type == 2 && !file.exists()) {
                    ToastHelper.getInstance().show(R.string.face_swap_redownload_tips);
                    DownloadFaceSwapService.cancelDownload(item.id);
                } else {
                    IntentLauncher.startSwapFace(activity, item.id, item.getLocalPath());
                }
            }
        });
    }
}
