/*
 * Hosts the dynamic sticker store by creating a bare FrameLayout root with a fixed id and placing
 * a DynamicStickerStoreFragment into it.
 */
package com.qihoo.mm.camera.kt.ui.store

import android.os.Bundle
import android.widget.FrameLayout
import com.qihoo.mm.camera.BaseActivity
import com.qihoo.mm.camera.R

class DynamicStickerStoreActivity : BaseActivity() {

    private lateinit var dynamicStickerStoreFragment: DynamicStickerStoreFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both flags are set before super.onCreate, so they are in place when the base onCreate
        // runs.
        needStatusBarTint = false
        needTitleBar = false
        super.onCreate(savedInstanceState)

        val rootView = FrameLayout(this)
        // The replace call below finds its container by this id.
        rootView.id = R.id.dynamic_sticker_layout
        setContentView(rootView)

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        dynamicStickerStoreFragment = DynamicStickerStoreFragment()
        fragmentTransaction.replace(R.id.dynamic_sticker_layout, dynamicStickerStoreFragment)
        fragmentTransaction.commit()
        setTitleText(R.string.gallery_guide_title)
    }
}
