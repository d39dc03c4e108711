/*
 * Hosts the sticker views drawn over an edited image and tracks them through an edit session kept
 * in three sets. resetStickers opens a session: it backs up the saved set into tempStickers and
 * empties the saved and pending sets. addSticker loads images and attaches new views as pending.
 * commitStickers moves pending views into the saved set, while restoreStickers drops them and
 * re-adds the backup; both then switch editing off. While not editable, the layout takes every
 * touch away from its sticker views.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.editimg.sticker.StickerView;

import java.util.LinkedHashSet;

public class StickerMangerLayout extends FrameLayout {
    private StickerView currentSticker; // 当前被编辑的贴纸
    private LinkedHashSet<StickerView> pendingStickers; // 本次编辑新添加的贴纸
    private LinkedHashSet<StickerView> savedStickers; // 当前编辑后保存的列表
    private LinkedHashSet<StickerView> tempStickers; // 已保存贴纸的临时备份，用于取消编辑时恢复
    private View.OnClickListener outsideClickListener;
    private Context context;
    /**
     * When false, onInterceptTouchEvent claims every touch and onTouchEvent reports it unhandled.
     */
    private boolean editable = true;
    
    public StickerMangerLayout(Context context) {
        super(context);
        initSets(context);
    }

    public StickerMangerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initSets(context);
    }

    private void initSets(Context context) {
        this.context = context;
        tempStickers = new LinkedHashSet<>();
        pendingStickers = new LinkedHashSet<>();
        savedStickers = new LinkedHashSet<>();
    }
    
    public void setOnOutSideClickListener(View.OnClickListener l) {
        outsideClickListener = l;
    }
    /**
     * With interception on, a click that reaches the layout itself rather than a sticker first
     * switches off the current sticker's edit state and then goes to outsideClickListener; with it
     * off, the click listener is removed.
     */
    public void setInterceptClick(boolean isIntercept) {
        if (isIntercept) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentEditStatus(false);
                    if (outsideClickListener != null) {
                        outsideClickListener.onClick(v);
                    }
                }
            });
        } else {
            this.setOnClickListener(null);
        }
    }
    
    public void resetStickers() {
        // Detaches every child, previously saved stickers included; the saved set is copied into
        // tempStickers before it is cleared, so restoreStickers still has those views to re-add.
        removeAllViews();
        tempStickers.clear();
        
        if (savedStickers != null && !savedStickers.isEmpty()) {
            tempStickers.addAll(savedStickers);
        }
        clearCurrentEdit();
        
        pendingStickers.clear();
        savedStickers.clear();
    }

    public void commitStickers() {
        // Session stickers become saved; tempStickers is then emptied, so a later restoreStickers
        // has no backup to re-add.
        if (pendingStickers != null && !pendingStickers.isEmpty()) {
            savedStickers.addAll(pendingStickers);
            pendingStickers.clear();
        }
        
        if (tempStickers != null && !tempStickers.isEmpty()) {
            tempStickers.clear();
        }
        setCurrentEditStatus(false);
        setEditable(false);
    }

    public void restoreStickers() {
        if (pendingStickers != null && !pendingStickers.isEmpty()) {
            for (StickerView view : pendingStickers) {
                removeView(view);
            }
            pendingStickers.clear();
        }
        if (tempStickers != null && !tempStickers.isEmpty()) {
            // Backed-up views are removed first, and each saved view is detached from any parent
            // before addView, since addView throws IllegalStateException for a child that already
            // has a parent.
            for (StickerView s : tempStickers) {
                removeView(s);
            }
            savedStickers.addAll(tempStickers);
            
            int count = 0;
            // The view at iteration index tempStickers.size() - 1 becomes currentSticker; with
            // three backed-up stickers countId is 2, so the third one iterated is picked.
            int countId = tempStickers.size() - 1;
            for (StickerView s : savedStickers) {
                if (s.getParent() != null) {
                    ViewGroup parent = (ViewGroup) s.getParent();
                    if (parent != null) {
                        parent.removeView(s);
                    }
                }
                addView(s);
                if (countId == count) {
                    currentSticker = s;
                }
                count++;
            }
        }
        setCurrentEditStatus(false);
        setEditable(false);
    }
    public void clearAllStickers() {
        clearCurrentEdit();
        removeAllViews();
        pendingStickers.clear();
        savedStickers.clear();
    }
    public boolean hasStickers() {
        return savedStickers != null && savedStickers.size() > 0;
    }
    
    /**
     * Writes one id_theme entry per saved sticker, each followed by a comma: stickers a and b with
     * themes 1 and 2 give "[a_1,b_2,]", and no saved stickers give "[]".
     */
    public String getStickThemeAndIds() {
        StringBuilder builder = new StringBuilder();
        if (savedStickers != null) {
            builder.append("[");
            for (StickerView v : savedStickers) {
                builder.append(v.getStickerId()).append("_").append(v.getThemeId()).append(",");
            }
            builder.append("]");
        }
        return builder.toString();
    }

    public boolean addSticker(String filePath, final String stickerId, final String themeId) {
        // The limit of 50 counts only pendingStickers. A view joins that set only once its bitmap
        // has loaded, so loads still in flight are not counted. A true result means the load was
        // requested, not that the sticker is shown; a load that never completes adds nothing.
        if (pendingStickers != null && pendingStickers.size() < 50) {
            final StickerView stickerView = new StickerView(context);
            stickerView.setStickerId(stickerId);
            stickerView.setThemeId(themeId);
            Glide.with(context).load(filePath).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    attachSticker(stickerView);
                    stickerView.setBitmap(bitmap, getWidth(), getHeight());
                    // 默认设置新添加的StickerView为当前的，便于接收事件
                    setCurrentEdit(stickerView);
                }
            });
            return true;
        }
        return false;
    }
    
    private void attachSticker(final StickerView s) {
        s.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onEdit(StickerView view) {
                // Moves the edit highlight from the previous current sticker to the touched one;
                // currentSticker is expected to be set already, which addSticker's callback does
                // right after attaching each view.
                currentSticker.setInEdit(false);
                currentSticker = view;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onDeleteClick() {
                // Removes the view from the layout and from whichever set holds it; currentSticker
                // is left pointing at it if it was current.
                removeView(s);
                if (pendingStickers.contains(s)) {
                    pendingStickers.remove(s);
                }
                if (savedStickers.contains(s)) {
                    savedStickers.remove(s);
                }
                //如果是删除则统计
                StatsReporter.report(21022);
                
            }
        });
        LayoutParams pa = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pa.gravity = Gravity.CENTER;
        s.setLayoutParams(pa);
        addView(s);
        
        // Each attached view stays pending until commitStickers saves it or restoreStickers
        // discards it.
        pendingStickers.add(s);
    }

    private void clearCurrentEdit() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }
    private void setCurrentEdit(StickerView s) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = s;
        currentSticker.setInEdit(true);
    }

    public void setCurrentEditStatus(boolean status) {
        if (currentSticker != null) {
            currentSticker.setInEdit(status);
        }
    }
    
    public void setEditable(boolean editable) {
        this.editable = editable;
        this.setInterceptClick(editable);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Exceptions from the default handling are swallowed and the event counts as unhandled;
        // when not editable the event is also unhandled, so it passes up to the parent.
        if (editable) {
            try {
                result = super.onTouchEvent(event);
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (editable) {
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
            } catch (ArrayIndexOutOfBoundsException ae) {
            }
        } else {
            // Intercepting while not editable sends every touch to this layout's onTouchEvent,
            // which returns false, so no sticker can be moved or selected.
            result = true;
        }
        return result;
    }
    
}
