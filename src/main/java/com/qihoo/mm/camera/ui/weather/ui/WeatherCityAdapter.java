/*
 * Shows a list of ACity entries as text rows of the form "name province" and passes taps on a row
 * to a CityClickListener. A caller installs data with setCities, which replaces the list and
 * rebinds every row. getItemCount and getCity treat a missing list as empty. Taps go through only
 * while clickEnabled is true and a listener is set, so the same list can also hold rows that
 * cannot be selected, such as status messages.
 */
package com.qihoo.mm.camera.ui.weather.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.widget.material.MaterialRippleTextView;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;

import java.util.List;

public class WeatherCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the list exactly as given to setCities and stays null until the first call.
     */
    public List<ACity> cities;
    private LayoutInflater inflater;
    private CityClickListener clickListener;
    /**
     * Defaults to false, so rows ignore taps until setClickEnabled(true) is called.
     */
    private boolean clickEnabled;

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public WeatherCityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnCityClickListener(CityClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCities(List<ACity> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    /**
     * Any exception from the lookup, such as a null list or a position outside 0..size-1, is
     * swallowed and gives null; with 3 cities, position 3 returns null.
     */
    public ACity getCity(int position) {
        ACity city = null;
        try {
            city = cities.get(position);
        } catch (Exception e) {
        }
        return city;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CityViewHolder viewHolder = new CityViewHolder(inflater, parent);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CityViewHolder) {
            CityViewHolder viewHolder = (CityViewHolder) holder;
            viewHolder.bind(getCity(position));
            // A new listener is installed on every bind. It reads the city at the captured
            // position again when tapped, and it checks clickEnabled at tap time, not at bind
            // time.
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickEnabled && clickListener != null) {
                        clickListener.onCityClick(getCity(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    public interface CityClickListener {
        void onCityClick(ACity city);
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {

        private MaterialRippleTextView nameView;


        public CityViewHolder(LayoutInflater inflater, ViewGroup parent) {
            this(inflater.inflate(R.layout.view_weather_search_city_item, parent, false));
        }

        public CityViewHolder(View itemview) {
            super(itemview);
            nameView = (MaterialRippleTextView) itemView.findViewById(R.id.tv_content);
        }


        /**
         * A null city leaves the text unchanged, so a recycled row keeps whatever it showed
         * before.
         */
        public void bind(ACity city) {
            if (city != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(city.name).append(" ").append(city.province);
                nameView.setText(builder.toString());
            }
        }


    }

}
