package com.qihoo.mm.camera.kt.ui.result

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.mm.camera.BaseActivity
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.ui.crop.BitmapHolder
import com.qihoo.mm.camera.ui.slots.SlotsPrefs

/**
 * The reward shown after sharing a saved picture: the picture (handed over through BitmapHolder)
 * and the coins the user now has. OK closes it.
 */
class SaveImageResultCoinActvity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, bitmap: Bitmap) {
            BitmapHolder.setBitmap(bitmap)
            val intent = Intent(context, SaveImageResultCoinActvity::class.java)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        needStatusBarTint = false
        needTitleBar = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_image_result_coin)
        findViewById<ImageView>(R.id.coin_result_image)!!.setImageBitmap(BitmapHolder.getBitmap())
        findViewById<TextView>(R.id.coin_result_count)!!.text =
                getString(R.string.coin_result_count, SlotsPrefs.getAvailableCoins())
        findViewById<View>(R.id.coin_result_ok)!!.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            BitmapHolder.clear()
        }
    }
}
