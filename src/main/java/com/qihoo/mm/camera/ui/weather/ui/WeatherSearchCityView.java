/*
 * Lets the user pick a weather city in three ways: the currently located city, a fixed grid of hot
 * cities, or a text search sent to a remote weather service. Every path ends in selectCity, which
 * stores the choice and requests its weather, and then in notifyCitySelected, which informs the
 * listener set by the host. A search switches the layout into result mode through setSearchMode,
 * registers searchCallback and then calls searchCity. The callback unregisters itself once it gets
 * a city list or a progress report. Clearing the search text brings back the location and hot-city
 * sections.
 */
package com.qihoo.mm.camera.ui.weather.ui;

import android.content.Context;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltarix.widget.material.MaterialRippleFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.template.storage.JsonUtil;
import com.qihoo.mm.camera.eventbus.ToggleEvent;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleEditText;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.ui.weather.CityStorage;
import com.qihoo.mm.camera.ui.weather.WeatherLocalUtils;
import com.qihoo.mm.camera.ui.weather.ui.WeatherCityAdapter.CityClickListener;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.AWeatherData;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherInterfaces;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherRequestListener;
import com.qihoo.mm.camera.v7.MaterialMenuDrawable;
import com.qihoo.mm.camera.v7.MaterialMenuView;
import com.qihoo.mm.camera.widget.AutoNewLineLayout;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WeatherSearchCityView extends FrameLayout implements View.OnClickListener, CityClickListener {

    /**
     * Paired by index with hotCityCodes, so entry i in each array describes the same city.
     * populateHotCities shows nothing unless both arrays have the same length.
     */
    public static final int[] hotCityNameRes = new int[]{R.string.new_york, R.string.los_angeles, R.string.santiago,
            R.string.jakarta, R.string.seoul, R.string.weather_tokyo, R.string.yokohama,
            R.string.birmingham, R.string.berlin, R.string.bangkok, R.string.london,
            R.string.mumbai, R.string.ottawa, R.string.newdelhi, R.string.istanbul};

    /**
     * Each code must equal the id of the entry at the same index in the hot-city asset list, or a
     * tap on that city is ignored.
     */
    public static final String[] hotCityCodes = new String[]{"105128616", "105368361", "103449741", "101642911", "101835848",
            "101850147", "101848354", "102655603", "102950159", "101609350", "102643743",
            "101275339", "104276816", "101261481", "100745044"};

    private View statusBar;
    private FrameLayout topBar;

    private AutoNewLineLayout hotCityLayout;
    private LocaleTextView locationText;
    private LocaleEditText searchEdit;
    private MaterialRippleFrameLayout searchButton;
    private ImageView deleteButton;
    private LinearLayout locationLayout;
    private LinearLayout hotLayout;
    private LinearLayout searchResultLayout;
    private LinearLayout loadingLayout;
    private RecyclerView recyclerView;
    private CityClickListener cityClickListener;
    private WeatherCityAdapter adapter;

    /**
     * Loaded lazily from the asset file on first use, then cached for the life of this view.
     */
    private List<ACity> hotCities = null;

    public WeatherSearchCityView(Context context) {
        this(context, null);
    }

    public WeatherSearchCityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherSearchCityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * init all views
     *
     * @param context context
     */
    private void initView(Context context) {

        // Fields are looked up before updateLocation and populateHotCities, which use them.
        // setupRecycler runs before the text watcher is attached because the watcher can reach
        // setSearchMode, which touches recyclerView and loadingLayout. Setting the empty text
        // after attaching the watcher puts the search and delete buttons into their dimmed,
        // disabled state from the start.
        inflate(context, R.layout.view_weather_search_city_layout, this);

        MaterialMenuView menuView = (MaterialMenuView) findViewById(R.id.home_meun);
        menuView.setState(MaterialMenuDrawable.IconState.ARROW);
        findViewById(R.id.home_meun_layout).setOnClickListener(this);
        statusBar = findViewById(R.id.status_bar);
        topBar = (FrameLayout) findViewById(R.id.top_bar);
        searchEdit = (LocaleEditText) findViewById(R.id.ed_content);

        searchButton = (MaterialRippleFrameLayout) findViewById(R.id.fl_search);
        deleteButton = (ImageView) findViewById(R.id.im_delete);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        hotLayout = (LinearLayout) findViewById(R.id.ll_hot);
        // The located-city label shares its id with the hot-city labels, but only this view is
        // routed to onClick; the hot-city labels use hotCityClickListener.
        locationText = (LocaleTextView) findViewById(R.id.tv_content);
        hotCityLayout = (AutoNewLineLayout) findViewById(R.id.autoLine);
        updateLocation();
        populateHotCities();
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        searchResultLayout = (LinearLayout) findViewById(R.id.ll_search_result);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_laoding);
        setupRecycler();
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setText("");
    }

    /**
     * With no located city, the whole location row is hidden instead of showing an empty label.
     */
    private void updateLocation() {
        String locatedCity = WeatherLocalUtils.getLocatedCityName();
        if (!TextUtils.isEmpty(locatedCity)) {
            locationText.setText(locatedCity);
        } else {
            locationLayout.setVisibility(GONE);
        }
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WeatherCityAdapter(getContext());
        adapter.setOnCityClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void setCloseSearchAlpher(float alpha) {
        ViewHelper.setAlpha(searchButton, alpha);
        ViewHelper.setAlpha(deleteButton, alpha);
    }

    private void setCloseSearchEnable(boolean enable) {
        searchButton.setEnabled(enable);
        deleteButton.setEnabled(enable);

    }

    /**
     * Each hot city gets its own inflated row. Its label carries the array index as a tag, which
     * hotCityClickListener uses to find the matching code and cached entry.
     */
    private void populateHotCities() {
        int size = hotCityNameRes.length;
        int size1 = hotCityCodes.length;
        if (size == size1) {
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_weather_hot_city, null, false);
                LocaleTextView textView = (LocaleTextView) view.findViewById(R.id.tv_content);
                String cname = LocaleManager.getInstance().getString(hotCityNameRes[i]);
                textView.setText(cname);
                textView.setTag(i);
                textView.setOnClickListener(hotCityClickListener);
                hotCityLayout.addView(view);
            }

        }
    }

    /**
     * The read and parse run only while the cache is null, so a load that leaves it null is tried
     * again on the next call. getHotCity turns any failure here into null.
     */
    private List<ACity> getHotCitys() {
        if (hotCities == null) {
            String json = WeatherLocalUtils.readAssetFile(AppContextHolder.getContext(), "weather_hot_city.json");
            hotCities = (List<ACity>) JsonUtil.getInstance().fromJsonList(json, new TypeToken<ArrayList<ACity>>() {
            });
        }
        return hotCities;
    }

    private ACity getHotCity(int position) {
        ACity city = null;
        try {
            city = getHotCitys().get(position);
        } catch (Exception e) {
        }

        return city;
    }

    private View.OnClickListener hotCityClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the third hot city gives tag 2, so code 2 is checked against entry 2 of the
            // asset list. The localized name from resources replaces the stored one before the
            // city is saved, and the cached entry keeps that name afterwards.
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                try {
                    String code = hotCityCodes[position];
                    String name = LocaleManager.getInstance().getString(hotCityNameRes[position]);
                    ACity hotCity = getHotCity(position);
                    if (hotCity != null && TextUtils.equals(code, hotCity.id)) {
                        hotCity.name = name;
                        selectCity(hotCity);
                        notifyCitySelected(hotCity);
                    }
                } catch (Exception e) {
                }

            }
        }
    };

    @Override
    public void onCityClick(ACity city) {
        if (city != null) {
            selectCity(city);
            notifyCitySelected(city);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The located city may be null. In that case selectCity does nothing, but the listener
            // is still notified with null.
            case R.id.tv_content:
                EventBus.getDefault().post(new ToggleEvent(false));
                ACity city = WeatherLocalUtils.getLocatedCity();
                selectCity(city);
                notifyCitySelected(city);
                break;
            case R.id.im_delete:
                searchEdit.setText("");
                break;
            case R.id.fl_search:
                doSearch();
                break;
            case R.id.home_meun_layout:
                slideInFromRight();
                break;
        }
    }

    private void doSearch() {
        // Switching to result mode first shows the loading indicator in place of the list. For an
        // empty key no request is sent, and the layout stays in that loading state.
        setSearchMode(false);
        String key = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            WeatherInterfaces weatherService = null;
            try {
                weatherService = WeatherLocalUtils.getInstance().getWeatherService();
                if (weatherService != null) {
                    // The listener is added before the request so it is in place when the service
                    // replies; searchCallback removes it again.
                    weatherService.addListener(searchCallback);
                    weatherService.searchCity(key);

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }


        }
    }

    private void unregisterCallback() {
        if (WeatherLocalUtils.getInstance().getWeatherService() != null && searchCallback != null) {
            try {
                WeatherLocalUtils.getInstance().getWeatherService().removeListener(searchCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the choice to three stores. Then, only when the city has a non-empty id, it turns on
     * network error display and requests that city's weather. A null city is ignored entirely.
     */
    private void selectCity(ACity city) {
        if (city != null) {
            WeatherLocalUtils.saveSelectedCity(city);
            WeatherLocalUtils.saveDefaultCityJson(city);
            if (city != null) {
                CityStorage.saveLocatingCity(AppContextHolder.getContext(), city.id, city.name, city.area);
            }

            if (!TextUtils.isEmpty(city.id)) {
                WeatherLocalUtils.getInstance().setShowNetworkError(true);
                WeatherLocalUtils.getInstance().requestWeatherByCity(city.id);
            }
        }

    }

    /**
     * Passing true hides the loading indicator and shows the result list; passing false does the
     * reverse.
     */
    private void setLoadingVisible(boolean show) {
        loadingLayout.setVisibility(show ? GONE : VISIBLE);
        recyclerView.setVisibility(show ? VISIBLE : GONE);
    }

    private void notifyCitySelected(ACity city) {
        if (cityClickListener != null) {
            cityClickListener.onCityClick(city);
        }
    }

    public void hideTopBars() {
        statusBar.setVisibility(GONE);
        topBar.setVisibility(GONE);
    }

    public void setOnCityItemClickListener(CityClickListener cityClickListener) {
        this.cityClickListener = cityClickListener;
    }

    /**
     * onProgress and onCityList each unregister this listener and end the loading state by showing
     * the list. onError and onWeatherData do nothing.
     */
    private WeatherRequestListener searchCallback = new WeatherRequestListener.Stub() {

        @Override
        public void onProgress(int percent) throws RemoteException {
            // Any progress report is treated as the end of the search: the list is replaced with a
            // single message row, which says "no results" by default.
            unregisterCallback();
            String message = LocaleManager.getInstance().getString(R.string.no_results);
            // codes 9 and 10 are reported as a network problem
            if (percent == 9 || percent == 10) {
                message = LocaleManager.getInstance().getString(R.string.network_unavailable);
            }
            showSearchMessage(message);
            setLoadingVisible(true);
        }

        @Override
        public void onError(int errorCode) throws RemoteException {

        }

        @Override
        public void onCityList(List<ACity> cities) throws RemoteException {
            unregisterCallback();
            if (cities == null || cities.isEmpty()) {
                showSearchMessage(LocaleManager.getInstance().getString(R.string.no_results));
            } else {
                // Real results turn taps back on after showSearchMessage turned them off.
                adapter.setClickEnabled(true);
                adapter.setCities(cities);
            }
            setLoadingVisible(true);
        }

        @Override
        public void onWeatherData(AWeatherData data, int type) throws RemoteException {
        }
    };

    private void showSearchMessage(String message) {
        // The message is packed into a dummy city with an empty province, so the adapter renders
        // it as an ordinary row. Taps are disabled so the row cannot be selected.
        List<ACity> cities = new ArrayList<>();
        ACity city = new ACity();
        city.name = message;
        city.province = "";
        cities.add(city);
        adapter.setClickEnabled(false);
        adapter.setCities(cities);
    }

    /**
     * Acts only when results are showing. updateLocation runs after setSearchMode because
     * setSearchMode always makes the location row visible, and updateLocation hides it again when
     * no city is located.
     */
    private void hideSearchResult() {
        if (searchResultLayout.getVisibility() == VISIBLE) {
            setSearchMode(true);
            updateLocation();
        }

    }

    /**
     * Passing true restores the browse layout, with the location and hot sections shown and the
     * results hidden; passing false shows the result area. In both cases the loading indicator is
     * shown and the list hidden until setLoadingVisible(true) is called.
     */
    private void setSearchMode(boolean sets) {
        searchResultLayout.setVisibility(sets ? GONE : VISIBLE);
        setLoadingVisible(false);
        locationLayout.setVisibility(sets ? VISIBLE : GONE);
        hotLayout.setVisibility(sets ? VISIBLE : GONE);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing "a" enables both buttons at full opacity. Deleting back to "" dims them to
            // 0.14 alpha, disables them and leaves result mode.
            if (TextUtils.isEmpty(s.toString())) {
                setCloseSearchAlpher(0.14f);
                setCloseSearchEnable(false);
                hideSearchResult();
            } else {
                setCloseSearchAlpher(1);
                setCloseSearchEnable(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The home control plays the slide-in animation on this view itself.
     */
    public void slideInFromRight() {
        Animation inFromRight = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right);
        startAnimation(inFromRight);
    }

}
