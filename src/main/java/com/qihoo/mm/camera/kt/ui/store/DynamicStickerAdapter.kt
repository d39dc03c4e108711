package com.qihoo.mm.camera.kt.ui.store

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem

/**
 * The dynamic sticker grid: each cell shows the sticker and a button that downloads it or applies it,
 * as its download status says.
 */
class DynamicStickerAdapter(private val context: Context, private val items: List<DynStickerItem>,
                            private val listener: DynamicStickerActionListener) : RecyclerView.Adapter<DynamicStickerAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById<ImageView>(R.id.dynamic_sticker_img)!!
        val button: DynamicStickerProgressButton = view.findViewById<DynamicStickerProgressButton>(R.id.dynamic_sticker_button)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.dynamic_sticker_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(context).load(item.imgName).into(holder.image)
        holder.button.setState(item.downloadStatus)
        holder.button.setOnClickListener {
            listener.onItemAction(item, holder.adapterPosition, holder.button.tag as ItemCallBackAction)
        }
    }

    override fun getItemCount(): Int = items.size
}
