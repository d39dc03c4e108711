/*
 * Base row type for the management lists. CollageManageData, FilterManageData and
 * StickersManageData override getData and isLocal.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

public class ManageData<T> {
    private T data;
    private boolean isLocal;

    public T getData() {
        return data;
    }


    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public String toString() {
        return "ManageData{" +
                "data=" + data +
                ", isLocal=" + isLocal +
                '}';
    }
}
