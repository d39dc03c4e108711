/*
 * Supplies the horizontal ratio list for the crop screen: a fixed list of eight RatioItem entries,
 * with the free entry first and seven fixed ratios after it. Only one item is selected at a time,
 * tracked by each item's selected flag. Both selectRatio() and a tap clear every flag, set one,
 * rebind the whole list and then call the RatioSelectListener. That listener must be set first,
 * because it is called without a null check.
 */
package com.qihoo.mm.camera.ui.crop;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.widget.RatioRectView;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter {

    public interface RatioSelectListener {
        void onRatioSelected(View clickView, int position, RatioItem item);
    }

    private LayoutInflater inflater;
    private Context context;

    private List<RatioItem> ratios;
    private RatioSelectListener listener;


    public static class RatioViewHolder extends RecyclerView.ViewHolder {

        View layout;
        TextView ratioDes;
        RatioRectView ratioRect;

        public RatioViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            ratioRect = (RatioRectView) itemView.findViewById(R.id.ratio_rect);
            ratioDes = (TextView) itemView.findViewById(R.id.ratio_des);
        }
    }

    public RatioAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        ratios = new ArrayList<>();
        this.context = context;
        initRatios();
    }

    public void setListener(RatioSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Each ratio is width divided by height as a float; for example, 3:4 gives 0.75 with label
     * "3:4", and 16:9 gives about 1.78. The list order is the display order, so index 0 is the
     * free entry.
     */
    private void initRatios() {

        // The free entry uses 1:1 only so its preview rectangle has a ratio to draw. brokenLine is
        // what marks it as free, and its label is a localized string.
        RatioItem free = new RatioItem();
        free.width = 1;
        free.height = 1;
        free.brokenLine = true;
        free.ratio = (float) free.width / (float) free.height;
        free.label = LocaleManager.getInstance().getString(R.string.edit_free_ratio_text);

        ratios.add(free);

        RatioItem r1 = new RatioItem();

        r1.width = 1;
        r1.height = 1;
        r1.ratio = (float) r1.width / (float) r1.height;

        r1.label = r1.width + ":" + r1.height;
        ratios.add(r1);

        RatioItem r2 = new RatioItem();
        r2.width = 3;
        r2.height = 4;
        r2.ratio = (float) r2.width / (float) r2.height;

        r2.label = r2.width + ":" + r2.height;
        ratios.add(r2);

        RatioItem r3 = new RatioItem();
        r3.width = 4;
        r3.height = 3;
        r3.ratio = (float) r3.width / (float) r3.height;

        r3.label = r3.width + ":" + r3.height;
        ratios.add(r3);

        RatioItem r4 = new RatioItem();
        r4.width = 2;
        r4.height = 3;
        r4.ratio = (float) r4.width / (float) r4.height;
        r4.label = r4.width + ":" + r4.height;
        ratios.add(r4);

        RatioItem r5 = new RatioItem();
        r5.width = 3;
        r5.height = 2;
        r5.ratio = (float) r5.width / (float) r5.height;
        r5.label = r5.width + ":" + r5.height;
        ratios.add(r5);

        RatioItem r6 = new RatioItem();
        r6.width = 16;
        r6.height = 9;
        r6.ratio = (float) r6.width / (float) r6.height;
        r6.label = r6.width + ":" + r6.height;
        ratios.add(r6);

        RatioItem r7 = new RatioItem();
        r7.width = 9;
        r7.height = 16;
        r7.ratio = (float) r7.width / (float) r7.height;
        r7.label = r7.width + ":" + r7.height;
        ratios.add(r7);


    }


    /**
     * position must be within 0..7, or get() throws. The listener receives a null view and
     * position 0, whatever index was passed.
     */
    public void selectRatio(int position) {
        if (ratios != null && ratios.size() > 0) {
            for (RatioItem item : ratios) {
                item.selected = false;
            }
            RatioItem selectedRatio = ratios.get(position);
            selectedRatio.selected = true;

            notifyDataSetChanged();

            listener.onRatioSelected(null, 0, selectedRatio);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRatioHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRatioHolder((RatioViewHolder) holder, position);
    }

    public RatioViewHolder createRatioHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout attributes from XML are not applied
        // and RecyclerView gives it default layout params.
        View item = inflater.inflate(R.layout.crop_ratio_select_item, null);
        return new RatioViewHolder(item);
    }

    public void bindRatioHolder(final RatioViewHolder holder, final int position) {
        if (ratios == null) {
            return;
        }

        final RatioItem item = ratios.get(position);

        if (item == null) {
            return;
        }
        holder.ratioRect.setBrokenLine(item.brokenLine);

        holder.ratioDes.setText(item.label);
        holder.ratioRect.setRatio(item.ratio);

        // Both branches set the line and text color, so a recycled holder never keeps the
        // highlight from an earlier item.
        if (item.selected) {
            int color = Color.parseColor("#14D6BD");
            holder.ratioRect.setLineColor(color);
            holder.ratioDes.setTextColor(color);
        } else {
            holder.ratioRect.setLineColor(0xFFFFFFFF);
            holder.ratioDes.setTextColor(0xFFFFFFFF);
        }

        // A new listener is attached on each bind and captures this item; getAdapterPosition()
        // reports where the holder is now, not where it was at bind time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (RatioItem ratioItem : ratios) {
                    ratioItem.selected = false;
                }
                item.selected = true;
                // Rebinding all rows is what removes the highlight from the previously selected
                // row.
                notifyDataSetChanged();

                listener.onRatioSelected(v, holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios == null ? 0 : ratios.size();
    }
}
