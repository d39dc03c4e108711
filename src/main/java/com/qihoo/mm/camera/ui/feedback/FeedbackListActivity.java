/*
 * Shows the feedback categories as a list under a text header, and opens FeedbackActivity for the
 * tapped row. Each row's text comes from a string array and its icon from a parallel resource
 * array. The header takes list position 0, so the tapped position is reduced by one; the extra
 * passed on then matches the row's index in the arrays, which FeedbackActivity uses to pick its
 * category code.
 */
package com.qihoo.mm.camera.ui.feedback;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.widget.ImageView.RemoteImageView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class FeedbackListActivity extends BaseActivity {
  private static final String TAG = FeedbackListActivity.class.getSimpleName();
  private ListView listView;
  private CategoryAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    needStatusBarTint = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback_list_layout);
    initList();
  }

  /**
   * The header is added before setAdapter, which older ListView versions require.
   */
  private void initList() {
    listView = (ListView) findViewById(R.id.feedback_list);
    adapter = new CategoryAdapter(loadCategories(), loadIcons());
    listView.addHeaderView(createHeader());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // position 0 is the header view
        if (i > 0) {
          // For example, tapping the first category row (position 1) passes index 0.
          openFeedback(i - 1);
        }
      }
    });
  }

  /**
   * Passes the zero-based category index as "feedback_index"; FeedbackActivity uses 0 if the extra
   * is missing.
   */
  private void openFeedback(int index) {
    Intent intent = new Intent(this, FeedbackActivity.class);
    intent.putExtra("feedback_index", index);
    startActivity(intent);
  }

  private View createHeader() {
    View view = getLayoutInflater().inflate(R.layout.activity_feedback_list_header, null);
    TextView textView = (TextView) view.findViewById(R.id.header);
    textView.setText(localeManager.getString(R.string.feedback_select_category_hint));
    return view;
  }

  @Override
  protected void initTitleBar() {
    super.initTitleBar();

    if (titleBar != null) {
      setTitleText(localeManager.getString(R.string.feedback_title));
    }
  }

  private String[] loadCategories() {
    Resources res = getResources();
    return res.getStringArray(R.array.feedback_survey);
  }

  /**
   * Reads each entry's resource id, falling back to the app icon for entries that are not
   * resources. recycle comes after all reads because the TypedArray cannot be used after it.
   */
  private int[] loadIcons() {
    TypedArray typedArray = AppContextHolder.getContext().getResources().obtainTypedArray(
        R.array.feedback_drawable);
    int[] icons = new int[typedArray.length()];
    for (int i = 0; i < icons.length; i++) {
      icons[i] = typedArray.getResourceId(i, R.mipmap.app_icon);
    }
    typedArray.recycle();
    return icons;
  }

  private static class ViewHolder {
    public TextView description;
    public RemoteImageView icon;
  }

  /**
   * Serves rows from the parallel title and icon arrays, matched by position.
   */
  private class CategoryAdapter extends BaseAdapter {
    private String[] titles;
    private int[] icons;

    public CategoryAdapter(String[] titles, int[] icons) {
      this.titles = titles;
      this.icons = icons;
    }

    @Override
    public int getCount() {
      // A null or empty title array gives zero rows.
      return titles != null && titles.length > 0 ? titles.length : 0;
    }

    @Override
    public Object getItem(int i) {
      return (i >= 0 && i < titles.length) ? titles[i] : null;
    }

    @Override
    public long getItemId(int i) {
      // Every row reports id 0; the click handler relies on the position instead.
      return 0;
    }

    /**
     * Reuses recycled rows through the ViewHolder stored as the view's tag, which avoids repeated
     * view lookups. The title is set only for in-range positions, and the icon only when the icon
     * array also covers that position.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = getLayoutInflater().inflate(
            R.layout.activity_feedback_list_item, null);
        holder.description = (TextView) convertView.findViewById(
            R.id.feedback_des);
        holder.icon = (RemoteImageView) convertView.findViewById(R.id.feedback_icon);
        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }
      //设置title
      if (i >= 0 && i < titles.length) {
        String title = titles[i];
        holder.description.setText(title);
        //设置icon
        if (i < icons.length) {
          holder.icon.setImageResource(icons[i]);
        }
      }
      return convertView;
    }
  }

  /**
   * A message whose what is 1 closes the screen; other messages are handled only by the base
   * class.
   */
  @Override
  protected void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 0x00000001:
        finish();
        break;

      default:
        break;
    }
  }
}
