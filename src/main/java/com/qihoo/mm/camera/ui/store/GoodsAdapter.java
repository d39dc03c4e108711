/*
 * Feeds a RecyclerView with one kind of store goods, fixed at construction, plus an optional
 * trailing footer row. getItemViewType maps the goods type to a view-type code, createHolder
 * inflates the matching holder, and bindHolder hands each holder its item, the shared listener and
 * its position. The goods list is kept by reference and changed in place by clear, addGoods and
 * markBought, each followed by a change notification. Holders capture the listener when they bind,
 * so a listener set later reaches already bound rows only after they rebind.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

    private List<Goods> goods;

    private GoodsType goodsType;

    private Context context;

    private boolean showFooter;

    private LayoutInflater inflater;

    private GoodsItemListener listener;

    public GoodsAdapter(GoodsType goodsType, List<Goods> goods) {
        this.goodsType = goodsType;
        // The inflater is built from the application context rather than from the RecyclerView
        // parent's context.
        this.context = AppContextHolder.getContext();
        this.inflater = LayoutInflater.from(context);
        this.goods = goods;
    }

    public void setListener(GoodsItemListener listener) {
        this.listener = listener;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    // View types: 1 filter, 2 sticker, 4 collage template, anything else the loading footer
    public GoodsViewHolder createHolder(ViewGroup parent, int viewType) {
        GoodsViewHolder holder;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.filter_item_layout, parent, false);
            holder = new FilterViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.sticker_item_layout, parent, false);
            holder = new StickerViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.template_item_layout, parent, false);
            holder = new TemplateViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.more_store_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }


    public void bindHolder(GoodsViewHolder holder, int pos) {
        // The footer sits at position goods.size(), so it is bound with null instead of an
        // out-of-range item. For example, with 5 goods and the footer shown, positions 0-4 get
        // goods and position 5 gets null.
        holder.bindGoods(pos < goods.size() ? goods.get(pos) : null,
            listener, pos);
    }

    public void clear() {
        // An empty list skips the clear, but the notification still fires, so the view refreshes
        // even when nothing was removed.
        if (null != goods && goods.size() > 0) {
            goods.clear();
        }
        notifyDataSetChanged();
    }

    public void addGoods(List<Goods> list) {
        if (list != null) {
        goods.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer adds one row after the goods: 10 goods with the footer shown gives 11 rows.
        return showFooter ? goods.size() + 1 : goods.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because its position lies past the goods. Code 3, like -1,
        // has no branch in createHolder and falls into its default branch, which builds the
        // loading holder.
        if (position == goods.size() && showFooter) {
            return 3;
        } else if (goodsType == GoodsType.FILTER) {
            return 1;
        } else if (goodsType == GoodsType.STICKER) {
            return 2;
        } else if (goodsType == GoodsType.COLLAGE) {
            return 4;
        } else {
            return -1;
        }
    }

    public Goods getGoods(int index) {
        // Returns null instead of throwing for a null or empty list and for any index outside 0 to
        // size-1.
        return null != goods && !goods.isEmpty() && index >= 0 && index < goods.size() ?
            goods.get(index) : null;
    }

    public void markBought(int index) {
        // Sets isBuy on the stored item in place and redraws only that row.
        if (null != goods) {
            Goods good = goods.get(index);
            if (null != good) {
                good.isBuy = true;
                notifyItemChanged(index);
            }
        }
    }
}
