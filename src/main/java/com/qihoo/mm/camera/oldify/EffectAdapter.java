/*
 * Supplies a horizontal list of three age effects, +20, +40 and +60 years, built once in the
 * constructor. Each row shows the green icon and the selected label colour when its item is
 * selected, and otherwise the normal icon with a white label. Both a tap and selectEffect clear
 * every item's flag, mark one item and redraw the whole list, so at most one item is selected at a
 * time. Taps also report the position and the item to the registered OnEffectClickListener.
 */
package com.qihoo.mm.camera.oldify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mm.camera.R;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * The order is fixed: index 0 is 20 years, 1 is 40 and 2 is 60, and callers select items by
     * these indices.
     */
    private List<EffectItem> effects;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns holders from createHolder.
        bindHolder((EffectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    private OnEffectClickListener listener;

    public EffectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        effects = new ArrayList<EffectItem>();
        addEffects();
    }

    private void addEffects() {
        EffectItem item1 = new EffectItem();
        item1.setNormalIconRes(R.drawable.ic_age20);
        item1.setSelectedIconRes(R.drawable.ic_age20_green);
        item1.setTitle(context.getResources().getString(R.string.oldify_effect_add20years));
        item1.setYears(20);
        effects.add(item1);

        EffectItem item2 = new EffectItem();
        item2.setNormalIconRes(R.drawable.ic_age40);
        item2.setSelectedIconRes(R.drawable.ic_age40_green);
        item2.setTitle(context.getResources().getString(R.string.oldify_effect_add40years));
        item2.setYears(40);
        effects.add(item2);

        EffectItem item3 = new EffectItem();
        item3.setNormalIconRes(R.drawable.ic_age60);
        item3.setSelectedIconRes(R.drawable.ic_age60_green);
        item3.setTitle(context.getResources().getString(R.string.oldify_effect_add60years));
        item3.setYears(60);
        effects.add(item3);
    }

    /**
     * type is a list index and must be 0 to 2, or get throws IndexOutOfBoundsException; all flags
     * are cleared first so only the chosen item stays selected.
     */
    public void selectEffect(int type) {
        if (effects != null && effects.size() > 0) {
            for (EffectItem item : effects) {
                item.setSelected(false);
            }
            effects.get(type).setSelected(true);
            notifyDataSetChanged();
        }
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.layout_oldify_effect,
                parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(v);
        return viewHolder;
    }

    public void bindHolder(final EffectViewHolder holder, int position) {
        if (effects != null) {
            final EffectItem item = effects.get(position);
            // Both branches set the icon and the colour because a recycled holder keeps the
            // previous row's state.
            if (item.isSelected()) {
                holder.icon.setImageResource(item.getSelectedIconRes());
                holder.label.setTextColor(context.getResources().getColor(R.color.color_14D6BD));
            } else {
                holder.icon.setImageResource(item.getNormalIconRes());
                holder.label.setTextColor(context.getResources().getColor(R.color.white));
            }
            holder.label.setText(item.getTitle());
            // A new listener is set on every bind and captures this item. It calls the listener
            // without a null check, so setOnEffectClickListener must run before any tap. It passes
            // holder.getAdapterPosition() so the position matches the holder's current place.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (EffectItem i : effects) {
                        i.setSelected(false);
                    }
                    item.setSelected(true);
                    listener.onEffectSelected(null, holder.getAdapterPosition(), item);
                    notifyDataSetChanged();
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    /**
     * Looks up the row's clickable container, icon and label once at creation, so binds don't
     * search the view tree again.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView label;
        private final View layout;

        public EffectViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.effect_layout);
            icon = (ImageView) itemView.findViewById(R.id.image_oldify_years);
            label = (TextView) itemView.findViewById(R.id.text_oldify_years);
        }
    }

    public interface OnEffectClickListener {
        void onEffectSelected(View view, int position, EffectItem item);
    }
}
