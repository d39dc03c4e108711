/*
 * A FrameLayout that draws a photo aspect-fitted inside itself and lets the user drag three marker
 * views (left eye, right eye, mouth) over it, kept within the drawn image. Decoding needs both the
 * file's bounds (setImage) and the view size (onSizeChanged); whichever arrives second decodes a
 * subsampled bitmap, computes srcRect and dstRect, and passes the bitmap to OnPresetListener.
 * While a marker is long-pressed or dragged, showZoom crops the full-resolution file around it
 * with a BitmapRegionDecoder and shows the crop in the zoom image. getAnchorInfo converts marker
 * centres to decoded-bitmap pixels, and the setXAt methods convert back; both use the
 * srcRect–dstRect mapping.
 */
package com.qihoo.mm.camera.oldify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.io.IOException;

public class AdjustView extends FrameLayout {
    /**
     * Enlargement applied to a marker on long press and during the tap flash.
     */
    private static final float SCALE = 1.1f;

    private Context context;
    private Paint paint;
    private Bitmap bitmap;
    /**
     * Copy of dstRect; dragSelectedView keeps markers inside it.
     */
    private Rect boundsRect;
    /**
     * The whole decoded bitmap, (0, 0, width, height); this is the pixel space of anchor
     * coordinates.
     */
    private Rect srcRect;
    /**
     * Where the bitmap is drawn, in view coordinates, after aspect fitting.
     */
    private Rect dstRect;
    /**
     * Crop rectangle in original-file pixels, reused for every zoom and created together with the
     * decoder.
     */
    private Rect regionRect;
    /**
     * Created lazily on the first zoom and kept for later ones.
     */
    private BitmapRegionDecoder regionDecoder;

    private ImageView zoomImage;
    private ImageView eyeLeftImage;
    private ImageView eyeRightImage;
    private ImageView mouthImage;
    private ImageView zoomAnchor;

    private String imagePath;

    /**
     * Original file size from a bounds-only decode; stays -1 until setImage runs.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    /**
     * Stays -1 until the first onSizeChanged.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;

    /**
     * The marker hit on ACTION_DOWN, which the click listener flashes; scaleDown clears it.
     */
    private View pendingView;
    private ImageView selectedView;
    /**
     * Which feature selectedView is, used to pick the zoom anchor icon.
     */
    private FaceFeature selectedPart;

    /**
     * True while a marker is at SCALE. scaleUp, scaleDown and the long-click listener share it, so
     * each acts only from the opposite state.
     */
    private boolean scaled;

    /**
     * Previous touch position in view coordinates; a drag applies the delta from here.
     */
    private float lastX;
    private float lastY;

    private OnPresetListener presetListener;

    /**
     * Called after each successful decode with the drawn bitmap, whose pixel space the setXAt
     * methods expect.
     */
    public interface OnPresetListener {
        void onPreset(Bitmap bitmap);
    }

    /**
     * Each feature carries the icon shown in the zoom anchor; both eyes share one icon.
     */
    private enum FaceFeature {
        LEFT_EYE(R.drawable.ic_eyes_60dp),
        RIGHT_EYE(R.drawable.ic_eyes_60dp),
        MOUTH(R.drawable.ic_group_copy_2);

        private int iconRes;

        FaceFeature(int iconRes) {
            this.iconRes = iconRes;
        }

        int getIconRes() {
            return iconRes;
        }
    }

