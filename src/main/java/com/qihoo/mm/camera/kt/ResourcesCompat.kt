package com.qihoo.mm.camera.kt

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

/**
 * A colour of the app's resources in the context's theme.
 */
fun getColorCompat(resources: Resources, id: Int, context: Context): Int = ContextCompat.getColor(context, id)

/**
 * A drawable of the app's resources in the context's theme.
 */
fun getDrawableCompat(resources: Resources, id: Int, context: Context): Drawable = ContextCompat.getDrawable(context, id)!!
