/*
 * Holds the configuration of one ad slot and picks its active value at runtime. resolveValue
 * chooses selectedValue in one of two ways: when conditions is set, from the screen on/off state;
 * otherwise from a request count read from AdStats and matched against "min-max" keys in ranges.
 * isFlagEnabled reads a per-scene on/off switch from the first four characters of digitConfig.
 * compareTo orders slots by ascending priority. copy deep-copies the nested settings, rules and
 * both maps, so a copy can be changed without touching the original.
 */
package com.prirara.module.sdk.adconfig;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.module.kit.tools.SystemKit;
import com.prirara.module.sdk.data.model.AdRecord;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.stat.counter.AdStats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SlotConfig implements Serializable, Comparable, Cloneable {
    /**
     * Public fields are read and written directly by other classes; only the private ones go
     * through the accessors below.
     */
    public int position;
    public int minCount;
    public int maxCount;
    public AdRecord settings;
    public int sortOrder;
    /**
     * Maps "min-max" request-count ranges to values; resolveValue reads it only when conditions is
     * null or empty.
     */
    public HashMap<String, String> ranges;
    /**
     * Sort key used by compareByPriority; set only through setPriority.
     */
    private int priority;
    /**
     * 数字表达配置规则
     * <p>
     * 不为空时生效，{@link SlotConfig#ranges} 不再使用
     * <p>
     * 亮屏取 "0"，息屏取 "1"，没有对应值时取 "defKey"
     */
    private HashMap<String, String> conditions;
    /**
     * Deep-copied in copy() through SlotRules.copy.
     */
    public SlotRules rules;
    private int sceneId;
    /**
     * Output of resolveValue; it keeps its previous value when no rule yields a non-empty string.
     */
    private String selectedValue;
    /**
     * Digit string read by isFlagEnabled; only its first four characters matter.
     */
    private String digitConfig;
    /**
     * Marked transient, so Java serialization leaves it out; copy() shares the same reference
     * instead of duplicating it.
     */
    private transient AdvInfo adData;
    private int showCount;
    private int clickCount;
    /** Unity slots: which of the game's placements (0 or 1) the slot shows, and the game id. */
    public int placementIndex;
    /**
     * Has no setter in this class, so it stays null unless it is set by deserialization.
     */
    private String gameId;

    public SlotConfig() {
    }

    /**
     * Returns the deep copy from copy(), so callers of clone() get separate maps and nested
     * objects.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Casts without a check, so a non-SlotConfig argument throws ClassCastException; the lower
     * priority sorts first.
     */
    @Override
    public int compareTo(Object another) {
        return compareByPriority((SlotConfig) another);
    }

    public void setConditions(HashMap<String, String> conditions) {
        this.conditions = conditions;
    }

    public void setDigitConfig(String digitConfig) {
        this.digitConfig = digitConfig;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSceneId() {
        return this.sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSelectedValue() {
        return this.selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * Sets selectedValue. With no conditions, it reads a count from AdStats (KEY_REQUESTS of the
     * returned map) and takes the non-empty value of the first "min-max" key that contains it.
     * HashMap order decides between overlapping ranges. If nothing matches, the old value is kept.
     */
    public void resolveValue(final Context context, final int maxCount, final int mid) {
        if (conditions == null || conditions.isEmpty()) {
            // getCounts returns a map, and only its KEY_REQUESTS entry is used as the number to
            // match.
            Integer requestCount = AdStats.getCounts(context, maxCount, mid, sceneId, 1).get(AdStats.KEY_REQUESTS);
            // A missing count is treated as 0, so a range such as "0-3" still matches a slot with
            // no recorded requests.
            if (null == requestCount) {
                requestCount = Integer.valueOf(0);
            }

            for (Map.Entry<String, String> e : ranges.entrySet()) {
                if (isInRange(e.getKey(), requestCount.intValue())) {
                    String value = e.getValue();

                    if (!TextUtils.isEmpty(value)) {
                        selectedValue = value;
                        return;
                    }
                }
            }
        } else {
            // 按亮屏状态选取的数字规则方案
            String defaultValue = conditions.get("defKey");
            // Picks the screen-on or screen-off entry. For example, with
            // {"0":"","1":"B","defKey":"D"} and the screen on, the "0" entry is empty, so "D" is
            // used.
            String selectedConfig = conditions.get(SystemKit.isScreenOn(context) ? "0" : "1");
            if (TextUtils.isEmpty(selectedConfig)) {
                if (!TextUtils.isEmpty(defaultValue)) {
                    selectedConfig = defaultValue;
                } else {
                    // 全无的情况，保留原值
                    selectedConfig = selectedValue;
                }
            }
            selectedValue = selectedConfig;
        }
    }

    /**
     * Parses "min-max" inclusive: "3-7" with 5 returns true. A key without a dash, or one with a
     * negative bound such as "-1-3" (its first part is empty), throws, and the catch turns that
     * into false.
     */
    private boolean isInRange(String range, int num) {
        try {
            String[] ranges = range.split("-");
            int min = Integer.valueOf(ranges[0]).intValue();
            int max = Integer.valueOf(ranges[1]).intValue();

            if (num >= min && num <= max) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
        }

        return false;
    }

    /**
     * Compares values instead of subtracting them, so extreme priorities cannot overflow and flip
     * the order.
     */
    public int compareByPriority(SlotConfig another) {
        if (priority == another.priority) {
            return 0;
        }

        return priority < another.priority ? -1 : 1;
    }

    /**
     * Maps scenes to digit positions: scene 1 reads the 4th digit, scenes 2, 3 and 4 read the 1st,
     * 2nd and 3rd. With "1010", scene 2 is true and scene 1 is false. When digitConfig is empty,
     * non-numeric or shorter than 4, every scene is enabled.
     */
    public boolean isFlagEnabled(final Context context, final int sceneId) {
        boolean b = true;
        if (!TextUtils.isEmpty(digitConfig) && TextUtils.isDigitsOnly(digitConfig) && digitConfig.length() >= 4) {
            int[] idArray = new int[]{
                    Integer.valueOf(digitConfig.substring(0, 1)).intValue(),//0
                    Integer.valueOf(digitConfig.substring(1, 2)).intValue(),//1
                    Integer.valueOf(digitConfig.substring(2, 3)).intValue(),//2
                    Integer.valueOf(digitConfig.substring(3, 4)).intValue()//3
            };
            // Uses the parameter sceneId, which shadows the field of the same name.
            switch (sceneId) {
                case 1:
                    return idArray[3] == 1 ? true : false;
                case 2:
                    return idArray[0] == 1 ? true : false;
                case 3:
                    return idArray[1] == 1 ? true : false;
                case 4:
                    return idArray[2] == 1 ? true : false;
                default:
                    return false;
            }
        }
        return b;
    }

    public AdvInfo getAdData() {
        return adData;
    }

    public void setAdData(AdvInfo adData) {
        this.adData = adData;
    }

    public String getGameId() {
        return gameId;
    }

    public int getShowCount() {
        return this.showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getClickCount() {
        return this.clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * super.clone copies the fields by reference first, then the mutable members are replaced with
     * their own copies. The cloned maps hold String values, which are immutable, so sharing them
     * is harmless. If super.clone fails, null is returned.
     */
    public SlotConfig copy() {
        SlotConfig copy = null;
        try {
            copy = (SlotConfig) super.clone();
            // 对于复杂类型，clone 只复制引用，需手动复制
            if (settings != null) {
                copy.settings = settings.copy();
            }
            if (rules != null) {
                copy.rules = rules.copy();
            }
            if (ranges != null) {
                copy.ranges = (HashMap) ranges.clone();
            }
            if (conditions != null) {
                copy.conditions = (HashMap) conditions.clone();
            }
        } catch (Throwable t) {
        }
        return copy;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
