/*
 * Mutable set of public fields describing how an ad card is styled and animated: image, card,
 * button and click styles taken from the int constants below, plus colors, paddings and text
 * sizes. Callers set the fields directly. The card type is the only private state and is reached
 * through its getter and setter. getColorInt turns a color string into an int for the color
 * fields, with 0 as the fallback.
 */
package com.prirara.module.ads.keep;

import android.graphics.Color;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.prirara.module.ads.AdsLogTags;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdvCardConfig implements AdsLogTags {

    public static final int IMAGE_STYLE_NORMAL = 0;
    public static final int IMAGE_STYLE_CARD = 1;
    public static final int IMAGE_STYLE_ROTATE = 2;
    public static final int IMAGE_STYLE_SAWTOOTH = 3;
    public static final int IMAGE_STYLE_PADDING = 4;

    public static final int BTN_ANIMATOR_0 = 0;
    public static final int BTN_ANIMATOR_1 = 1;

    public static final int BTN_FLASH_0 = 0;
    public static final int BTN_FLASH_1 = 1;
    public static final int BTN_FLASH_2 = 2;

    public static final int CARD_STYLE_0 = 0;
    public static final int CARD_STYLE_1 = 1;
    public static final int CARD_STYLE_JAGGED = 2;
    public static final int CARD_STYLE_FIXED_DISTANCE = 3;
    public static final int CARD_STYLE_4 = 4;
    public static final int CARD_STYLE_5 = 5;

    public static final int ICON_POINT_NO = 0;
    public static final int ICON_POINT_HAVE = 1;

    /**
     * 点击facebook样式 0:右照右按钮,1:左图右按钮翻转
     */
    public static final int FB_CLICK_0 = 0;
    public static final int FB_CLICK_1 = 1;
    /**
     * Default Facebook click style, equal to FB_CLICK_1; the fbClick field starts with this value.
     */
    public static final int FB_CLICK_DEFAULT = FB_CLICK_1;

    public static final int GP_CLICK_0 = 0;
    public static final int GP_CLICK_1 = 1;
    /**
     * Default Google Play click style, equal to GP_CLICK_0, which is also the starting value of
     * gpClick.
     */
    public static final int GP_CLICK_DEFAULT = GP_CLICK_0;

    public static final int NEWS_CARD_NORMAL = 0;
    public static final int NEWS_CARD_PADDING = 1;

    public static final int SMARTLOCK_CARD_BIGBNT_OPACITY = 0;
    public static final int SMARTLOCK_CARD_SMALLBNT_OPACITY = 1;
    public static final int SMARTLOCK_CARD_BIGBNT_TRANS = 2;
    public static final int SMARTLOCK_CARD_SMALLBNT_TRANS = 3;

    @IntDef ({
                     Clickable.FALSE, Clickable.TRUE
             })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Clickable {
        // FALSE is 1 and TRUE is 0, so values tagged Clickable must be compared with these
        // constants and not read as C-style booleans.
        int FALSE = 1, TRUE = 0;
    }

    public boolean isDialogComplain = true;
    public int cardStyle = CARD_STYLE_0;

    /**
     * 图片样式：0：正常效果，1：卡片效果，2：翻转样式，3：锯齿样式，4：间隔样式
     */
    public int imageStyle = IMAGE_STYLE_NORMAL;
    public int iconPoint = ICON_POINT_NO;

    public int beginColor = Color.TRANSPARENT;
    public int endColor = Color.TRANSPARENT;
    /**
     * 修改按钮的背景色,字体色
     */
    public int[] btnColor = new int[2];
    public int[] cardPaddings = new int[4];
    /**
     * 随机按钮颜色
     */
    public int[] btnColorRandom = new int[0];
    public int titleColor;
    public int btnTextColor;
    /**
     * 按钮字体大小
     */
    public int btnTextSize;
    /**
     * 按钮背景圆角
     */
    public int btnCorner = 8;
    public boolean isShowAnimation = false;
    /**
     * 按钮点击效果 0:不可点击，无翻转，1：可点击，翻转；
     */
    public int btnFlash = BTN_FLASH_0;
    public int imageFlash = BTN_FLASH_0;
    public int cardAnimator = 0;
    public int btnAnimator = BTN_ANIMATOR_0;
    public int imageAnimator = 0;
    public int cardPadding = 0;

    /**
     * 点击facebook样式 0:右照右按钮,1:左图右按钮翻转
     */
    public int fbClick = FB_CLICK_1;
    public int imageClickable = 0;
    public int fbBtnClickable = 0;
    public int gpClick = 0;
    public int textColor;
    public int complainColor;

    public boolean isComplain = true;
    public boolean isScaleBanner = false;

    /**
     * Starts as TYPE_ADV_NORMAL, so the type is only null if setAdCardType is given null.
     */
    private AdvCardType cardType = AdvCardType.TYPE_ADV_NORMAL;

    public AdvCardType getAdCardType() {
        return cardType;
    }

    public void setAdCardType(AdvCardType cardType) {
        this.cardType = cardType;
    }

    /**
     * Parses the string only when it is non-empty and starts with '#'. Anything else, or a string
     * that Color.parseColor rejects, yields 0. Example: "#FF0000" gives 0xFFFF0000, while "FF0000"
     * and "#XYZ" both give 0. Because 0 equals Color.TRANSPARENT, a failed parse cannot be told
     * apart from "#00000000".
     */
    public int getColorInt(String value) {
        int colore = 0;
        try {
            if (!TextUtils.isEmpty(value) && value.startsWith("#")) {
                colore = Color.parseColor(value);
            }
        } catch (Exception e) {
            // invalid color string, fall back to 0
        }
        return colore;
    }

    /**
     * Defers to Object.toString, which gives the class name and hash code rather than the field
     * values.
     */
    @Override public String toString() {
        return super.toString();
    }

}
