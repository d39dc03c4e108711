/*
 * Hosts the store management screen, where a tab strip sits over a pager with pages that manage
 * filters, stickers and collages. The pages are created once in setupViews. Each page loads its
 * own list and refreshes it when its own EventBus message arrives.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.widget.SafetyViewPager;

import java.util.ArrayList;
import java.util.List;

public class StoreManageActivity extends BaseActivity {
    private List<String> titles;
    private TabLayout tabLayout;
    private SafetyViewPager viewPager;
    private ManagePagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private LocaleManager localeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own setup.
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_manage_layout);
        setupViews();
    }

    private void setupViews() {
        localeManager = LocaleManager.getInstance();
        tabLayout = (TabLayout) findViewById(R.id.store_manage_tab);
        viewPager = (SafetyViewPager) findViewById(R.id.store_manage_viewpager);
        Fragment afragment = new StoreFilterFragment();
        Fragment bfragment = new StoreStickersFragment();
        Fragment cfragment = new StoreCollageFragment();
        fragments = new ArrayList<>();
        // Fragment order sets tab order. The titles below must be added in the same order, because
        // the pager pairs them by index and counts pages by titles.
        fragments.add(afragment);
        fragments.add(bfragment);
        fragments.add(cfragment);
        titles = new ArrayList<>();
        // Tab labels come from LocaleManager, as the screen title does in initTitleBar.
        titles.add(localeManager.getString(R.string.store_filters));
        titles.add(localeManager.getString(R.string.store_stickers));
        titles.add(localeManager.getString(R.string.store_collages));
        // The pages are support fragments, so the support fragment manager is used.
        // FragmentPagerAdapter keeps each created page in that manager.
        pagerAdapter = new ManagePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab labels from getPageTitle, which reads the titles list.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initTitleBar() {
        // The base title bar is set up first, then its title, colour and close icon are overridden.
        super.initTitleBar();
        setTitleText(LocaleManager.getInstance().getString(R.string.store_manage_title));
        setTitleColor(getResources().getColor(R.color.white));
        setToolbarNavigationIcon(R.drawable.ic_close);
    }
}
