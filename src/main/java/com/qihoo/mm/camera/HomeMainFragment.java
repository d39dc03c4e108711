package com.qihoo.mm.camera;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.api.challenge.ChallengeRemote;
import com.qihoo.mm.camera.bean.ContentItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.home.BannerCardLoader;
import com.qihoo.mm.camera.home.HomeDataView;
import com.qihoo.mm.camera.home.HomeListCard;
import com.qihoo.mm.camera.home.viewholder.HotEffectsHolder;
import com.qihoo.mm.camera.home.viewholder.LoadingHolder;
import com.qihoo.mm.camera.home.viewholder.NavigationHolder;
import com.qihoo.mm.camera.ui.fragment.BaseFragment;
import com.qihoo.mm.camera.callback.ValueCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeActivity's main page (pager index 0): a list of cards. The navigation card holds the entry
 * tiles and the challenge panel, the goods card the hot effects of the home content (loaded by
 * BannerCardLoader), and a loading card stands in for it while the content loads. EventUpdateHome
 * loads the content again.
 */
public class HomeMainFragment extends BaseFragment implements HomeDataView.Callback {
    private final List<HomeListCard> cards = new ArrayList<>();
    private final BannerCardLoader contentLoader = new BannerCardLoader();
    private HomeListAdapter adapter;
    private NavigationHolder navigationHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_main, container, false);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.home_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cards.add(HomeListCard.createNavigationCard());
        cards.add(HomeListCard.createLoadingCard());
        adapter = new HomeListAdapter();
        listView.setAdapter(adapter);
        contentLoader.setCallback(this);
        contentLoader.attach(savedInstanceState);
        loadContent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (navigationHolder != null) {
            navigationHolder.refreshCloneHint();
            navigationHolder.refreshSlotsTimes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (navigationHolder != null) {
            navigationHolder.refreshChallengePanel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentLoader.detach();
        // The camera tile's hint repeats without end; it must not outlive the page's views.
        if (navigationHolder != null) {
            navigationHolder.stopGuideAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventUpdateHome event) {
        if (adapter != null) {
            loadContent();
        }
    }

    private void loadContent() {
        contentLoader.requestLoad();
        ChallengeRemote.loadChallenges(0, 1, new ValueCallback<List<ThemeGroup>>() {
            @Override
            public void onSuccess(List<ThemeGroup> groups) {
                if (navigationHolder != null && isAdded()) {
                    navigationHolder.bindData(groups != null && !groups.isEmpty() ? groups.get(0) : null);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    @Override
    public void onFinished() {
    }

    /**
     * Replaces the loading or goods card after the navigation card: goods when there are some,
     * else the no-data card.
     */
    @Override
    public void onDataLoaded(List<ContentItem> goods) {
        if (!isAdded()) {
            return;
        }
        while (cards.size() > 1) {
            cards.remove(1);
        }
        HomeListCard card;
        if (goods != null && !goods.isEmpty()) {
            card = new HomeListCard();
            card.setCardType(HomeListCard.CARD_TYPE_GOODS);
            card.setData(goods);
        } else {
            card = HomeListCard.createNoDataCard();
        }
        cards.add(card);
        adapter.notifyDataSetChanged();
    }

    private class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return cards.get(position).getCardType();
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case HomeListCard.CARD_TYPE_NAVIGATION: {
                    View view = inflater.inflate(R.layout.home_navigation_card, parent, false);
                    navigationHolder = new NavigationHolder(view, getActivity());
                    navigationHolder.bindClickListeners();
                    navigationHolder.refreshCloneHint();
                    return new RecyclerView.ViewHolder(view) {
                    };
                }
                case HomeListCard.CARD_TYPE_GOODS:
                    return new HotEffectsHolder(inflater.inflate(R.layout.home_hot_effects_card, parent, false), getActivity());
                case HomeListCard.CARD_TYPE_LOADING:
                    return new LoadingHolder(inflater.inflate(R.layout.home_loading_card, parent, false));
                default:
                    return new RecyclerView.ViewHolder(inflater.inflate(R.layout.home_no_data_card, parent, false)) {
                    };
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HotEffectsHolder) {
                HomeListCard card = cards.get(position);
                ((HotEffectsHolder) holder).bindCard(card);
                ((HotEffectsHolder) holder).bindData(card.<List<ContentItem>>getData());
            }
        }
    }
}
