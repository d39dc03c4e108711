/*
 * Shows collage template albums as a horizontal tab strip above a ViewPager with one page per
 * album, each page a two-column staggered grid of template samples; tapping a template starts
 * photo selection for it. selectedIndex ties the two together: a tab tap sets the pager page, and
 * a page change updates selectedIndex, scrolls the strip and rebinds the old and new tabs. Album
 * data comes from TemplateReposity, and EventBus messages of type 8 or 12 reload it. When launched
 * from an apply action with goods, the next window focus jumps the pager to the matching album.
 */
package com.qihoo.mm.camera.collage.pick.template;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.pick.template.view.AutoHeightImageView;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.utils.adapter.ItemClickTouchListener;
import com.qihoo.mm.camera.utils.adapter.ListAdapter;
import com.qihoo.mm.camera.utils.adapter.ViewHolder;
import com.qihoo.mm.camera.widget.template.ColorFilterImageView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectTemplateActivity extends BaseActivity {

    private RecyclerView classRecycler;
    private ViewPager contentPager;

    private int imageWidth;
    private ListAdapter<Album> albumAdapter;
    private AlbumPagerAdapter pagerAdapter;
    private RequestManager glideManager;
    private int padding;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int selectedIndex = -1;
    /**
     * Works as a one-shot flag: it is cleared after the first jump, so later focus changes leave
     * the page alone.
     */
    private boolean fromApply;
    private Goods applyGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        padding = ScreenUtil.dpToPx(this, 16);
        // The column width is used to size placeholders in the template grids.
        imageWidth = AutoHeightImageView.calcColumnWidth(deviceWidth, padding);

        glideManager = Glide.with(this);
        // These defaults turn off disk caching for every request made through this manager, both
        // tab icons and template samples.
        glideManager.setDefaultOptions(new RequestManager.DefaultOptions() {
            @Override
            public <T> void apply(GenericRequestBuilder<T, ?, ?, ?> genericRequestBuilder) {
                genericRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
        });

        setContentView(R.layout.activity_select_template);
        readIntent();
        initViews();

        // Matched by unregister in onDestroy; events are then delivered to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
            if (fromApply) {
                applyGoods = (Goods) intent.getSerializableExtra("extra_apply_goods");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets readIntent see the new extras, and the jump then
        // happens on the next focus gain.
        setIntent(intent);
        readIntent();
    }

    private void initViews() {
        View backView = findViewById(R.id.select_template_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View storeView = findViewById(R.id.select_template_store);
        storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startTemplates(v.getContext());
                StatsReporter.report(30002);
            }
        });

        classRecycler = (RecyclerView) findViewById(R.id.select_template_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecycler.setLayoutManager(layoutManager);

        List<Album> collage = TemplateReposity.INSTANCE.getAlbumList();
        showAlbums(collage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // pagerAdapter is null when no albums were shown, which skips the jump.
            if (fromApply && applyGoods != null && pagerAdapter != null) {
                fromApply = false;
                // The goods' set_id is matched against each album's albumId; -1 means no match,
                // and the page stays where it is.
                int index = pagerAdapter.indexOfAlbum(applyGoods.set_id);
                if (index >= 0) {
                    contentPager.setCurrentItem(index);
                }
            }
        }
    }

    private void showAlbums(List<Album> albums) {
        // A null or empty list closes the activity. Each call otherwise builds a new pager
        // adapter, so pages are rebuilt from the fresh list.
        if (albums != null && !albums.isEmpty()) {
            contentPager = (ViewPager) findViewById(R.id.select_template_content);
            pagerAdapter = new AlbumPagerAdapter(albums);
            contentPager.setAdapter(pagerAdapter);

            setupAlbums(albums);
        } else {
            finish();
        }
    }

    private void setupAlbums(List<Album> albums) {
        // The tab adapter and its listeners are created once; later calls only swap in the new
        // data and reapply selectedIndex to the pager.
        if (albumAdapter == null) {
            albumAdapter = new ListAdapter<Album>(albums, R.layout.item_select_template) {
                int highlightColor = Color.rgb(33, 214, 184);

                @Override
                public void bindView(ViewHolder viewHolder, Album data, int position) {
                    TextView textView = (TextView) viewHolder.getView(R.id.item_select_class_text);
                    textView.setText(data.fullname);
                    ColorFilterImageView iconView = (ColorFilterImageView) viewHolder.getView(R.id.item_select_class_icon);
                    glideManager.load(data.icon).into(iconView);
                    // Only the tab at selectedIndex gets the teal filter and highlight color;
                    // every other tab is reset, because recycled views may carry the old style.
                    if (selectedIndex == position) {
                        iconView.applyTealFilter();
                        textView.setTextColor(highlightColor);
                    } else {
                        iconView.clearFilter();
                        textView.setTextColor(0xFF8A8A8A);
                    }
                }
            };

            // The first highlight goes to the first album with a non-null template list, and stays
            // -1 when there is none.
            selectedIndex = -1;
            for (int i = 0; i < albums.size(); i++) {
                Album item = albums.get(i);
                if (item != null && item.templates != null) {
                    selectedIndex = i;
                    break;
                }
            }

            classRecycler.setAdapter(albumAdapter);
            ItemClickTouchListener<Album> clickTouchListener = new ItemClickTouchListener<Album>(classRecycler) {
                @Override
                public void onItemClick(ViewHolder viewHolder, Album data, int position) {
                    contentPager.setCurrentItem(position);
                }
            };

            classRecycler.addOnItemTouchListener(clickTouchListener);

            if (pageChangeListener == null) {
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        int oldPosition = selectedIndex;
                        selectedIndex = position;
                        classRecycler.smoothScrollToPosition(position);
                        // Rebinding both positions removes the highlight from the old tab and
                        // applies it to the new one.
                        albumAdapter.notifyItemChanged(oldPosition);
                        albumAdapter.notifyItemChanged(selectedIndex);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                contentPager.addOnPageChangeListener(pageChangeListener);
            }
        } else {
            // On reload, the pager is moved to selectedIndex, which type 12 events first reset to
            // 0.
            albumAdapter.setData(albums);
            contentPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * Builds a fresh grid for one album page, and each call creates its own adapter and click
     * listener.
     */
    private RecyclerView createTemplateList(final List<Template> itemList) {
        RecyclerView templateListRecycler = new RecyclerView(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        // With no gap handling, items are not moved between columns after the first layout.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        templateListRecycler.setLayoutManager(layoutManager);
        // Padding goes only on the start and bottom edges.
        templateListRecycler.setPaddingRelative(padding, 0, 0, padding);
        templateListRecycler.setAdapter(new ListAdapter<Template>(itemList, R.layout.item_select_template_item_layout) {
            @Override
            public void bindView(ViewHolder viewHolder, Template data, int position) {
                AutoHeightImageView autoHeightImageView = (AutoHeightImageView) viewHolder.getView(R.id.item_select_template_image);
                // The placeholder has the column width and the template's aspect ratio, so the
                // cell takes its final height before the sample loads.
                AspectRatioColorDrawable drawable = new AspectRatioColorDrawable(
                        imageWidth, autoHeightImageView.calcAspectRatio(data.width, data.height));
                glideManager.load(data.sample)
                        .placeholder(drawable)
                        .into(autoHeightImageView);

            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        ItemClickTouchListener<Template> clickTouchListener = new ItemClickTouchListener<Template>(templateListRecycler) {
            @Override
            public void onItemClick(ViewHolder viewHolder, Template data, int position) {
                IntentLauncher.startSelectPhotosForTemplate(SelectTemplateActivity.this, data);
            }
        };
        templateListRecycler.addOnItemTouchListener(clickTouchListener);
        return templateListRecycler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventMessage event) {
        // Both types reload from the repository; type 12 also resets the selection to the first
        // album.
        if (event.getType() == 8) {
            showAlbums(TemplateReposity.INSTANCE.getAlbumList());
        } else if (event.getType() == 12) {
            List<Album> collage = TemplateReposity.INSTANCE.getAlbumList();
            selectedIndex = 0;
            showAlbums(collage);
        }
    }

    /**
     * Each page's RecyclerView is also its key object, which is why isViewFromObject compares by
     * identity.
     */
    private class AlbumPagerAdapter extends PagerAdapter {

        List<Album> albums;

        AlbumPagerAdapter(List<Album> albums) {
            this.albums = albums;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            List<Template> templates = albums.get(position).templates;
            RecyclerView templeteList = createTemplateList(templates);
            container.addView(templeteList, layoutParams);
            return templeteList;
        }

        /**
         * A linear search returning the first album whose albumId matches, or -1 when the id is
         * null, the list is empty, or nothing matches.
         */
        int indexOfAlbum(String albumId) {
            int index = -1;
            if (albumId != null && albums != null && !albums.isEmpty()) {
                for (int i = 0; i < albums.size(); i++) {
                    if (albumId.equals(albums.get(i).albumId)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page view keeps pages that have left the pager's window out of the
            // container.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
}
