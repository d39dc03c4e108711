/*
 * Builds the param object for an effect type. It maps the type to a filter item id, finds that
 * item's record through FilterDao and wraps the record's code path. Types 12 to 15 get rect-driven
 * subclasses, and every other mapped type gets a plain FilterParam.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.text.TextUtils;

import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;

public class FilterParamFactory {
    /**
     * Throws UnsupportedOperationException for types with no id here, such as 0, 6 or anything
     * above 15. Returns null when FilterDao has no record for the id.
     */
    public static FilterParam createParam(int type) {
        FilterParam param = null;
        String itemId = null;
        // Maps the effect type to the id of its filter item
        switch (type) {
            case 1:
                itemId = "10";
                break;
            case 2:
                itemId = "11";
                break;
            case 3:
                itemId = "12";
                break;
            case 4:
                itemId = "13";
                break;
            case 5:
                itemId = "14";
                break;
            case 7:
                itemId = "15";
                break;
            case 8:
                itemId = "17";
                break;
            case 9:
                itemId = "16";
                break;

            case 10:
                itemId = "20";
                break;
            case 11:
                itemId = "21";
                break;
            case 12:
                itemId = "101";
                break;
            case 13:
                itemId = "102";
                break;
            case 14:
                itemId = "103";
                break;
            case 15:
                itemId = "100";
                break;
        }
        if (TextUtils.isEmpty(itemId)) {
            throw new UnsupportedOperationException("type id can't find !! ");
        } else {
            CameraFilter filter = FilterDao.findByFilterId(itemId);
            if (filter != null) {
                // Type 9 has an id but falls to the default branch, like the other non-rect types.
                switch (type) {
                    case 12:
                        param = new DualRectParam(type, filter.getCodePath());
                        break;
                    case 13:
                        param = new SplitRectParam(type, filter.getCodePath());
                        break;
                    case 14:
                        param = new SplitRectAltParam(type, filter.getCodePath());
                        break;
                    case 15:
                        param = new SingleRectParam(type, filter.getCodePath());
                        break;
                    default:
                        param = new FilterParam(type, filter.getCodePath());
                        break;

                }
            }

        }
        return param;
    }
}
