/*
 * Inflates a layout with one action image and a progress bar and switches between save, delete and
 * processing modes. Each mode setter records a status and adjusts the two views; the image's click
 * handler reads that status to call onSave or onDelete on the listener.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

public class SaveDeleteLayout extends FrameLayout {
    private static String TAG = SaveDeleteLayout.class.getSimpleName();

    private ImageView actionImage;
    private ProgressBar progressBar;

    /**
     * Null until a mode setter runs, so clicks before that do nothing.
     */
    private SaveDeleteStatus status;
    private MessageHandlerWrapper helper;

    private OnSaveDeleteListener listener;

    public SaveDeleteStatus getStatus() {
        return status;
    }

    public void setOnSaveDeleteListener(OnSaveDeleteListener listener) {
        this.listener = listener;
    }

    public SaveDeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {

        helper = new MessageHandlerWrapper();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.edit_save_delete_layout, this);
        actionImage = (ImageView) findViewById(R.id.edit_save_img);
        actionImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Save and Delete reach the listener; Process or a null status makes the
                // click a no-op.
                if (listener != null && status == SaveDeleteStatus.Delete) {
                    listener.onDelete(v);
                } else if (listener != null && status == SaveDeleteStatus.Save) {
                    listener.onSave(v);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_view);
    }

    /**
     * Hides the progress bar and shows the image with the delete icon, so the next click goes to
     * onDelete.
     */
    public void setDeleteMode() {
        status = SaveDeleteStatus.Delete;
        progressBar.setVisibility(GONE);
        actionImage.setVisibility(VISIBLE);
        actionImage.setBackgroundResource(R.drawable.edit_share_selector);
        actionImage.setImageResource(R.drawable.ic_delete_56);
    }

    public void setSaveMode() {
        status = SaveDeleteStatus.Save;
        progressBar.setVisibility(GONE);
        actionImage.setVisibility(VISIBLE);
        actionImage.setImageResource(R.drawable.ic_sd_storage_56);
        actionImage.setBackgroundResource(R.drawable.edit_share_selector);
    }

    /**
     * Shows the progress bar but leaves the image as it was; clicks do nothing while the status is
     * Process.
     */
    public void setProcessingMode() {
        status = SaveDeleteStatus.Process;
        progressBar.setVisibility(VISIBLE);
    }

    public enum SaveDeleteStatus {
        Save,
        DoneToDelete,
        Process,
        Delete
    }

    public static interface OnSaveDeleteListener {
        public void onSave(View view);

        public void onDelete(View view);
    }

}
