/*
 * Blocks the screen while image processing runs. It is a full-screen, transparent, undimmed dialog
 * showing the loading layout, and the user cannot close it by touching outside or pressing back,
 * so only dismiss() removes it.
 */
package com.qihoo.mm.camera.oldify;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.AbsDialog;

public class LoadingDialog extends AbsDialog {
    private Context context;
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createBodyView() {
        // No body view is built here; onCreate sets the content layout directly.
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view_layout);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 and the transparent background leave the screen behind fully visible
        // while the layout covers it edge to edge.
        lp.dimAmount = 0f;
        lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both the down and the up event, so the dialog stays until
                // the fragment hides it.
                if(keyCode ==KeyEvent.KEYCODE_BACK){
                    //do nothing
                    return true;
                }
                return false;
            }
        });
    }
}
