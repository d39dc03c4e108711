package com.qihoo.mm.camera;

import android.app.DialogFragment;

/**
 * The base of the app's dialogs (framework DialogFragment, shown through the screen's getFragmentManager()).
 */
public class BaseDialogFragment extends DialogFragment {
}
