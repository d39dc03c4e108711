/*
 * Wraps a Goods item with the flags RestoreActivity sets when checking it against locally cached
 * sets.
 */
package com.qihoo.mm.camera.ui.store;

import android.text.TextUtils;

import com.qihoo.mm.camera.bean.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestoreBean implements Serializable {

    public Goods goods;
    public boolean isUpdated;

    public RestoreBean(Goods goods){
        this.goods = goods;
    }

    /**
     * Returns null, not an empty list, when goods is null or empty.
     */
    public static List<RestoreBean> toRestoreBean(List<Goods> goods){
        List<RestoreBean> restoreBeans = null;
        if(goods != null && goods.size() > 0) {
            restoreBeans = new ArrayList<>();
            for (Goods good : goods) {
                restoreBeans.add(new RestoreBean(good));
            }
        }
        return restoreBeans;
    }

    public boolean isLocal;
    public boolean isRestored;

    /**
     * Parses only the last character of setId, so "set7" gives 7; a non-digit last character
     * throws NumberFormatException.
     */
    public int getIdNum(String setId){
        int result = -1;
        String lastNum = setId.substring(setId.length()-1,setId.length());
        if(!TextUtils.isEmpty(lastNum)) {
            result = Integer.valueOf(lastNum);
        }
        return result;
    }

}
