/*
 * Small generic helpers for typed view lookups, typed tag reads and detaching a view from its
 * parent.
 */
package com.prirara.module.ads.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {

  public static <T extends View> T findView(View view, int resId){
    view = view.findViewById(resId);
    // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
    // result.
    return view == null ? null : (T)view;
  }

  public static <T> T getViewTag(View view, int resId){
    Object object = view == null ? null : view.getTag(resId);
    return object == null ? null : (T)object;
  }

  public static View detachFromParent(View view){
    // Empties the whole parent, siblings included; a null view or a view without a parent is
    // returned unchanged.
    ViewGroup parent = view == null ? null : (ViewGroup)view.getParent();
    if(parent != null)
      parent.removeAllViews();
    return view;
  }
}
