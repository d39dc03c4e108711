/*
 * Shows the VIP benefits screen. Each try-now button reports its own stats event and opens the
 * matching feature: clone, the new store, the feedback list, the Play Store account page, or the
 * subscription screen for renewal. The launch source read from the intent is kept so that
 * finishing the screen opens home when the source is 1.
 */
package com.qihoo.mm.camera.ui.vip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.ButtonStyler;

public class VipActivity extends BaseActivity implements View.OnClickListener {
    private LocaleTextView renewButton;
    /**
     * Read once in onCreate from the "extras_from" extra; it stays 0 when the extra is absent.
     */
    private int source = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_layout);
        readIntent(getIntent());
        initViews();
        StatsReporter.report(29009);
    }

    private void readIntent(Intent intent) {
        source = intent.getIntExtra("extras_from", 0);
    }

    private void initViews() {
        findViewById(R.id.clone_try_now).setOnClickListener(this);
        findViewById(R.id.effects_try_now).setOnClickListener(this);
        findViewById(R.id.priority_try_now).setOnClickListener(this);
        findViewById(R.id.subscribtion_try_now).setOnClickListener(this);
        findViewById(R.id.vip_close).setOnClickListener(this);

        renewButton = (LocaleTextView) findViewById(R.id.renew_subscribtion);
        renewButton.setOnClickListener(this);
        // The renew button gets the color_14D6BD tint through ButtonStyler, unlike the other
        // buttons, which only get click listeners.
        ButtonStyler.applyColor(renewButton,
                getResources().getColor(R.color.color_14D6BD));
    }

    /**
     * Every case but close reports a stats event from 29010 to 29014 before starting its target.
     * None of them finishes this activity, so it stays on the back stack beneath what it opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clone_try_now:
                StatsReporter.report(29010);
                IntentLauncher.startClone(this, 2);
                break;
            case R.id.effects_try_now:
                StatsReporter.report(29011);
                IntentLauncher.startNewStore(this);
                break;
            case R.id.priority_try_now:
                StatsReporter.report(29012);
                IntentLauncher.startFeedbackListDefault(context);
                break;
            case R.id.subscribtion_try_now:
                StatsReporter.report(29013);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account")));
                break;
            // startVipSubscribe gets true here, while the guide dialog passes false.
            case R.id.renew_subscribtion:
                StatsReporter.report(29014);
                IntentLauncher.startVipSubscribe(context, true);
                break;
            case R.id.vip_close:
                finish();
                break;
        }

    }

    /**
     * Every finish goes through here, including the close button and default back handling. With
     * source 1 home is started after finishing; any other source just returns to the previous
     * screen.
     */
    @Override
    public void finish() {
        super.finish();
        if (source == 1) {
            IntentLauncher.startHome(this);
        }
    }
}
