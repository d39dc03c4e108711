/*
 * Builds a dialog from a fixed layout with an optional title icon, a title, a message, a
 * single-choice list and a button bar, and makes it as wide as the screen minus 40 dp. The
 * constructor inflates the layout and binds the views, so every setter can be called right after
 * construction. The button setters hand their arguments straight to the bound button bar. Callers
 * fill the list with showList and read the selection back with getCheckedPosition, and a subclass
 * can override createAdapter to change how rows are rendered.
 */
package com.qihoo.mm.camera.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.DialogButtons;
import com.qihoo.mm.camera.dialog.TitleMessageDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.widget.ImageView.RemoteImageView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

/**
 * Multi-purpose dialog which contains:
 * 1. Icon on the top-left corner
 * 2. Title
 * 3. Message
 * 4. A ListView
 * 5. Buttons at the bottom.
 * <p/>
 * Title and message are optional and can be text or a string resource.
 */
public class AppListDialog extends Dialog implements TitleMessageDialog {

    private DialogButtons buttons = null;
    private TextView messageView = null;
    private RemoteImageView iconView = null;
    /**
     * Turns string resource ids into text for the int overloads of the title and message setters.
     */
    private final LocaleManager localeManager = LocaleManager.getInstance();
    private ListView listView = null;
    private BaseAdapter adapter;
    private Context context = null;
    private TextView titleView;
    private View container;

    public AppListDialog(Context context) {
        super(context, R.style.App_Dialog);
        this.context = context;
        // The content view must be set before bindViews, because every lookup there searches this
        // layout.
        setContentView(R.layout.applock_list_dialog);
        bindViews();
    }

    public AppListDialog(Context context, int titleResId) {
        this(context);
        setDialogTitle(titleResId);
        // A null message hides the message view, so this constructor shows only the title until
        // setDialogMessage is called with text.
        setDialogMessage((CharSequence) null);
    }

    private void bindViews() {
        container = findViewById(R.id.dialog_view_container);

        buttons = (DialogButtons) findViewById(R.id.btns_bar);
        titleView = (TextView) findViewById(R.id.dialog_title_textview);
        messageView = (TextView) findViewById(R.id.dialog_message_textview);
        iconView = (RemoteImageView) findViewById(R.id.dialog_title_iconview);
        listView = (ListView) findViewById(R.id.list_view);

        // To make sure that the dialog is not full screen.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        int screenWidthPixel = ScreenUtil.getScreenWidth(getContext());
        // The container takes the screen width less 40 dp; for example, on a 1080 px screen at
        // density 3 it becomes 1080 - 120 = 960 px.
        params.width = screenWidthPixel - ScreenUtil.dpToPx(getContext(), 40.0F);//20 dp  *2
        container.setLayoutParams(params);
    }

    @Override
    public void setButtonText(int... resIds) {
        buttons.setButtonText(resIds);
    }

    @Override
    public void setButtonOnClickListener(View.OnClickListener... listeners) {
        buttons.setButtonOnClickListener(listeners);
    }

    @Override
    public void setButtonText(CharSequence... texts) {
        buttons.setButtonText(texts);
    }

    @Override
    public void setButtonTextColor(int... textColors) {
        buttons.setButtonTextColor(textColors);
    }

    @Override
    public void setDialogTitle(CharSequence title) {
        // The title is hidden only when its text is empty and the icon is already gone; while the
        // icon is visible, the title view stays shown even with empty text.
        if (TextUtils.isEmpty(title) && iconView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setDialogTitle(int textResId) {
        // Resolves the id through the shared LocaleManager, then applies the same hide rule as the
        // text overload.
        setDialogTitle(localeManager.getString(textResId));
    }

    @Override
    public void setDialogMessage(CharSequence message) {
        // Null or empty text hides the message view rather than showing it blank.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void setDialogMessage(int textResId) {
        setDialogMessage(localeManager.getString(textResId));
    }

    /**
     * @param listener        could be null
     */
    public void showList(String[] tagArray, int checkedPosition, AdapterView.OnItemClickListener listener) {
        // A new adapter is built on each call, so any earlier list contents are replaced.
        adapter = createAdapter(tagArray);
        listView.setAdapter(adapter);
        // Single choice mode makes the list track one checked row, which getCheckedPosition reads
        // later.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (listener != null) {
            listView.setOnItemClickListener(listener);
            listView.setVisibility(View.GONE);
        }
        // A negative position leaves every row unchecked; in both branches the list ends up
        // visible.
        if (checkedPosition >= 0) {
            listView.setItemChecked(checkedPosition, true);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each string becomes one row in the single_choice_item layout; a subclass may override this
     * to supply its own adapter.
     */
    protected BaseAdapter createAdapter(final String[] tagArray) {
        return new ArrayAdapter<String>(context, R.layout.single_choice_item, tagArray);
    }

    public int getCheckedPosition() {
        // Returns ListView.INVALID_POSITION when no row has been checked.
        return listView.getCheckedItemPosition();
    }

}