    /**
     * Marker centres in decoded-bitmap pixels. The constructor is private, so only getAnchorInfo
     * and CREATOR build instances.
     */
    public static class AnchorInfo implements Parcelable {
        private Point leftEye;
        private Point rightEye;
        private Point mouth;
        private AnchorInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order left eye, right eye, mouth, and createFromParcel
            // must read them in that same order.
            dest.writeParcelable(leftEye, flags);
            dest.writeParcelable(rightEye, flags);
            dest.writeParcelable(mouth, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AnchorInfo> CREATOR = new Creator<AnchorInfo>() {
            @Override
            public AnchorInfo createFromParcel(Parcel source) {
                AnchorInfo info = new AnchorInfo();
                info.leftEye = source.readParcelable(Point.class.getClassLoader());
                info.rightEye = source.readParcelable(Point.class.getClassLoader());
                info.mouth = source.readParcelable(Point.class.getClassLoader());

                return info;
            }

            @Override
            public AnchorInfo[] newArray(int size) {
                return new AnchorInfo[size];
            }
        };

        public Point getLeftEye() {
            return leftEye;
        }

        public Point getRightEye() {
            return rightEye;
        }

        public Point getMouth() {
            return mouth;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            AnchorInfo anchorInfo = (AnchorInfo) obj;

            // Each point matches when both sides are null or both are equal, which makes the
            // comparison null-safe per field.
            boolean equalLeft = (anchorInfo.leftEye == null && leftEye == null) ||
                    (anchorInfo.leftEye != null && leftEye != null && anchorInfo.leftEye.equals(leftEye));
            boolean equalRight = (anchorInfo.rightEye == null && rightEye == null) ||
                    (anchorInfo.rightEye != null && rightEye != null && anchorInfo.rightEye.equals(rightEye));
            boolean equalMouth = (anchorInfo.mouth == null && mouth == null) ||
                    (anchorInfo.mouth != null && mouth != null && anchorInfo.mouth.equals(mouth));

            return equalLeft && equalRight && equalMouth;
        }

        @Override
        public int hashCode() {
            // Combines the three points with the usual 31 multiplier, with null counting as 0,
            // which keeps it consistent with equals.
            int result = (leftEye == null ? 0 : leftEye.hashCode());
            result = 31 * result + (rightEye == null ? 0 : rightEye.hashCode());
            result = 31 * result + (mouth == null ? 0 : mouth.hashCode());

            return result;
        }
    }

    public AdjustView(Context context) {
        this(context, null);
    }

