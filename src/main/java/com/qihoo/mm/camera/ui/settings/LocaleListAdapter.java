/*
 * Builds the language list for the settings screen. The locale manager loads the locales, each
 * entry gets a display name, and an automatic entry with an empty locale is placed at the top.
 * Each row then shows a checked or unchecked radio image. If the saved locale matches none of the
 * loaded locales, the saved language preference is reset to empty, which is the value the
 * automatic entry carries.
 */
package com.qihoo.mm.camera.ui.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.adapter.BaseArrayAdapter;
import com.qihoo.mm.camera.adapter.ViewFinder;
import com.qihoo.mm.camera.locale.LocaleInfo;
import com.qihoo.mm.camera.locale.LocaleNames;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class LocaleListAdapter extends BaseArrayAdapter<LocaleInfo> {

    /**
     * Saved locale code. Empty means the automatic entry, whose locale is also empty.
     */
    private String selectedLocale = "";
    private final LocaleManager localeManager = LocaleManager.getInstance();
    public LocaleListAdapter(Context context, List<LocaleInfo> items) {
        super(context, items);
        loadLocales();
    }

    public void refreshLocales() {
        loadLocales();
        notifyDataSetChanged();
    }

    /**
     * Replaces items with the manager's list rather than filling the list given to the
     * constructor. Both the constructor and refreshLocales call it.
     */
    public void loadLocales() {
        localeManager.loadLocales();
        items = localeManager.getLocales();

        if (items == null) {
            items = new ArrayList<LocaleInfo>();
        }
        selectedLocale = LocaleManager.getInstance().getSavedLocale();

        // Stays true only when no loaded locale equals the saved one. For example, if the saved
        // value is "fr" and the list holds only "en" and "de", the flag stays true and the
        // language preference is reset.
        boolean ischeckedSelect = true;
        for (LocaleInfo li : items) {
            li.name = LocaleNames.getDisplayName(li.locale);
            if(selectedLocale.equals(li.locale)){
                ischeckedSelect = false;
            }

        }

        // 当前语言不在列表中时，重置为自动
        if (ischeckedSelect) {
            SharedPrefs.putString(context, "language", "");
        }

        // Added after the loop, so the scan and the display-name lookup never see it. Index 0 puts
        // it first in the list.
        LocaleInfo auto = new LocaleInfo("");
        auto.name = localeManager.getString(R.string.setting_language_auto);
        items.add(0, auto);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.locale_list_item;
    }

    @Override
    protected void bindView(View view, int pos, ViewGroup parent) {
        LocaleTextView localeName = (LocaleTextView) ViewFinder.findCachedView(view, R.id.locale_name);
        ImageView checkBox = (ImageView) ViewFinder.findCachedView(view, R.id.checkbox);

        LocaleInfo li = getItem(pos);
        // TextUtils.isEmpty is true for null, so a null value becomes "" and the equals call below
        // cannot throw.
        selectedLocale = TextUtils.isEmpty(selectedLocale) ? "" : selectedLocale;

        // Only rows with buildin set get their check image updated here.
        if (li.buildin) {
            if (selectedLocale.equals(li.locale)) {
                checkBox.setImageResource(R.mipmap.single_choice_checked);
            } else {
                checkBox.setImageResource(R.mipmap.single_choice_unchecked);
            }
        }

        localeName.setLocalText(li.name);
    }

}
