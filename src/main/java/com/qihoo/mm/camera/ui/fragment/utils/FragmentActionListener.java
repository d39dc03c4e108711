package com.qihoo.mm.camera.ui.fragment.utils;

import android.os.Bundle;

/** A screen that fragments report their actions to. */
public interface FragmentActionListener {
    void onFragmentAction(FragmentAction action, Bundle param);
}
