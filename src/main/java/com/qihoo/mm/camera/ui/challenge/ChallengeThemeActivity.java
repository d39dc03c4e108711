/*
 * Shows one challenge theme as a paged grid: a header with the cover, title and participant count,
 * then the theme's images three per row, with a loading footer while more pages may follow. The
 * theme comes from the launching Intent (and from onNewIntent), and each page of 12 is requested
 * through ChallengeRemote with loadCallback. On success the first page creates the adapter and
 * later pages are appended. A scroll listener asks for the next page when the last item is visible
 * and no request is pending. The buttons handle back navigation, the join dialog, starting the
 * matching feature screen, and opening the challenge list.
 */
package com.qihoo.mm.camera.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.api.challenge.ChallengeRemote;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class ChallengeThemeActivity extends BaseActivity implements View.OnClickListener, JoinChallengeDialog.DismissListener {

    private int function;
    private String peopleNum;
    private String themeId;
    private String themeName;

    private RecyclerView recyclerView;
    private ImageView backButton;
    private ImageView submitButton;
    private ImageView moreButton;
    private LocaleTextView titleView;
    private LocaleTextView joinNowButton;
    private LoadingView loadingView;
    private ViewStub noNetworkStub;
    private ViewStub noDataStub;

    private ChallengeThemeAdapter adapter;
    private List<ImageItem> challenges;

    /**
     * Paging state. page is the next page to request, and hasMore stays true until a page comes
     * back with fewer than 12 items.
     */
    private int page = 1;
    private boolean hasMore = true;
    /**
     * Despite the name, true means no scroll-triggered request is pending. It is set to false when
     * a page request is fired and back to true when any result arrives.
     */
    private boolean loading = false;
    /**
     * Accumulated vertical scroll in pixels, used only to decide whether the title bar text is
     * shown.
     */
    private int scrollY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_theme_layout);

        // The intent is parsed first because updateHeader, called from initViews, reads themeName
        // and function.
        parseIntent(getIntent());
        initViews();
        loadData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.challenge_theme_recycler);
        backButton = (ImageView) findViewById(R.id.challenge_back);
        submitButton = (ImageView) findViewById(R.id.challenge_submission);
        moreButton = (ImageView) findViewById(R.id.more_challenges);
        joinNowButton = (LocaleTextView) findViewById(R.id.join_now);
        loadingView = (LoadingView) findViewById(R.id.request_loading);
        noNetworkStub = (ViewStub) findViewById(R.id.no_network);
        noDataStub = (ViewStub) findViewById(R.id.no_data);
        titleView = (LocaleTextView) findViewById(R.id.title_theme_name);
        updateHeader();

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        joinNowButton.setOnClickListener(this);
    }

    private void updateHeader() {
        titleView.setText("# " + themeName);
        // Function 0 has no feature to start, so the join button is hidden; values 1 to 6 are
        // handled in onJoinAction.
        if (function == 0) {
            joinNowButton.setVisibility(View.GONE);
        } else {
            joinNowButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new theme reuses the existing adapter. Its items are cleared and page goes back to 1,
        // so the next success appends into the emptied list.
        if (parseIntent(intent)) {
            if (adapter != null) {
                adapter.clearItems();
            }
            loadingView.setVisibility(View.VISIBLE);
            updateHeader();
            page = 1;
            loadData();
        }
    }

    /**
     * Returns false only for a null intent; otherwise it overwrites all four theme fields, using 0
     * as the default function, and reports a view event.
     */
    private boolean parseIntent(Intent intent) {
        if (intent != null) {
            function = intent.getIntExtra("challenge_theme_function", 0);
            peopleNum = intent.getStringExtra("challenge_theme_people_num");
            themeId = intent.getStringExtra("challenge_theme_id");
            themeName = intent.getStringExtra("challenge_theme_name");
            StatsReporter.report(25040, themeName, "");
            return true;
        } else {
            return false;
        }
    }

    private void loadData() {
        if (LocaleChecker.isNetworkAvailable(context)) {
            // Pages are requested 12 at a time; onLoadSuccess compares the result size with the
            // same 12.
            ChallengeRemote.loadChallengeDetail(themeId, page, 12, loadCallback);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noNetworkStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results that arrive after the activity is finishing are ignored, so views are not updated.
     */
    ValueCallback loadCallback = new ValueCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (!isFinishing()) {
                onLoadFailed();
            }
        }

        @Override
        public void onSuccess(Object obj) {
            if (!isFinishing()) {
                challenges = (List<ImageItem>) obj;
                // A null or empty page is treated the same as a network failure.
                if (challenges != null && !challenges.isEmpty()) {
                    onLoadSuccess();
                } else {
                    onLoadFailed();
                }
            }
        }
    };

    private void onLoadFailed() {
        // Both flags are reset so that a later scroll can retry the same page, because page is not
        // advanced on failure.
        loading = true;
        hasMore = true;
        loadingView.setVisibility(View.GONE);
        // A failed first page replaces the list with the no-data view. A failed later page only
        // hides the footer and keeps the rows already shown.
        if (page == 1) {
            recyclerView.setVisibility(View.GONE);
            noDataStub.setVisibility(View.VISIBLE);
        } else {
            adapter.setShowFooter(false);
        }
    }

    private void onLoadSuccess() {
        loading = true;
        // A short page ends paging without advancing. Example: 12 items on page 1 set page to 2,
        // while 7 items keep page 1 and set hasMore to false.
        if (challenges.size() < 12) {
            hasMore = false;
        } else {
            hasMore = true;
            page++;
        }
        // The first successful page builds the adapter and layout manager; later pages are
        // appended to the same adapter and the footer is hidden.
        if (adapter == null) {
            setupAdapter(challenges);
        } else {
            appendData(challenges);
            adapter.setShowFooter(false);
        }
        loadingView.setVisibility(View.GONE);
    }

    private void setupAdapter(List<ImageItem> challenges) {
        adapter = new ChallengeThemeAdapter(context, challenges);
        adapter.setThemeInfo(peopleNum, themeName);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // The header (type 1) and the footer (type 3) span all three columns, and each
                // image (type 2) takes one column.
                return viewType == 1 || viewType == 3 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }

                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleItem = recyclerView.getChildCount();
                // While more pages may exist, any scroll state change shows the footer, which adds
                // one position to the adapter.
                if (hasMore) {
                    adapter.setShowFooter(true);
                }

                // The item count is read before the footer is shown, and the pre-decrement turns
                // it into the last index. Example: header plus 12 images gives 13 positions, so
                // the request fires when position 12 is last visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem == (--totalItemCount)
                        && visibleItem > 0
                        && hasMore
                        && loading) {

                    ChallengeRemote.loadChallengeDetail(themeId, page, 12, loadCallback);
                    StatsReporter.report(25044, themeName, "");
                    // Blocks further requests until loadCallback reports a result.
                    loading = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }

                // Example: at density 3 the 260dp threshold is 780px, so the title appears once
                // the list has scrolled at least that far down.
                scrollY += dy;
                if (scrollY >= ScreenUtil.dpToPx(context, 260f)) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void appendData(List<ImageItem> challenges) {
        adapter.appendItems(challenges);
        adapter.setThemeInfo(peopleNum, themeName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.challenge_back:
                finish();
                break;

            case R.id.challenge_submission:
                StatsReporter.report(25042);
                showJoinDialog(false);
                break;

            case R.id.join_now:
                StatsReporter.report(25041, themeName, "");
                // Only the first tap shows the join dialog, with this activity as dismiss
                // listener, and the preference is stored at once. Later taps go straight to
                // onJoinAction.
                if (!SharedPrefs.getBoolean(context, "sp_first_click_challenge_now", false)) {
                    showJoinDialog(true);
                    SharedPrefs.putBoolean(context, "sp_first_click_challenge_now", true);
                } else {
                    onJoinAction();
                }
                break;

            case R.id.more_challenges:
                StatsReporter.report(25043);
                IntentLauncher.startChallengeList(this);
                break;

            default:
                break;
        }
    }

    /**
     * The dismiss listener is attached only when isJoin is true, so the submission dialog's
     * dismissal starts no feature screen.
     */
    public void showJoinDialog(boolean isJoin) {
        JoinChallengeDialog dialog = new JoinChallengeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("theme_name", themeName);
        dialog.setArguments(bundle);
        if (isJoin) {
            dialog.setDismissListener(this);
        }
        dialog.show(getFragmentManager(), "JoinChallengeDialog");
    }

    /**
     * Starts the feature screen that matches the theme's function code; values outside 1 to 6 do
     * nothing.
     */
    private void onJoinAction() {
        switch (function) {
            case 1:
                IntentLauncher.startHomeWithFrom(this, 11);
                break;
            
            case 2:
                IntentLauncher.startClone(this, 4);
                break;

            case 3:
                IntentLauncher.startPhotos(this, false, PhotoFromType.FROM_CHALLENGE);
                break;

            case 4:
                IntentLauncher.startPhotos(this, false, PhotoFromType.FROM_BODY);
                break;

            case 5:
                IntentLauncher.startOldify(this, 3);
                break;

            case 6:
                IntentLauncher.startSelectTemplate(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismissed() {
        // Dismissal after the activity starts finishing does not launch anything.
        if (!isFinishing()) {
            onJoinAction();
        }
    }
}
