/*
 * Shows the outcome of a slot play in one dialog that holds four panels: a win with play-again and
 * no-thanks buttons, a win with a single OK button, a loss, and an "oops" panel with OK and
 * watch-video buttons. Each panel sits in a ViewStub that is inflated and bound the first time its
 * show method runs. Each show method sets the panel's message, hides the other three panels and
 * shows the dialog if it is not already open. A button click dismisses the dialog and reports an
 * action code to the listener, and any other dismissal reports code 4; the notifyOnDismiss flag
 * keeps these two paths from both firing.
 */
package com.qihoo.mm.camera.ui.slots;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class LuckResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Supplies the localized message templates that the show methods fill with the caller's text.
     */
    public LocaleManager localeManager = LocaleManager.getInstance();
    private View watchVideoButton;
    private LocaleTextView oppsMsg;
    private View oppsOkButton;
    private LocaleTextView lostMsg;
    private View lostPlayAgainButton;
    private View lostNoThinkButton;
    private LocaleTextView winMsg;
    private View winPlayAgainButton;
    private View winNoThinkButton;
    private View winOkButton;
    private ViewStub winViewStub;
    private ViewStub winOkViewStub;
    private ViewStub lostViewStub;
    private ViewStub oppsViewStub;
    private View winView;
    private View winOkView;
    private View lostView;
    private View oppsView;
    private ResultActionListener resultListener;
    private Context context;
    /**
     * True means the next dismissal is reported as action 4. Button handlers clear it because they
     * send their own code, and the dismiss listener sets it back to true after every dismissal.
     */
    private boolean notifyOnDismiss = true;

    public LuckResultDialog(Context context) {
        super(context, R.style.App_Dialog);
        this.context = context;
        // The content must be set before bindViewStubs, because findViewById only searches the
        // dialog's current content.
        setContentView(R.layout.slot_luck_layout);
        bindViewStubs();
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first, including an unknown id; that path leaves notifyOnDismiss
        // true, so the dismiss listener reports 4 for it.
        dismissIfShowing();
        switch (v.getId()) {
            case R.id.watch_video: {
                notifyOnDismiss = false;
                if (resultListener != null) {
                    resultListener.onResultAction(5);
                }
            }
            break;
            // The play-again buttons on the lost and win panels both send 2, and the two no-thanks
            // buttons below both send 3, so the listener cannot tell which panel they came from.
            case R.id.lost_paly_again: {
                notifyOnDismiss = false;
                if (resultListener != null) {
                    resultListener.onResultAction(2);
                }
            }
            break;
            case R.id.lost_no_think: {
                notifyOnDismiss = false;
                if (resultListener != null) {
                    resultListener.onResultAction(3);
                }
            }
            break;
            case R.id.win_paly_again: {
                notifyOnDismiss = false;
                if (resultListener != null) {
                    resultListener.onResultAction(2);
                }
            }
            break;
            case R.id.win_no_think: {
                notifyOnDismiss = false;
                if (resultListener != null) {
                    resultListener.onResultAction(3);
                }
            }
            break;
            // The id opps_ok belongs both to the oops panel's OK button and to the win-ok panel's
            // button (see bindWinOkViews), so both report action 1.
            case R.id.opps_ok: {
                notifyOnDismiss = false;
                if (resultListener != null) {
                    resultListener.onResultAction(1);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only the stubs are looked up here, and each panel is inflated later by its show method. The
     * dismiss listener is set once for the life of the dialog.
     */
    private void bindViewStubs() {
        winViewStub = (ViewStub) findViewById(R.id.win_viewstub);
        winOkViewStub = (ViewStub) findViewById(R.id.win_ok_viewstub);
        lostViewStub = (ViewStub) findViewById(R.id.lost_viewstub);
        oppsViewStub = (ViewStub) findViewById(R.id.opps_viewstub);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reports 4 only when the dialog closed without a button click, for example
                // through the back key, and only if a listener is set.
                if (notifyOnDismiss && resultListener != null) {
                    resultListener.onResultAction(4);
                }
                notifyOnDismiss = true;
            }
        });
    }

    private void bindOppsViews() {
        // The message is looked up across the whole dialog, while the buttons are looked up inside
        // the inflated oops panel.
        oppsMsg = (LocaleTextView) findViewById(R.id.opps_msg);
        oppsOkButton = oppsView.findViewById(R.id.opps_ok);
        oppsOkButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        watchVideoButton = oppsView.findViewById(R.id.watch_video);
        // The watch-video button is forced visible whenever the oops panel is bound, whatever the
        // layout's default.
        watchVideoButton.setVisibility(View.VISIBLE);
        oppsOkButton.setOnClickListener(this);
        watchVideoButton.setOnClickListener(this);
    }

    private void bindLostViews() {
        lostMsg = (LocaleTextView) findViewById(R.id.lost_msg);
        lostPlayAgainButton = findViewById(R.id.lost_paly_again);
        lostNoThinkButton = findViewById(R.id.lost_no_think);
        lostPlayAgainButton.setOnClickListener(this);
        lostNoThinkButton.setOnClickListener(this);
    }

    private void bindWinViews() {
        winMsg = (LocaleTextView) findViewById(R.id.win_msg);
        winPlayAgainButton = findViewById(R.id.win_paly_again);
        winNoThinkButton = findViewById(R.id.win_no_think);
        winPlayAgainButton.setOnClickListener(this);
        winNoThinkButton.setOnClickListener(this);
    }

    private void bindWinOkViews() {
        winMsg = (LocaleTextView) findViewById(R.id.win_msg);
        // This button reuses the opps_ok id, so onClick handles it as action 1 rather than as a
        // win-panel action.
        winOkButton = winOkView.findViewById(R.id.opps_ok);
        winOkButton.setOnClickListener(this);
    }


    /**
     * Has an effect only once showWin has inflated and bound the win panel. It hides no-thanks and
     * relabels play-again as OK, but the button keeps its id, so a click still sends action 2.
     */
    public void showWinOkOnly() {
        if (winNoThinkButton != null && winPlayAgainButton != null) {
            winNoThinkButton.setVisibility(View.GONE);
            ((LocaleTextView) winPlayAgainButton).setText(R.string.slots_ok);
        }
    }

    /**
     * For example, showWin("5") fills the slots_got_x_conis template with "5" and shows the win
     * panel with the other three panels hidden.
     */
    public void showWin(String message) {
        if (winView == null) {
            // A ViewStub can be inflated only once, so the null check on winView makes sure this
            // runs just the first time.
            winView = winViewStub.inflate();
            bindWinViews();
        }
        String winCoins = localeManager.getString(R.string.slots_got_x_conis, new Object[]{message});
        winMsg.setText(winCoins);
        if (winView != null) {
            winView.setVisibility(View.VISIBLE);
        }
        if(winOkView != null) {
            winOkView.setVisibility(View.GONE);
        }
        if (lostView != null) {
            lostView.setVisibility(View.GONE);
        }
        if (oppsView != null) {
            oppsView.setVisibility(View.GONE);
        }
        // If the dialog is already open, only the visible panel changes, and it is not shown a
        // second time.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Works like showWin but uses the single-OK win panel, whose button reports action 1 instead
     * of 2 or 3.
     */
    public void showWinOk(String message) {
        if (winOkView == null) {
            winOkView = winOkViewStub.inflate();
            bindWinOkViews();
        }
        String winCoins = localeManager.getString(R.string.slots_got_x_conis, new Object[]{message});
        winMsg.setText(winCoins);
        if (winOkView != null) {
            winOkView.setVisibility(View.VISIBLE);
        }
        if(winView != null) {
            winView.setVisibility(View.GONE);
        }
        if (lostView != null) {
            lostView.setVisibility(View.GONE);
        }
        if (oppsView != null) {
            oppsView.setVisibility(View.GONE);
        }
        if (!isShowing()) {
            show();
        }
    }

    public void showLose(String message) {
        if (lostView == null) {
            lostView = lostViewStub.inflate();
            bindLostViews();
        }
        // A null or empty message shows the generic sorry text; any other message is put into the
        // lose-coins template.
        if (TextUtils.isEmpty(message)) {
            lostMsg.setText(localeManager.getString(R.string.slots_sorry_not_get));
            lostMsg.setVisibility(View.VISIBLE);
        } else {
            String loseCoins = localeManager.getString(R.string.slots_you_lose_coins, new Object[]{message});
            lostMsg.setText(loseCoins);
            lostMsg.setVisibility(View.VISIBLE);
        }
        if (lostView != null) {
            lostView.setVisibility(View.VISIBLE);
        }
        if(winOkView != null) {
            winOkView.setVisibility(View.GONE);
        }
        if (winView != null) {
            winView.setVisibility(View.GONE);
        }
        if (oppsView != null) {
            oppsView.setVisibility(View.GONE);
        }
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Unlike the win and lose panels, the message here is shown exactly as given, with no
     * template.
     */
    public void showOpps(String message) {
        if (oppsView == null) {
            oppsView = oppsViewStub.inflate();
            bindOppsViews();
        }
        oppsMsg.setText(message);
        if (oppsView != null) {
            oppsView.setVisibility(View.VISIBLE);
        }
        if (winView != null) {
            winView.setVisibility(View.GONE);
        }
        if(winOkView != null) {
            winOkView.setVisibility(View.GONE);
        }
        if (lostView != null) {
            lostView.setVisibility(View.GONE);
        }
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Passing null stops all reports, including the action 4 sent on dismissal.
     */
    public void setResultListener(ResultActionListener listener) {
        this.resultListener = listener;
    }

    /**
     * Button clicks go through here, so dismiss() is called only when the dialog is actually open.
     */
    private void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Action codes: 1 ok, 2 play again, 3 no thanks, 4 dismissed, 5 watch video.
     */
    public interface ResultActionListener {
        void onResultAction(int type);
    }
}
