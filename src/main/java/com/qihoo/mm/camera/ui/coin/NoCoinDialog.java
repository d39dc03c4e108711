/*
 * Dialog shown when the user has no coins: it shows the current available coin count and offers
 * close or a try-now button that opens the slots screen. It registers on the EventBus from
 * onCreate to onDestroy, so a DismissEvent posted elsewhere closes it while it lives. Opening,
 * closing and try-now each report their own stat.
 */
package com.qihoo.mm.camera.ui.coin;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.view.RoundShadowView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

/**
 * 没有金币时的弹窗
 */
public class NoCoinDialog extends BaseDialogFragment {

    private ImageView closeButton;
    private LocaleTextView coinCountText;
    private RoundShadowView tryNowButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatsReporter.report(20124);
        // Paired with unregister in onDestroy; without it DismissEvent would never reach this
        // dialog.
        EventBus.getDefault().register(this);

        setStyle(STYLE_NO_TITLE, R.style.App_Dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is null when the fragment is shown as a dialog, and views are built only
        // then; the layout is inflated against the window content view for its params but not
        // attached.
        if (container == null) {
            Window window = getDialog().getWindow();
            getDialog().setCanceledOnTouchOutside(false);
            container = (ViewGroup) inflater.inflate(R.layout.dialog_no_coin,
                    (ViewGroup) window.findViewById(android.R.id.content), false);
            // Transparent window background plus full-width, wrap-height layout let the layout's
            // own shape show over the dim.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            container.setBackgroundColor(getResources().getColor(R.color.transparent));
            bindViews(container);
            setupListeners();
            setupCoinCount();
        }
        return container;
    }

    private void bindViews(ViewGroup parentView) {
        closeButton = (ImageView) parentView.findViewById(R.id.iv_delete);
        tryNowButton = (RoundShadowView) parentView.findViewById(R.id.rsv_try_now);
        coinCountText = (LocaleTextView) parentView.findViewById(R.id.slots_coin_count);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20125);
                dismiss();
            }
        });
        tryNowButton.setOnRoundViewClickListener(new RoundShadowView.OnRoundViewClickListener() {
            @Override
            public void onRoundViewClick() {
                StatsReporter.report(20126);
                // Opens the slots screen with the application context and argument 3, then closes
                // this dialog.
                IntentLauncher.startSlots(AppContextHolder.getContext(), 3);
                dismiss();
            }
        });
    }

    private void setupCoinCount() {
        // Read once when the view is built; the count is not refreshed while the dialog stays
        // open.
        coinCountText.setText(String.valueOf(SlotsPrefs.getAvailableCoins()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted DismissEvent closes this dialog, whatever screen posted it.
     */
    public void onEventMainThread(DismissEvent event) {
        dismiss();
    }

    public static class DismissEvent {
    }
}
