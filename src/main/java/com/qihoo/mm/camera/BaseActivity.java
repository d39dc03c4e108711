package com.qihoo.mm.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.ui.fragment.utils.FragmentAction;
import com.qihoo.mm.camera.ui.fragment.utils.FragmentActionListener;

/**
 * The base of the app's screens. Two setup steps run in onCreate unless a subclass turns them off before
 * calling super.onCreate: {@link #needStatusBarTint} colours the status bar, and {@link #needTitleBar}
 * puts the content under a title bar (back button, title, and the screen's options menu) that {@link #initTitleBar}
 * fills.
 */
public class BaseActivity extends AppCompatActivity implements FragmentActionListener {
    protected boolean needStatusBarTint = true;
    protected boolean needTitleBar = true;

    protected Context context;
    protected Context appContext;
    protected LocaleManager localeManager;
    protected FragmentManager fragmentManager;
    /** Messages sent to it reach {@link #handleMessage} on the main thread. */
    protected Handler handler;
    /** The title bar; null when the screen has none. */
    protected View titleBar;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        localeManager = LocaleManager.getInstance();
        fragmentManager = getSupportFragmentManager();
        ActivityTracker.onActivityCreated(getClass().getSimpleName(), getClass().hashCode());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseActivity.this.handleMessage(msg);
            }
        };
        if (needStatusBarTint) {
            setStatusBarColor(getResources().getColor(R.color.shared_status_bar));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.onActivityDestroyed(getClass().getSimpleName(), getClass().hashCode());
    }

    protected void handleMessage(Message msg) {
    }

    /** A fragment of this screen asks for an action; screens that take actions override this. */
    @Override
    public void onFragmentAction(FragmentAction action, Bundle param) {
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!needTitleBar) {
            super.setContentView(layoutResID);
            return;
        }
        getLayoutInflater().inflate(layoutResID, setUpTitleBar(), true);
        initTitleBar();
    }

    @Override
    public void setContentView(View view) {
        if (!needTitleBar) {
            super.setContentView(view);
            return;
        }
        setUpTitleBar().addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initTitleBar();
    }

    /** Shows the title bar layout and returns the frame the screen's content goes in. */
    private ViewGroup setUpTitleBar() {
        super.setContentView(R.layout.shared_title_bar_layout);
        titleBar = findViewById(R.id.shared_title_bar);
        titleText = (TextView) findViewById(R.id.shared_title_text);
        setSupportActionBar((Toolbar) findViewById(R.id.shared_title_menu));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.shared_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return (ViewGroup) findViewById(R.id.shared_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTitle();
    }

    /** Called once the title bar is laid out; the title starts as the screen's label. */
    protected void initTitleBar() {
        setTitleText(getTitle());
    }

    /** Called on each resume, to show the title in the current language. */
    protected void refreshTitle() {
    }

    public void setTitleText(CharSequence text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setTitleText(int resId) {
        setTitleText(LocaleManager.getInstance().getString(resId));
    }

    @Override
    public void setTitleColor(int color) {
        super.setTitleColor(color);
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setTitleBarBackground(Drawable background) {
        if (titleBar != null) {
            titleBar.setBackgroundDrawable(background);
        }
    }

    public void setToolbarNavigationIcon(int resId) {
        if (titleBar != null) {
            ((ImageView) findViewById(R.id.shared_title_back)).setImageResource(resId);
        }
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }
}
