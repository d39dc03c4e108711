/*
 * Shows a list of Goods in a RecyclerView, one StoreGoodsViewHolder per row, for the single
 * GoodsType given at construction. setGoods swaps in a whole list and redraws every row.
 * setListener supplies the StoreActionListener that bindItem passes to each holder, so taps come
 * back to the caller. markBought, getGoods and indexOf let the caller find a row by position or by
 * goods id and set its purchase flag, redrawing only that row.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.db.util.EmptyUtil;

import java.util.List;

public class GoodsAdapter2 extends RecyclerView.Adapter {

    /**
     * setGoods stores the caller's list itself, so markBought changes Goods objects that the
     * caller also holds.
     */
    private List<Goods> goodsList;
    private GoodsType goodsType;

    public GoodsAdapter2(GoodsType goodsType) {
        this.goodsType = goodsType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseGoodsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseGoodsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new StoreGoodsViewHolder(mInflater.inflate(R.layout.item_store_all, parent, false));
    }

    public void bindItem(BaseGoodsViewHolder holder, int position) {
        // The listener is read at bind time, so a setListener call reaches rows already on screen
        // only after they are bound again.
        holder.bind(goodsList.get(position), listener);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they change when setGoods brings in a list in another order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row of one adapter gets the same type: 1 for FILTER, 2 for STICKER and 3
        // otherwise. createItemViewHolder ignores it and always inflates item_store_all.
        return goodsType == GoodsType.FILTER ? 1 : (goodsType == GoodsType.STICKER ? 2 : 3);
    }

    @Override
    public int getItemCount() {
        return goodsList == null ? 0 : goodsList.size();
    }

    protected StoreActionListener listener;
    public void setListener(StoreActionListener listener) {
        this.listener = listener;
    }

    public void setGoods(List<Goods> goods) {
        this.goodsList = goods;
        notifyDataSetChanged();
    }

    /**
     * A null list, a position outside 0..size-1 or a null item is ignored with no redraw.
     * Otherwise isBuy is set and only that row is rebound.
     */
    public void markBought(int position) {
        if (goodsList != null) {
            int size = goodsList.size();
            if (position >= 0 && position < size) {
                Goods item = goodsList.get(position);
                if (item != null) {
                    item.isBuy = true;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public Goods getGoods(int position) {
        // Returns null only for a null list or a negative position, so callers must keep position
        // below getItemCount().
        return goodsList == null || position < 0 ? null : goodsList.get(position);
    }

    /**
     * Returns the index of the first row whose non-empty id equals goods.id, for example 1 for ids
     * ["a", "b"] and a goods with id "b". Returns -1 for an empty list, a null goods or no match.
     */
    public int indexOf(Goods goods) {
        int ret = -1;
        if (EmptyUtil.isNotEmpty(goodsList) && goods != null) {
            int count = goodsList.size();
            for (int i = 0; i < count; i++) {
                Goods g = goodsList.get(i);
                if (!TextUtils.isEmpty(g.id) && g.id.equals(goods.id)) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }
}
