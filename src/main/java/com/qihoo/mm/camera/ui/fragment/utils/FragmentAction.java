package com.qihoo.mm.camera.ui.fragment.utils;

/**
 * What a fragment asks its screen to do; the Bundle sent with it carries the details.
 */
public class FragmentAction {
}