    public AdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the marker and zoom children into this layout; setWillNotDraw(false) clears the
        // ViewGroup default of skipping its own drawing.
        inflate(context, R.layout.adjust_view_layout, this);
        setWillNotDraw(false);
        this.context = context;
        paint = new Paint();
        srcRect = new Rect();
        dstRect = new Rect();
        boundsRect = new Rect();
        zoomImage = (ImageView) findViewById(R.id.zoom_img);
        zoomAnchor = (ImageView) findViewById(R.id.zoom_anchor);
        eyeLeftImage = (ImageView) findViewById(R.id.eye_left_img);
        eyeRightImage = (ImageView) findViewById(R.id.eye_right_img);
        mouthImage = (ImageView) findViewById(R.id.mouth_img);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a marker flashes it: scale up, then back down 30 ms later. The marker
                // is captured in toBeCleared because scaleDown sets pendingView to null.
                if (pendingView != null) {
                    final View toBeCleared = pendingView;
                    scaleUp(toBeCleared);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scaleDown(toBeCleared);
                        }
                    }, 30);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on a marker opens the zoom and enlarges the marker; returning false
                // leaves the long click unconsumed.
                if (selectedView != null) {
                    showZoom();

                    ViewCompat.setScaleX(selectedView, SCALE);
                    ViewCompat.setScaleY(selectedView, SCALE);
                    scaled = true;
                }
                return false;
            }
        });
    }

    public void setImage(String imagePath) {
        // Only the bounds are read here; the pixel decode needs the view size as well.
        this.imagePath = imagePath;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        // If the view is already sized, decode now; otherwise onSizeChanged will do it.
        if (viewWidth > 0 && viewHeight > 0) {
            decodeImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super keeps click and long-click detection, and returning true below keeps this
        // view receiving the whole gesture.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();

                selectPartAt((int) lastX, (int) lastY);
                // pendingView copies the hit so the click listener knows which marker to flash.
                pendingView = selectedView;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel ends the zoom, restores the marker's size and drops the
                // selection.
                if (selectedView != null) {
                    hideZoom();
                    scaleDown(selectedView);

                    selectedView = null;
                    selectedPart = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedView != null) {
                    // Each move refreshes the zoom crop and drops any long-press enlargement
                    // before moving the marker.
                    showZoom();
                    scaleDown(selectedView);

                    dragSelectedView(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Selects the left eye, right eye or mouth marker under the given point.
     */
    private void selectPartAt(int x, int y) {
        // Touch coordinates are view-local; adding this view's global offset puts them in the same
        // screen space as the markers' global rects. Markers are tested in the order left eye,
        // right eye, mouth, so the first hit wins where they overlap; with no hit, the selection
        // stays as it was.
        Rect rect = new Rect();
        Point offset = new Point();
        getGlobalVisibleRect(rect, offset);
        x += offset.x;
        y += offset.y;
        eyeLeftImage.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            selectedView = eyeLeftImage;
            selectedPart = FaceFeature.LEFT_EYE;
            return;
        }

        eyeRightImage.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            selectedView = eyeRightImage;
            selectedPart = FaceFeature.RIGHT_EYE;
            return;
        }

        mouthImage.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            selectedView = mouthImage;
            selectedPart = FaceFeature.MOUTH;
        }
    }

    private void dragSelectedView(float x, float y) {
        // The delta is measured since the previous event, not since the press.
        float xOff = x - lastX;
        float yOff = y - lastY;

		/* Image bounds check */
        float newX = Math.max(selectedView.getX() + xOff, boundsRect.left);
        float newY = Math.max(selectedView.getY() + yOff, boundsRect.top);
        // After the left/top clamp, the right and bottom edges are pulled back inside the bounds.
        // With bounds right 1080, marker width 120 and a proposed x of 1000, this gives min(1120,
        // 1080) − 120 = 960.
        newX = Math.min(newX + selectedView.getWidth(), boundsRect.right) - selectedView.getWidth();
        newY = Math.min(newY + selectedView.getHeight(), boundsRect.bottom) - selectedView.getHeight();

        selectedView.setX(newX);
        selectedView.setY(newY);

        lastX = x;
        lastY = y;
    }

    private void scaleUp(View v) {
        if (!scaled) {
            ViewCompat.setScaleX(v, SCALE);
            ViewCompat.setScaleY(v, SCALE);
            scaled = true;
        }
    }

    private void scaleDown(View v) {
        // pendingView is cleared only when a scale was in effect, so after a long press the
        // following click has nothing to flash.
        if (scaled) {
            ViewCompat.setScaleX(v, 1.0f);
            ViewCompat.setScaleY(v, 1.0f);
            scaled = false;
            pendingView = null;
        }
    }

    private void showZoom() {
        // The first zoom creates the decoder from imagePath. On IOException the zoom is skipped,
        // and the next call tries again because regionDecoder stays null.
        if (regionDecoder == null) {
            regionRect = new Rect();
            try {
                regionDecoder = BitmapRegionDecoder.newInstance(imagePath, false);
            } catch (IOException e) {
                return;
            }
        }

        // The marker centre is taken in original-file pixels, because the decoder reads the
        // full-resolution file.
        Point point = getRegionPoint(selectedView);
        int x = point.x;
        int y = point.y;

        /* 128dp width or height */
        int edge = ScreenUtil.dpToPx(context, 64.0F);
        int xOff = 0;
        int yOff = 0;

        // The crop window shifts to stay inside the file: near the left edge it moves right by
        // edge − x, and near the right edge it moves left by the overflow. With edge 192 and x
        // 100, xOff is 92 and the crop spans 0–384; with x = imageWidth − 50, xOff is −142 and the
        // crop ends at imageWidth.
        xOff = x >= edge ? Math.min(0, imageWidth - (x + edge)) : Math.max(0, edge - x);
        yOff = y >= edge ? Math.min(0, imageHeight - (y + edge)) : Math.max(0, edge - y);

        regionRect.set(x - edge + xOff, y - edge + yOff, x + edge + xOff, y + edge + yOff);
        final Bitmap bitmap;
        try {
            // If the region decode throws for any reason, this zoom update is skipped.
            bitmap = regionDecoder.decodeRegion(regionRect, null);
        } catch (Exception e) {
            return;
        }

        zoomImage.setImageBitmap(bitmap);
        // The anchor icon is set only when the zoom first becomes visible; hideZoom clears it
        // again.
        if (zoomImage.getVisibility() != VISIBLE) {
            zoomImage.setVisibility(VISIBLE);

            if (selectedPart != null) {
                zoomAnchor.setImageResource(selectedPart.getIconRes());
            }
        }
    }

    private void hideZoom() {
        zoomImage.setVisibility(INVISIBLE);
        zoomAnchor.setImageResource(0);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        // The size is always recorded, but decoding waits until setImage has supplied the file
        // bounds.
        viewWidth = w;
        viewHeight = h;

        if (imageWidth > 0 && imageHeight > 0) {
            decodeImage();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The photo is drawn before the children, so the markers and zoom sit on top of it.
        drawImage(canvas);
        super.dispatchDraw(canvas);
    }

    private void decodeImage() {
        // inSampleSize is the integer part of the larger file-to-view ratio. A 4000×3000 file in a
        // 1080×1440 view gives ratios 3.70 and 2.08, so 3.
        float widthRatio = (float) imageWidth / viewWidth;
        float heightRatio = (float) imageHeight / viewHeight;
        float scale = Math.max(widthRatio, heightRatio);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) scale;

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap != null) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // ratio is height over width. A portrait bitmap fits the view height and is centred
            // horizontally; if that would be wider than the view, it fits the width instead. The
            // other branch mirrors this. A 1333×1000 bitmap in a 1080×1440 view has ratio 0.75,
            // newHeight 810 and yOff 315, so dstRect becomes (0, 315, 1080, 1125).
            float ratio = (float) bitmap.getHeight() / bitmap.getWidth();

            if (ratio > 1.0f) {
                int newWidth = (int) (viewHeight / ratio);
                int xOff = (viewWidth - newWidth) / 2;
                if (xOff < 0) {
                    int newHeight = (int) (ratio * viewWidth);
                    int yOff = (viewHeight - newHeight) / 2;
                    dstRect.set(0, yOff, viewWidth, viewHeight - yOff);
                } else {
                    dstRect.set(xOff, 0, viewWidth - xOff, viewHeight);
                }
            } else if (ratio <= 1.0f) {
                int newHeight = (int) (viewWidth * ratio);
                int yOff = (viewHeight - newHeight) / 2;
                if (yOff < 0) {
                    int newWidth = (int) (viewHeight / ratio);
                    int xOff = (viewWidth - newWidth) / 2;
                    dstRect.set(xOff, 0, viewWidth - xOff, viewHeight);
                } else {
                    dstRect.set(0, yOff, viewWidth, viewHeight - yOff);
                }
            }

            // boundsRect mirrors dstRect so that drags stay on the drawn photo.
            boundsRect.left = dstRect.left;
            boundsRect.top = dstRect.top;
            boundsRect.right = dstRect.right;
            boundsRect.bottom = dstRect.bottom;
            invalidate();

            // The listener receives the same bitmap that is drawn, once for every successful
            // decode.
            if (presetListener != null) {
                presetListener.onPreset(bitmap);
            }
        }
    }

    private void drawImage(Canvas canvas) {
        // Nothing is drawn until a decode has succeeded and both sizes are known.
        if (bitmap == null || viewHeight < 0 || viewWidth < 0 ||
                imageHeight < 0 || imageWidth < 0) {
            return;
        }

        canvas.save();
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        canvas.restore();
    }

    public AnchorInfo getAnchorInfo() {
        // Each marker centre maps to decoded-bitmap pixels (srcRect space), not original-file
        // pixels. With dstRect (0, 315, 1080, 1125) and a 1333×1000 bitmap, a centre at (540, 720)
        // gives (666, 500).
        AnchorInfo info = new AnchorInfo();
        info.leftEye = getBitmapPoint(eyeLeftImage);
        info.rightEye = getBitmapPoint(eyeRightImage);
        info.mouth = getBitmapPoint(mouthImage);

        return info;
    }


    private Point getRegionPoint(View view) {
        // The width is halved with integer division, then the centre is scaled from dstRect to the
        // original file size, imageWidth × imageHeight, which is the space the region decoder
        // uses.
        float x = view.getX() + (view.getWidth() / 2);
        float y = view.getY() + (view.getHeight() / 2);

        int px = (int) (((x - dstRect.left) / dstRect.width()) * imageWidth);
        int py = (int) (((y - dstRect.top) / dstRect.height()) * imageHeight);

        return new Point(px, py);
    }

    private Point getBitmapPoint(View view) {
        float x = view.getX() + (view.getWidth() / 2);
        float y = view.getY() + (view.getHeight() / 2);

        int px = (int) (((x - dstRect.left) / dstRect.width()) * srcRect.width());
        int py = (int) (((y - dstRect.top) / dstRect.height()) * srcRect.height());

        return new Point(px, py);
    }

    public void setLeftEyeAt(int x, int y) {
        moveViewTo(eyeLeftImage, x, y);
    }

    public void setRightEyeAt(int x, int y) {
        moveViewTo(eyeRightImage, x, y);
    }

    public void setMouthAt(int x, int y) {
        moveViewTo(mouthImage, x, y);
    }

    private void moveViewTo(ImageView view, int x, int y) {
        // Inverse of getBitmapPoint: bitmap pixels map to view coordinates, then the marker is
        // offset by half its size so its centre lands on the point. This needs a decode to have
        // set srcRect and dstRect, and the marker to already have its size.
        float xr = (x - (float) srcRect.left) / srcRect.width();
        float yr = (y - (float) srcRect.top) / srcRect.height();

        int px = (int) ((xr * dstRect.width()) + dstRect.left);
        int py = (int) ((yr * dstRect.height()) + dstRect.top);
        float vw = (view.getWidth() >> 1);
        float vh = (view.getHeight() >> 1);

        view.setX(px - vw);
        view.setY(py - vh);
    }

    public void setOnPresetListener(OnPresetListener listener) {
        this.presetListener = listener;
    }
}
