/*
 * Provides a two-label photo/video mode toggle that slides its row of labels sideways and tells
 * one registered listener which mode was chosen. init inflates the layout, marks photo as selected
 * and gives its label the accent colour. A tap on the other label starts a 200 ms translationX
 * animation of the container. Only when that animation ends are the label colours swapped and the
 * listener called. The selection flags flip at tap time, before the animation finishes, so a
 * second tap on the same label is ignored even while the slide is still running.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class PhotoAndVideoSwitchView extends RelativeLayout implements View.OnClickListener {


    private SwitchListener listener;
    private LayoutInflater inflater;
    private LinearLayout switchContainer;
    private LocaleTextView photoSwitch;
    private LocaleTextView videoSwitch;
    /**
     * After init exactly one of these two flags is true, and onClick always sets them to opposite
     * values, so a tap on the label that is already selected does nothing.
     */
    private boolean isPhotoSelected = false;
    private boolean isVideoSelected = false;
    private Context context;


    public PhotoAndVideoSwitchView(Context context) {
        this(context, null);
    }


    public PhotoAndVideoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // newly inflated children.
        inflater.inflate(R.layout.pvswitch, this);
        switchContainer = (LinearLayout) findViewById(R.id.ll_switch_view);
        // INVISIBLE rather than GONE, so the spacer still takes up its room in the row.
        findViewById(R.id.space_view).setVisibility(INVISIBLE);
        photoSwitch = (LocaleTextView) findViewById(R.id.photo_switch);
        photoSwitch.setTextColor(context.getResources().getColor(R.color.color_14D6BD));
        photoSwitch.setOnClickListener(this);
        // Photo is the starting mode, matching the accent colour set just above; the video label
        // keeps its layout colour until the first switch.
        isPhotoSelected = true;
        videoSwitch = (LocaleTextView) findViewById(R.id.video_switch);
        videoSwitch.setOnClickListener(this);
    }

    /**
     * Only one listener is held: a later call replaces the earlier one, and passing null stops the
     * callbacks because both animation ends check for null.
     */
    public void setOnSwitchListener(SwitchListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photo_switch://准备切换到 图片 模式
                if(!isPhotoSelected) {
                    animateToPhoto();
                    isPhotoSelected = true;
                    isVideoSelected = false;
                }
                break;
            case R.id.video_switch://准备切换到 视频 模式
                if(!isVideoSelected) {

                    animateToVideo();
                    isPhotoSelected = false;
                    isVideoSelected = true;
                }
                break;
        }
    }


    //切换到视频，线性移动
    private void animateToVideo(){
        float trans = switchContainer.getTranslationX();
        int realLength = switchContainer.getWidth() ;
        int evenLength = photoSwitch.getWidth() ;
        // The slide distance is a third of the container width, so a 600 px wide container moves
        // 200 px; integer division drops any remainder.
        int offset = (realLength)/3 ;

        // The animation runs from zero translation to -offset, which leaves the container shifted
        // one third of its width to the left.
        ObjectAnimator xx = ObjectAnimator.ofFloat(switchContainer,"translationX",new float[]{0.0F, -offset});
        xx.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Colours and the callback change only at the end of the slide, so the listener
                // hears about video mode after the movement is complete.
                videoSwitch.setTextColor(context.getResources().getColor(R.color.color_14D6BD));
                photoSwitch.setTextColor(Color.WHITE);
                if(listener != null){
                    listener.onVideoSelected();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        xx.setDuration(200);
        xx.start();
    }

    private void animateToPhoto(){
        float trans = switchContainer.getTranslationX();
        int realLength = switchContainer.getWidth() ;
        int evenLength = photoSwitch.getWidth() ;
        int offset = (realLength)/3 ;
        // The animation runs from wherever the container sits now back to zero translation,
        // undoing the video shift.
        ObjectAnimator xx = ObjectAnimator.ofFloat(switchContainer,"translationX",new float[]{trans, 0.0F});
        xx.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The photo label gets the accent colour back and the video label turns white
                // before the listener is told.
                photoSwitch.setTextColor(context.getResources().getColor(R.color.color_14D6BD));
                videoSwitch.setTextColor(Color.WHITE);
                if(listener != null) {
                    listener.onPhotoSelected();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        xx.setDuration(200);
        xx.start();
    }


    /**
     * Both callbacks arrive on the UI thread from an animation end listener, after the label
     * colours have already been updated.
     */
    public interface SwitchListener{
        void onPhotoSelected();
        void onVideoSelected();
    }
}
