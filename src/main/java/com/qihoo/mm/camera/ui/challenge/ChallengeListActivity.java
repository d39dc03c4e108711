package com.qihoo.mm.camera.ui.challenge;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.api.challenge.ChallengeRemote;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.callback.ValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * All challenge themes, a page at a time from the challenge list API; scrolling to the end loads
 * the next page. A theme or photo tap opens the theme or the photo preview.
 */
public class ChallengeListActivity extends BaseActivity {

    private static final int PAGE_SIZE = 10;

    private ChallengeListAdapter adapter;
    private final List<ThemeGroup> themes = new ArrayList<>();
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_list_layout);
        findViewById(R.id.challenge_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.challenge_list_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChallengeListAdapter(this);
        adapter.setHeaderView(LayoutInflater.from(this).inflate(R.layout.challenge_list_header, recyclerView, false));
        adapter.setItems(themes);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        adapter.setShowFooter(true);
        ChallengeRemote.loadChallenges(page, PAGE_SIZE, new ValueCallback<List<ThemeGroup>>() {
            @Override
            public void onSuccess(List<ThemeGroup> value) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                if (value != null) {
                    themes.addAll(value);
                    page++;
                }
                hasMore = value != null && value.size() >= PAGE_SIZE;
                adapter.setShowFooter(false);
            }

            @Override
            public void onFailure(Throwable throwable) {
                loading = false;
                hasMore = false;
                if (!isFinishing()) {
                    adapter.setShowFooter(false);
                }
            }
        });
    }
}
