/*
 * Popup that lists five complaint reasons as a single-choice list, with a header and a footer
 * holding cancel and report buttons. Report notifies the listener, sends a complaint with the
 * checked reason through AdvReportHelper, shows a toast and dismisses. Cancel dismisses and drops
 * the listener. dismiss also tries to unregister the home-key receiver.
 */
package com.prirara.module.ads.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.Complain;
import com.prirara.module.kit.Log;
import com.meldabex.adv.help.AdvEnv;
import com.meldabex.adv.help.AdvReportHelper;
import com.meldabex.adv.help.entity.AdvData;

public class ReportDialog extends BasePopupWindow {

    private static boolean debug = AdvEnv.DEBUG;
    private View reportedView;
    private AdvData advData;
    private BaseAdapter adapter;
    private ListView listView;
    private Complain.ComplainListener complainListener;

    private String[] reasons;
    /**
     * Kept here because the base class's context field is private; the header, footer, reason
     * strings and report call all read it.
     */
    private final Context context;

    public ReportDialog(Context context, View view, AdvData advData, Complain.ComplainListener listener) {
        super(context);
        this.advData = advData;
        this.complainListener = listener;
        this.reportedView = view;
        this.context = context;
        // Runs last in the constructor, because inflating the header, the footer and the reason
        // strings all use context.
        initContentView();
    }

    protected View initContentView() {
        View contentView;
        contentView = inflateContentView(R.layout.ads_report_list_layout);
        listView = (ListView) contentView.findViewById(R.id.list);
        // The header and footer are added before setupReasons sets the adapter, because older
        // ListView versions reject headers added after setAdapter.
        initHeaderAndFooter();
        setupReasons();
        return contentView;
    }

    private void initHeaderAndFooter() {
        View headerView = View.inflate(context, R.layout.ads_report_list_header, null);
        listView.addHeaderView(headerView);
        View footerView = View.inflate(context, R.layout.ads_report_list_footer, null);
        listView.addFooterView(footerView);
        Button cancelBtn = (Button) footerView.findViewById(R.id.cancel_bnt);
        Button  reportBtn = (Button) footerView.findViewById(R.id.report_bnt);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                if(complainListener != null){
                    complainListener = null;
                }
            }
        });
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (complainListener != null) {
                    // The listener is told before the reason is checked, so it fires even when no
                    // reason is picked.
                    complainListener.onComplainClick(reportedView);
                }
                // Positions count the header, so the first reason is at position 1. If nothing is
                // checked, the result is ListView.INVALID_POSITION, which is -1.
                int position = listView.getCheckedItemPosition();
                if (debug) Log.d("ReportDialog", "onClick position: " + position);
                // the list has a header view, so item positions are shifted by one
                position--;
                // Example: checked position 3 becomes index 2, the third reason. A value of -1
                // becomes -2, and the footer position 6 becomes 5; both fail the range check, so
                // nothing is reported but the dialog still dismisses.
                if (position >= 0 && position < reasons.length) {
                    AdvReportHelper.doAdvComplainReport(context, advData, reasons[position]);
                    Toast.makeText(context, R.string.ads_complaint, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
    }

    private void setupReasons() {
        reasons = new String[] { context.getString(R.string.popwindow_report_reason_dating), context.getString(R.string.popwindow_report_reason_political), context.getString(R.string.popwindow_report_reason_repeat), context.getString(R.string.popwindow_report_reason_unlike), context.getString(R.string.popwindow_report_reason_other), };
        // Passing -1 and a null listener means nothing is preselected and the list is shown.
        showReasons(reasons, -1, null);
    }

    /**
     * Resets the adapter and single-choice mode on each call. checkedId is a list position, so
     * because of the header it is one above the item index. Every branch ends with the list
     * visible, even when a click listener first hides it.
     */
    public void showReasons(String[] items, int checkedId, AdapterView.OnItemClickListener itemClickListener) {
        adapter = createAdapter(items);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
            listView.setVisibility(View.GONE);
        }
        if (checkedId >= 0) {
            listView.setItemChecked(checkedId, true);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overridable so a subclass can supply another adapter; the default shows each string with the
     * single_choice_item layout.
     */
    protected BaseAdapter createAdapter(String[] items) {
        return new ArrayAdapter<String>(context, R.layout.single_choice_item, items);
    }

    private IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKeyValue = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(reasonKey);
            // Matches only system-dialog-close broadcasts whose reason extra is "homekey", and
            // then only logs when debug is on.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && reason != null && reason.equals(homeKeyValue)) {
                if(debug)Log.d("ReportDialog","点击Home 或 back");
            }
        }
    };


    @Override
    public void dismiss() {
        super.dismiss();
        // unregisterReceiver throws when the receiver is not registered; that failure is caught
        // and only logged when debug is on.
        if(context != null && homeKeyReceiver != null){
            try{
                context.unregisterReceiver(homeKeyReceiver);
            }catch(Exception ignore){
                if(debug)Log.d("ReportDialog","unrigistrReceiver fail");
            }
        }
    }
}
