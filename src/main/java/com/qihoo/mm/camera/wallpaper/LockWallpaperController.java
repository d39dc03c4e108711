/*
 * Fetches batches of wallpaper entries from a remote endpoint, remembers which ones were shown,
 * and loads the next unshown image into a background view through Glide. requestWallpapers sends
 * locale, channel, screen size and recently served ids. Its onResponse stores the batch via
 * applyResult, caches the raw JSON, and in manual mode may start loadNextWallpaper.
 * loadNextWallpaper picks an unshown entry, saves its URL and hands it to bitmapTarget, which
 * applies the bitmap and records the daily update state. The flags updated, succeeded and allUsed
 * and the mode in type are shared by all these paths and mirrored into SharedPrefs, and
 * backgroundView must be set before a bitmap arrives.
 */
package com.qihoo.mm.camera.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.seltarix.lockscreen.service.LayoutParamsFactory;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class LockWallpaperController {
    private final String logTag = "LSVControllerImpl";
    private final boolean debug = false;
    private Context context;
    private View loadingView;
    private WindowManager windowManager;

    /**
     * Ids sent back to the server as last_id; before each new batch is appended, it is trimmed to
     * at most 15 entries.
     */
    private List<String> usedIds;
    /**
     * Shown flag per id of the current batch only; applyResult clears it and marks every new id
     * false, and loadNextWallpaper sets an id true when it is loaded.
     */
    ArrayMap<String, Boolean> usedIdMap;
    /**
     * Starts true so that the first refresh requests a batch; it stays true after
     * loadNextWallpaper has passed over only shown entries.
     */
    private boolean allUsed;
    private WallpaperResult result;
    private List<WallpaperBean> wallpapers;
    private String currentUrl;
    /**
     * Whether today's daily wallpaper has been applied; mirrored to "key_wallpaper_is_updated" and
     * read by checkUpdate to decide whether to load another.
     */
    private boolean updated;
    /**
     * True after a response with status "1"; together with allUsed it decides in refresh whether a
     * new request is needed.
     */
    private boolean succeeded;
    public String dailyType;
    public String manualType;
    /**
     * Either dailyType or manualType. It is read when callbacks fire, not when they are created,
     * so setType affects pending loads.
     */
    private String type;
    private View backgroundView;
    SimpleTarget<Bitmap> bitmapTarget;

    public LockWallpaperController() {
        context = AppContextHolder.getContext();
        usedIds = new ArrayList<>();
        usedIdMap = new ArrayMap<>();

        allUsed = true;
        updated = false;
        succeeded = false;
        dailyType = "change_wallpaper_daily";
        manualType = "change_wallpaper_manual";
        type = dailyType;

        // Shared Glide target for showCachedWallpaper and loadNextWallpaper; how the bitmap is
        // applied depends on type at the moment of delivery.
        bitmapTarget = new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null bitmap falls back to the bundled lock screen image; the loading overlay
                // is hidden only in manual mode.
                if (resource == null) {
                    if (manualType.equals(type)) {
                        hideLoading();
                    }
                    backgroundView.setBackgroundResource(R.mipmap.bkg_lock_screen);
                } else {
                    if (dailyType.equals(type)) {
                        applyBitmap(resource);
                        // The first daily bitmap stamps the current time. If updated was already
                        // true from an earlier stamp that is older than today's start, it is reset
                        // to false so that checkUpdate loads a fresh wallpaper.
                        if (!updated) {
                            updated = true;
                            SharedPrefs.putLong(context, "last_wallpaper_from_update", System.currentTimeMillis());
                        }
                        if (SharedPrefs.getLong(context, "last_wallpaper_from_update", 0L) < TimeFormatUtils.getTodayStartTime()) {
                            updated = false;
                        }
                        SharedPrefs.putBoolean(context, "key_wallpaper_is_updated", updated);
                    } else {
                        hideLoading();
                        // The 500 ms fade out starts just before the new bitmap is applied, and the
                        // 500 ms fade in follows it on the same view.
                        ObjectAnimator showAlpha = ObjectAnimator.ofFloat(backgroundView, "alpha", new float[]{1, 0.5f});
                        showAlpha.setDuration(500);
                        showAlpha.start();
                        ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(backgroundView, "alpha", new float[]{0.5f, 1});
                        hideAlpha.setDuration(500);
                        hideAlpha.setStartDelay(500);
                        hideAlpha.start();
                        applyBitmap(resource);
                    }

                }
            }

            // Catching Error covers failures such as running out of memory while building the
            // drawable. Success reports 31051 and failure 31052, and reportStatus sends both only
            // in manual mode.
            private void applyBitmap(Bitmap resource) {
                try {
                    Drawable bitmap = new BitmapDrawable(resource);
                    backgroundView.setBackgroundDrawable(bitmap);
                    reportStatus(31051);
                } catch (Error e) {
                    hideLoading();
                    reportStatus(31052);
                    backgroundView.setBackgroundResource(R.drawable.charge_view_bg);
                }
            }
        };


    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    /**
     * Works only when the cloud flag is 0, which is also its default. A static system wallpaper
     * (no live wallpaper info) is cropped to the screen, and a live wallpaper gets the bundled
     * drawable. A thrown Error leaves chargeView unchanged.
     */
    public void applyDefaultBackground(View chargeView) {
        int flag = CloudConfigManager.getIntConfig(
                "tag_lock_screen_background", "key_lock__screen_background_default_transparent", 0);
        if(flag == 0) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            if (wallpaperManager.getWallpaperInfo() == null) {
                try {
                    Bitmap wallpaper = wallpaperManager.getBitmap();
                    Bitmap cropWallpaper = cropCenter(wallpaper, context);
                    Drawable drawable = new BitmapDrawable(context.getResources(), cropWallpaper);
                    chargeView.setBackgroundDrawable(drawable);
                } catch (Error e) {
                }

            } else {
                chargeView.setBackgroundResource(R.drawable.charge_view_bg);
            }
        }
    }

    /**
     * Each dimension at least as large as the screen is cut to screen size and centred, and a
     * smaller one is kept whole at offset 0. For example, a 1440x2560 bitmap on a 1080x1920 screen
     * gives x=180, y=320 and a 1080x1920 region, while a bitmap 720 wide keeps width 720 with x=0.
     */
    private Bitmap cropCenter(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = 0;
        int y = 0;
        if (width >= ScreenUtil.getScreenWidth(context)) {
            width = ScreenUtil.getScreenWidth(context);
            x = (bitmap.getWidth() - width) / 2;
        }
        if (height >= ScreenUtil.getScreenHeight(context)) {
            height = ScreenUtil.getScreenHeight(context);
            y = (bitmap.getHeight() - height) / 2;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height, null, false);
    }

    public void refresh() {
        // A new batch is requested when no request has succeeded or every entry has been shown.
        // Otherwise only manual mode advances locally, and daily mode does nothing.
        if (!succeeded || allUsed) {
            requestWallpapers();
        } else {
            if (manualType.equals(type)) {
                loadNextWallpaper();
            }
        }
    }

    private void requestWallpapers() {
        String time = String.valueOf(SharedPrefs.getLong(context, "key_new_user_install_time", 0L));
        Map<String, String> map = new LinkedHashMap<>();
        map.put("cn", LocaleUtils.getCountry(AppContextHolder.getContext()));
        map.put("lg", LocaleUtils.getLanguage(AppContextHolder.getContext()));
        map.put("vc", String.valueOf(LocaleUtils.getVersionCode(AppContextHolder.getContext())));
        map.put("uv", String.valueOf(10015));
        map.put("cid", String.valueOf(ChannelInfo.getChannelId(AppContextHolder.getContext())));
        map.put("install_time", time);
        // Ids are joined with a trailing comma, so ids a and b give "a,b," and an empty history
        // gives "".
        StringBuffer lastIds = new StringBuffer();
        for (String id : usedIds) {
            lastIds.append(id).append(",");
        }
        map.put("last_id", lastIds.toString());
        // Screen density picks the requested image size, and any density not listed falls back to
        // 720x1280. For example, 2.625 gives 720x1280.
        if (ScreenUtil.getDensity() == 1.0f) {
            map.put("img_size", "360x640");
        } else if (ScreenUtil.getDensity() == 1.5) {
            map.put("img_size", "540x960");
        } else if (ScreenUtil.getDensity() == 2.0f) {
            map.put("img_size", "720x1280");
        } else if (ScreenUtil.getDensity() == 3.0f) {
            map.put("img_size", "1080x1920");
        } else {
            map.put("img_size", "720x1280");
        }
        map.put("pool_id", "4");
        map.put("length", "10");

        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both flags are reset and persisted so that the next refresh requests again.
                updated = false;
                succeeded = false;
                if (manualType.equals(type)) {
                    hideLoading();
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.smart_lock_wallpaper_failed));
                }
                handleError(3);
                reportStatus(31052);
                SharedPrefs.putBoolean(context, "key_wallpaper_is_sucessed", succeeded);
                SharedPrefs.putBoolean(context, "key_wallpaper_is_updated", updated);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                try {
                    // A parse exception clears the field; only a null counts as failure here.
                    result = gson.fromJson(response.toString(), WallpaperResult.class);
                } catch (Exception e) {
                    result = null;
                }
                // A null result leaves succeeded as it was and clears only updated.
                if (result == null) {
                    handleError(0);
                    updated = false;
                } else {
                    if (!"1".equals(result.getStatus())) {
                        handleError(1);
                        succeeded = false;
                    } else {
                        // Captured before applyResult and the flag updates overwrite allUsed and
                        // succeeded.
                        boolean refreshing = !succeeded || allUsed;
                        applyResult(result);
                        allUsed = false;
                        succeeded = true;
                        if (manualType.equals(type)) {
                            // True only when this batch was requested because no usable batch was
                            // held, not by the prefetch.
                            if (refreshing) {
                                loadNextWallpaper();
                            }
                        }
                    }
                }
                SharedPrefs.putBoolean(context, "key_wallpaper_is_sucessed", succeeded);
                SharedPrefs.putBoolean(context, "key_wallpaper_is_updated", updated);
                // The raw response is cached only when it parsed with status "1"; loadNextWallpaper
                // parses it again when no batch is in memory.
                if (result != null && "1".equals(result.getStatus())) {
                    SharedPrefs.putString(context, "key_wallpaper_json_respon", response.toString());
                }
            }
        };

        // The endpoint can be replaced through the camera.wallpaper.url system property. Requests
        // use a 3000 ms connect timeout and a retry count of 2.
        GetRequestBuilder builder = (GetRequestBuilder) HttpClient.get().url(System.getProperty("camera.wallpaper.url", "http://api.wallpaper.example/api/images"));
        builder.setParams(map)
                .setAppInfo(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build()
                .setConnectTimeout(3000L)
                .setRetryCount(2)
                .execute(callback);
    }

    private void applyResult(WallpaperResult result) {
        // Replaces the in-memory batch even when the list is null, which makes loadNextWallpaper
        // reparse the cached JSON.
        wallpapers = result.getList();

        if (usedIdMap == null) {
            usedIdMap = new ArrayMap<>();
        } else {
            usedIdMap.clear();
        }
        // Drops the oldest ids while the history exceeds 15 entries
        Iterator<String> it = usedIds.iterator();
        // Old ids are removed until 15 remain, so the history stays bounded. With 16 ids and a
        // 10-item batch, it goes 16 → 15 → 25. This trimming runs even when the batch is empty.
        while (it.hasNext() && usedIds.size() > 15) {
            it.next();
            it.remove();
        }
        if (wallpapers == null || wallpapers.isEmpty()) {
            return;
        }
        // Every id starts as not shown and also joins the history sent as last_id.
        for (int i = 0; i < wallpapers.size(); i++) {
            String id = wallpapers.get(i).getId();
            usedIdMap.put(id, false);
            usedIds.add(id);
        }
    }

    private void handleError(int errorCode) {
    }

    /**
     * When online, shows the overlay and refreshes. When offline, the overlay still spins and its
     * end shows the network error toast, and 31052 is reported in manual mode.
     */
    public void refreshWhenOnline() {
        if (LocaleChecker.isNetworkAvailable(context)) {
            showLoading(true);
            refresh();
        } else {
            showLoading(false);
            reportStatus(31052);
        }
    }

    /**
     * Sets backgroundView as well. With no saved URL, the bundled image is shown, the first
     * default time is recorded once, and updated is set true.
     */
    public void showCachedWallpaper(View chargeView) {
        backgroundView = chargeView;
        String lastUrl = SharedPrefs.getString(context, "key_charging_wallpaper_last_url");
        if (TextUtils.isEmpty(lastUrl)) {
            if (SharedPrefs.getLong(context,
                    "last_wallpaper_default_time", 0L) == 0L) {
                SharedPrefs.putLong(context, "last_wallpaper_default_time",
                        System.currentTimeMillis());
            }
            updated = true;
            chargeView.setBackgroundResource(R.mipmap.bkg_lock_screen);
        } else {
            Glide.with(context)
                    .load(lastUrl)
                    .asBitmap()
                    .into(bitmapTarget);
        }
    }

    /**
     * updated is forced false when no wallpaper has ever come from an update and the default image
     * was first shown before today. For example, with the default time set yesterday and the
     * update stamp 0, a new wallpaper is loaded.
     */
    public void checkUpdate() {
        long defaultTime = SharedPrefs.getLong(context, "last_wallpaper_default_time", 0L);
        long fromUpdateTime = SharedPrefs.getLong(context, "last_wallpaper_from_update", 0L);
        if (fromUpdateTime == 0L && defaultTime < TimeFormatUtils.getTodayStartTime()) {
            updated = false;
        }
        if (!updated) {
            loadNextWallpaper();
        }
    }

    private void loadNextWallpaper() {
        // With no batch in memory, the cached response is parsed again. If it yields nothing,
        // updated is cleared and the method returns without persisting allUsed. A status other
        // than "1" leaves wallpapers null, so nothing loads.
        if (wallpapers == null) {
            Gson gson = new Gson();
            String response = SharedPrefs.getString(context, "key_wallpaper_json_respon", "");
            WallpaperResult resultTemp = null;
            try {
                resultTemp = gson.fromJson(response.toString(), WallpaperResult.class);
            } catch (Exception e) {
            }
            if (resultTemp == null) {
                updated = false;
                return;
            }
            if ("1".equals(resultTemp.getStatus())) {
                applyResult(resultTemp);
            }
        }
        if (wallpapers != null && !wallpapers.isEmpty()) {
            // The first unshown entry wins. Each shown entry passed over sets allUsed true, so a
            // fully shown batch ends with allUsed true.
            for (int i = 0; i < wallpapers.size(); i++) {
                WallpaperBean bean = wallpapers.get(i);
                String id = bean.getId();
                if (!usedIdMap.get(id)) {
                    currentUrl = bean.getUrl();
                    allUsed = false;
                    usedIdMap.put(id, true);
                    SharedPrefs.putString(context, "key_charging_wallpaper_last_url", currentUrl);
                    Glide.with(context)
                            .load(currentUrl)
                            .asBitmap()
                            .into(bitmapTarget);
                    // Fetch the next batch when the second-to-last wallpaper is shown
                    if (wallpapers.size() >= 2) {
                        // With 10 entries, showing index 8 triggers a prefetch in manual mode.
                        // Because succeeded is true and allUsed is false, that response does not
                        // load another wallpaper by itself.
                        WallpaperBean beanSecond = wallpapers.get(wallpapers.size() - 2);
                        if (id.equals(beanSecond.getId())) {
                            if (manualType.equals(type)) {
                                requestWallpapers();
                            }
                        }
                    }
                    break;
                } else {
                    allUsed = true;
                }
            }
        }
        // Persisted even when nothing was loaded.
        SharedPrefs.putBoolean(context, "key_wallpaper_is_all_used", allUsed);
    }

    private void reportStatus(int status) {
        if (manualType.equals(type)) {
            StatsReporter.report(status);
        }
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public void setAllUsed(boolean allUsed) {
        this.allUsed = allUsed;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Any previous overlay is removed first, so only one is attached. The icon makes 18 turns over
     * 6000 ms while decelerating, and then the overlay hides itself.
     */
    public void showLoading(final boolean succeed) {
        hideLoading();
        loadingView = View.inflate(context, R.layout.boost_toast_layout, null);
        final ImageView iconBoost = (ImageView) loadingView.findViewById(R.id.iv_rotate);
        iconBoost.setImageResource(R.mipmap.ic_loading);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = LayoutParamsFactory.createLayoutParams(context);
        windowManager.addView(loadingView, lp);

        final ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(iconBoost, "rotation",
                new float[]{0.0f, 360f * 18f});
        rotationAnim.setDuration(6000);
        rotationAnim.setInterpolator(new DecelerateInterpolator());
        rotationAnim.start();
        rotationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (loadingView != null) {
                    hideLoading();
                }
                if (!succeed) {
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.smart_lock_wallpaper_net_error));
                }
            }
        });
    }

    /**
     * Removal errors are swallowed, and loadingView is cleared only after a successful removal.
     */
    private void hideLoading() {
        try {
            if (loadingView != null) {
                windowManager.removeViewImmediate(loadingView);
                loadingView = null;
            }
        } catch (Exception e) {
        }
    }
}
