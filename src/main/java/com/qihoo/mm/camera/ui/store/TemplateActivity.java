/*
 * Shows a paged vertical list of collage templates from GoodsStoreLoader, either the general
 * catalogue or one set picked by an intent extra, and lets the user open, buy or unlock each item.
 * Page loading goes through loadCallback, which keeps pageIndex, hasMore and dataLoaded so that
 * the scroll listener asks for the next page only when the list is idle at the bottom and the
 * previous request has answered. Purchases go through PurchasePopDialog or PurchaseManager, and
 * unlocking goes through startDownload. startDownload hands the item to
 * StoreHelper.ensureCollageDownloaded with this activity as the ZipDownloadTask listener, and
 * onComplete then deducts coins and marks the item bought. selectedPosition, selectedGoods and
 * progressButton carry the chosen item from the click to those later callbacks, and EventBus
 * registration spans onCreate to onDestroy.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.dialog.PurchasePopDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.loader.remote.ZipDownloadTask;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.payment.PaymentReporter;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TemplateActivity extends BaseActivity implements ZipDownloadTask.DownloadListener<Boolean>,
    GoodsItemListener {
  /**
   * Next page to request, starting at 1; it advances only when a returned page holds at least five
   * items, and an EventUpdateHome reload resets it to 1.
   */
  private int pageIndex = 1;
  /**
   * Whether another page may exist; it gates both the list footer and the scroll-triggered load.
   */
  private boolean hasMore = true;
  private GoodsAdapter templateAdapter;
  private RecyclerView recyclerView;
  private LoadingView loadingView;
  private ProgressButton progressButton;
  private ViewStub noNetworkStub;
  private ViewStub noDataStub;
  private boolean fromStoreHome;
  private boolean fromSourceActivities;
  private String sourceId;
  /**
   * Adapter position of the item last clicked, bought or unlocked; -1 means none, and onComplete
   * sets it back to -1 after a successful download.
   */
  private int selectedPosition = -1;
  /**
   * 防止在没有完全加载数据前反复触发加载
   */
  private boolean dataLoaded = false;
  /**
   * Item whose download result onComplete handles; its coin price is what gets deducted there.
   */
  private Goods selectedGoods;
  /**
   * True for a coin unlock and false after an in-app purchase; onComplete deducts coins and shows
   * the coin toast only when it is true.
   */
  private boolean isDownloading;

  @Override protected void onCreate( Bundle savedInstanceState) {
    // Assigned before super.onCreate, so the value is already in place while the base class runs
    // its setup.
    needStatusBarTint = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_template);
    fromStoreHome = getIntent().getBooleanExtra("bool_extra_from_store_home", false);
    fromSourceActivities =
        getIntent().getBooleanExtra("bool_extra_from_source_activities", false);
    // The set id is read as a String and is passed to loadTemplatesBySet only.
    sourceId = getIntent().getStringExtra("bool_extra_source_id");
    // Must run before loadTemplates, because the offline branch and the load callbacks use the
    // views looked up here.
    initViews();
    loadTemplates();
    // Paired with unregister in onDestroy; until then the two onEventMainThread methods receive
    // posted events.
    EventBus.getDefault().register(this);
  }

  /**
   * Requests the current page from the set or the full catalogue; with no network it hides the
   * list and the spinner and shows the no-network stub instead.
   */
  private void loadTemplates() {
    boolean canConnect =
        LocaleChecker.isNetworkAvailable(AppContextHolder.getContext());
    if (canConnect) {
      if (fromSourceActivities) {
        GoodsStoreLoader.loadTemplatesBySet(pageIndex, loadCallback, sourceId);
      } else {
        GoodsStoreLoader.loadTemplates(pageIndex, loadCallback);
      }
    } else {
      recyclerView.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      noNetworkStub.setVisibility(View.VISIBLE);
    }
  }

  private void initViews() {
    noNetworkStub = (ViewStub) findViewById(R.id.template_no_network);
    noDataStub = (ViewStub) findViewById(R.id.template_no_data);
    loadingView = (LoadingView) findViewById(R.id.request_loading);
    recyclerView = (RecyclerView) findViewById(R.id.template_recycler);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    final LinearLayoutManager layoutManager =
        new LinearLayoutManager(this) {
          @Override public boolean canScrollVertically() {
            return loadingView.getVisibility() != View.VISIBLE;
          }
        };
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (recyclerView != null) {
          if (recyclerView.getAdapter() == null) {
            return;
          }
          int totalItemCount = recyclerView.getAdapter().getItemCount();
          int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
          int visibleItemCount = recyclerView.getChildCount();
          // For example, with 10 adapter items the list is at the bottom when the last visible
          // position is 9.
          boolean isBottom = lastVisibleItem == (totalItemCount - 1);
          // The footer appears on any scroll state change while more pages are expected; appending
          // a page or a failed load hides it again.
          if (hasMore) {
            templateAdapter.setShowFooter(true);
          }
          //停止滚动并且停在列表最底端时加载更多
          if (newState == RecyclerView.SCROLL_STATE_IDLE
              && visibleItemCount > 0
              && hasMore
              && dataLoaded
              && isBottom) {
            if (fromSourceActivities) {
              GoodsStoreLoader.loadTemplatesBySet(pageIndex, loadCallback, sourceId);
            } else {
              GoodsStoreLoader.loadTemplates(pageIndex, loadCallback);
            }
            // Cleared right after the request, so later idle-at-bottom events cannot ask for the
            // same page before loadCallback sets it back to true.
            dataLoaded = false;
          }
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  /**
   * Called only for the first page; later pages go through appendGoods, and setting this as
   * listener routes item clicks to the methods below.
   */
  private void setupAdapter(List<Goods> templates) {
    templateAdapter = new GoodsAdapter(GoodsType.COLLAGE, templates);
    templateAdapter.setListener(this);
    recyclerView.setAdapter(templateAdapter);
  }

  private void appendGoods(List<Goods> goodses) {
    templateAdapter.addGoods(goodses);
  }

  @Override protected void initTitleBar() {
    super.initTitleBar();
    setTitleText(R.string.Collages);
    setTitleColor(getResources().getColor(R.color.white));
    setToolbarNavigationIcon(R.drawable.ic_arrow_back);
  }

  @Override public void onItemClick(View view, int position) {
    // Ignores taps while the spinner is up, and negative positions such as a detached holder's -1.
    if (loadingView.getVisibility() == View.VISIBLE || position < 0) {
      return;
    }
    Goods goods = templateAdapter.getGoods(position);
    selectedPosition = position;
    if (goods != null) {
      IntentLauncher.startTemplateStoreDetailFromSource(this, goods, position, fromStoreHome,fromSourceActivities);
    }
  }

  /**
   * Opens the template workspace to apply the item; when entered from the store home this activity
   * also finishes, and stats are reported only outside the set view.
   */
  @Override public void onItemUpdated(Goods goods) {
    if (!fromSourceActivities) {
      StatsReporter.report(20058, "1", "2");
    }
    if (!fromStoreHome) {
      if (ActivityTracker.isRunning(TemplateWorkSpaceActivity.class)) {
        IntentLauncher.startTemplateWorkSpaceForApply(this, goods);
      } else {
        IntentLauncher.startTemplateWorkSpaceForApply(this, goods);
      }
    } else {
      IntentLauncher.startTemplateWorkSpaceForApply(this, goods);
      finish();
    }
  }

  /**
   * Compares the local coin balance with the price: with a balance of 30 and a price of 20 the
   * item is unlocked by coins, and with a balance of 10 the no-coin dialog opens.
   */
  @Override public void onItemActionClick(View view, Goods goods, int tag) {
    this.selectedGoods = goods;
    selectedPosition = tag;
    int coinBalance = SlotsPrefs.getAvailableCoins();
    if (coinBalance >= goods.coin) {
      startDownload(view, goods, true);
    } else {
      showNoCoinDialog();
    }
  }

  public void showNoCoinDialog() {
    NoCoinDialog dialogFragment = new NoCoinDialog();
    dialogFragment.show(
        getFragmentManager(), "NoCoinDialogFragment");
  }

  @Override protected void onStop() {
    // Posts a NoCoinDialog.DismissEvent on every stop, for any subscriber listening for it.
    super.onStop();
    EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
  }

  /**
   * Items that need a Play purchase get a dialog offering VIP, coins, normal purchase or the
   * no-coin path; all other items go straight to purchaseInApp.
   */
  @Override public void onItemBuyClick(View view, int position) {
    if (loadingView.getVisibility() == View.VISIBLE || templateAdapter == null) {
      return;
    }
    selectedPosition = position;
    Goods goods = templateAdapter.getGoods(position);
    selectedGoods = goods;
    if (goods == null) {
      return;
    }
    if (goods.needPurchaseByGp()) {
      int coinBalance = SlotsPrefs.getAvailableCoins();
      PurchasePopDialog purchasePopDialog = new PurchasePopDialog.Builder(this)
          .setCoinCost(goods.coin)
          .setCoinBalance(coinBalance)
          .setItemName(goods.priceCurrency)
          .setVipListener(new PurchasePopDialog.VipListener() {
            @Override public void onVipPurchase() {
              IntentLauncher.startVipSubscribe(TemplateActivity.this,false);
            }
          })
          .setCoinBuyListener(new PurchasePopDialog.CoinBuyListener() {
            @Override public void onCoinBuy(int coinDelta) {
              // A coin buy runs startDownload as a coin unlock, so onComplete deducts goods.coin
              // afterwards.
              startDownload(view, goods, true);
            }
          })
          .setNormalListener(new PurchasePopDialog.NormalListener() {
            @Override public void onNormalBuy() {
              startPurchase(view, goods);
            }
          })
          .setCoinListener(new PurchasePopDialog.CoinListener() {
            @Override public void onCoinPurchase() {
              showNoCoinDialog();
            }
          })
          .build();

      // An item priced at zero or fewer coins offers no coin option.
      if (goods.coin <= 0) {
        purchasePopDialog.setCoinOptionHidden(true);
      }

      purchasePopDialog.show();
    } else {
      startPurchase(view, goods);
    }
  }

  /**
   * On success it unlocks without any coin deduction, and it posts type 7 and reports the purchase
   * only for Play-purchased goods; cancelling does nothing, and an error is only reported, since
   * the list was never disabled.
   */
  private void startPurchase(final View view, final Goods goods) {
    PurchaseManager.getInstance().purchaseInApp(this, goods, new PurchaseManager.PurchaseCallback() {
      @Override
      public void onPurchaseFinished(PaymentResult result, Goods purchasedGoods) {
        startDownload(view, goods, false);
        if (purchasedGoods.needPurchaseByGp()) {
          EventMessage message = EventMessage.obtain(7);
          EventBus.getDefault().post(message);
          PaymentReporter.reportPurchased();
        }
      }

      @Override
      public void onPurchaseCancelled(PaymentResult result, Goods purchasedGoods) {
      }

      @Override
      public void onPurchaseError(PaymentResult result, Goods purchasedGoods, int errorCode,
                                  Exception e) {
        PaymentReporter.reportError(errorCode);
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwarded first, so that PurchaseManager can finish the billing flow that purchaseInApp
    // started.
    PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Disables the list and hides the no-network stub. When the clicked view is a ProgressButton it
   * becomes the tracked button; otherwise the previous one stays. The download listener callbacks
   * below then drive that button.
   */
  private void startDownload(View itemView, Goods goods, boolean isDownload) {
    isDownloading = isDownload;
    disableList();
    noNetworkStub.setVisibility(View.GONE);
    if (itemView instanceof ProgressButton) {
      progressButton = (ProgressButton) itemView;
      progressButton.startProgress();
    }
    if (fromSourceActivities) {
      StatsReporter.report(25027);
    }
    StoreHelper.ensureCollageDownloaded(this, goods, this);
  }

  /**
   * Does not touch the loading view; only enableList hides it, and hiding it is what re-enables
   * scrolling.
   */
  public void disableList() {
    recyclerView.setEnabled(false);
    recyclerView.setClickable(false);
    recyclerView.setFocusable(false);
    recyclerView.setFocusableInTouchMode(false);
  }

  public void enableList() {
    loadingView.setVisibility(View.GONE);
    recyclerView.setEnabled(true);
    recyclerView.setClickable(true);
    recyclerView.setFocusable(true);
    recyclerView.setFocusableInTouchMode(true);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(EventMessage message) {
    if (message != null) {
      // Type 9 marks the remembered selectedPosition as bought in the adapter.
      if (message.getType() == 9) {
        //update selected item
        if (templateAdapter != null) {
          templateAdapter.markBought(selectedPosition);
        }
      }
    }
  }

  public void onEventMainThread(EventUpdateHome event) {
    // Type 2 clears the list and restarts paging from page 1; hasMore and dataLoaded are left for
    // the callback to set.
    if (event != null && event.getEventType() == 2) {
      if (templateAdapter != null) {
        templateAdapter.clear();
      }
      pageIndex = 1;
      if (fromSourceActivities) {
        GoodsStoreLoader.loadTemplatesBySet(pageIndex, loadCallback, sourceId);
      } else {
        GoodsStoreLoader.loadTemplates(pageIndex, loadCallback);
      }
    }
  }

  /**
   * Every branch returns early once the activity is finishing, so no views are touched after that.
   */
  private StoreLoadCallback loadCallback = new StoreLoadCallback() {
    @Override public void onLoaded(final List<Goods> goodses) {
      if (isFinishing()) {
        return;
      }
      dataLoaded = true;
      loadingView.setVisibility(View.GONE);
      // A page of 5 or more items advances pageIndex and keeps paging on, while 3 items stop
      // paging with pageIndex unchanged; the increment happens before queryGoods answers.
      if (goodses.size() < 5) {
        hasMore = false;
      } else {
        hasMore = true;
        pageIndex++;
      }
      // The ready and error branches do the same thing, so the page is shown whether or not the
      // price query succeeds.
      PurchaseManager.getInstance().queryGoods(goodses, GoodsType.COLLAGE,
          new PurchaseManager.GoodsCallback() {
            @Override public void onGoodsReady() {
              if (templateAdapter == null) {
                setupAdapter(goodses);
              } else {
                appendGoods(goodses);
                templateAdapter.setShowFooter(false);
              }
            }

            @Override public void onGoodsError(int errorCode) {
              if (templateAdapter == null) {
                setupAdapter(goodses);
              } else {
                appendGoods(goodses);
                templateAdapter.setShowFooter(false);
              }
            }
          });
    }

    @Override public void onEmpty(int code) {
      if (isFinishing()) {
        return;
      }
      // hasMore is set back to true, so a later scroll to the bottom asks again for the same page.
      dataLoaded = true;
      hasMore = true;
      // Code 1 replaces the whole screen with the no-data stub; any other code only hides the
      // footer of the existing adapter.
      if (code == 1) {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noNetworkStub.setVisibility(View.GONE);
        noDataStub.setVisibility(View.VISIBLE);
      } else {
        templateAdapter.setShowFooter(false);
      }
    }

    @Override public void onError() {
      if (isFinishing()) {
        return;
      }
      dataLoaded = true;
      hasMore = true;
      loadingView.setVisibility(View.GONE);
      // A failure on the first page, where pageIndex is still 1, shows the no-network stub; later
      // failures only hide the footer and keep pageIndex, so a retry asks for the same page.
      if (pageIndex == 1) {
        recyclerView.setVisibility(View.GONE);
        noNetworkStub.setVisibility(View.VISIBLE);
      } else {
        templateAdapter.setShowFooter(false);
      }
    }
  };

  /**
   * On failure, a domestic locale only shows a toast, while any other locale also swaps the list
   * for the no-network stub; the button's progress is reset in both cases.
   */
  @Override
  public void onComplete(Boolean success) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    if (!success) {
      if (StoreHelper.isDomesticLocale()) {
        ToastHelper.getInstance()
            .show(LocaleManager.getInstance().getString(R.string.store_unknown_error));
      } else {
        recyclerView.setVisibility(View.GONE);
        noNetworkStub.setVisibility(View.VISIBLE);
        ToastHelper.getInstance()
            .show(LocaleManager.getInstance().getString(R.string.store_no_network));
      }

      if (progressButton != null) {
        progressButton.resetProgress();

        // A second reset is posted onto the button's queue, so it runs after the UI work already
        // pending.
        progressButton.post(new Runnable() {
          @Override public void run() {
            progressButton.resetProgress();
          }
        });
      }
    } else {
      if (isDownloading) {
        // A coin unlock subtracts the price from the stored balance, for example 50 - 20 = 30, and
        // the toast shows the price.
        int oldCount = SlotsPrefs.getAvailableCoins();
        SlotsPrefs.setAvailableCoins(oldCount - selectedGoods.coin);

        StatsReporter.report(20127, selectedGoods.id, null);

        StatsReporter.report(20128);

        String successText =
            String.format(LocaleManager.getInstance().getString(R.string.coin_download_complete_toast),
                selectedGoods.coin);
        ToastHelper.getInstance().show(successText);
      }

      // Posts type 7, marks the selected row bought and offers the VIP guide for it, then marks
      // selectedGoods bought and shows the button as finished.
      EventMessage message = EventMessage.obtain(7);
      EventBus.getDefault().post(message);
      if (templateAdapter != null && selectedPosition != -1) {
        templateAdapter.markBought(selectedPosition);
        Goods goods = templateAdapter.getGoods(selectedPosition);
        if (goods != null) {
          IntentLauncher.showVipGuideDialog(this, goods);
        }
      }
      if (progressButton != null) {
        selectedGoods.isBuy = true;
        progressButton.showFinished();
      }
      selectedPosition = -1;
    }
  }

  /**
   * Posted onto the loading view's queue, so enableList runs on the main thread and hides the
   * spinner before the list is re-enabled.
   */
  @Override public void hideLoading() {
    if (loadingView!=null){
      loadingView.post(new Runnable() {
        @Override public void run() {
          enableList();
        }
      });
    }

  }

  /**
   * Resets the tracked button, shows the message and re-enables the list.
   */
  @Override public void onError(String message) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    if (progressButton != null) {
      progressButton.resetProgress();
    }
    ToastHelper.getInstance().show(message);
    enableList();
  }

  /**
   * Forwards the download fraction to the button that startDownload tracked.
   */
  @Override public void onProgress(float progress) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    if (progressButton != null) {
      progressButton.setProgress(progress);
    }
  }

  /**
   * Switches the button to its processing state while the remaining steps run.
   */
  @Override public void onDownloaded() {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    if (progressButton != null) {
      progressButton.showProcessing();
    }
  }

  /**
   * Only checks the lifecycle; this step changes no view.
   */
  @Override public void onVerified() {
    if (isFinishing() || isDestroyed()) {
      return;
    }
  }

  /**
   * Unpacking likewise leaves the UI unchanged.
   */
  @Override public void onUnpacked() {
    if (isFinishing() || isDestroyed()) {
      return;
    }
  }

  /**
   * Readiness changes no view either; the download outcome is handled in onComplete.
   */
  @Override public void onReady() {
    if (isFinishing() || isDestroyed()) {
      return;
    }
  }
}
