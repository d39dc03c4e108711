/*
 * Collects a feedback report and posts it as one multipart HTTP request. The report holds a
 * category index from the launching intent, free text, an optional reply address and up to three
 * picked images. The bitmaps list drives the image slots: picking appends a decoded bitmap, a
 * close icon removes one, and updateImageViews redraws all three slots from the list size.
 * Submitting validates the input and starts a single SubmitFeedbackTask. The task shows a progress
 * dialog and writes the bitmaps to cache files on the UI thread, uploads in the background, then
 * reports the outcome through publishProgress: success clears the draft and closes the screen,
 * while failure shows an error dialog whose creation saves the draft. Text, category and address
 * are kept between visits through SharedPrefs.
 */
package com.qihoo.mm.camera.ui.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.ProgressDialog;
import com.qihoo.mm.camera.dialog.TitledMessageDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleEditText;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.ScreenAnalytics;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.config.ConfigStore;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ButtonStyler;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.DeviceIdUtils;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Screen where the user writes and sends feedback; it is its own click listener, so every image
 * slot, close icon and the submit button go through onClick.
 */
@ScreenAnalytics
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = FeedbackActivity.class.getSimpleName();
  /**
   * Category codes sent as query parameter k4; the intent's "feedback_index" is used directly as
   * an index into this array.
   */
  private static final String[] CATEGORIES =
      {"cant_find_photo", "lags", "withanother", "suggestion", "bugs", "clone", "other"};
  /**
   * Index into CATEGORIES taken from the intent; submitFeedback refuses any value outside 0 to 6.
   */
  private int category;
  private LocaleEditText contentEdit;
  private LocaleEditText emailEdit;
  private LocaleTextView submitButton;
  private ProgressDialog progressDialog;
  private ImageView image1;
  private ImageView image2;
  private ImageView image3;
  private ImageView image1Close;
  private ImageView image2Close;
  private ImageView image3Close;
  private FrameLayout imageLayout1;
  private FrameLayout imageLayout2;
  private FrameLayout imageLayout3;
  /**
   * Picked images in slot order; the size, from 0 to 3, decides what updateImageViews draws.
   */
  private List<Bitmap> bitmaps = null;
  /**
   * Cache files written from the bitmaps just before upload, one per bitmap at the same index;
   * sendFeedback uploads these.
   */
  private List<File> imageFiles = null;
  /**
   * Non-null while a submission is running; submitFeedback starts nothing new until
   * onSubmitResult, onCancelled or the back key sets it to null again.
   */
  private SubmitFeedbackTask submitTask;
  private String urlFormat = "http://%s/%s/%s";
  /**
   * Key passed to Utils.DES_decrypt when onCreate reads the backed-up address.
   */
  private final static String AppSecrete = "YOUR_DES_KEY";

  public static boolean isValidEmail(String email) {
    Pattern regex =
        Pattern.compile("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
    return regex.matcher(email).matches();
  }

  /**
   * Resolves name plus ".jpeg" inside the app's external cache directory and creates an empty file
   * when none exists; an existing file is reused, and a failed creation is ignored, so the File is
   * returned either way.
   */
  private File createImageFile(String fileName) {
    File dir = getExternalCacheDir();
    File image = new File(dir, fileName + ".jpeg");
    if (!image.exists() || !image.isFile()) {
      try {
        image.createNewFile();
      } catch (IOException e) {

      }
    }
    return image;
  }

  /**
   * Indexes past the end are ignored. Removing shifts later bitmaps down one slot: with two
   * images, closing slot 1 (index 0) moves the second image into slot 1 and redraws slot 2 as the
   * add button.
   */
  private void removeImage(int index) {
    if (index < this.bitmaps.size()) {
      this.bitmaps.remove(index);
      StatsReporter.report(11004);
      updateImageViews();
    }
  }

  /**
   * Routes taps on the three slots and their close icons to onClick, and starts both image lists
   * empty.
   */
  private void initViews() {
    imageLayout1 = (FrameLayout) findViewById(R.id.image_layout_1);
    imageLayout2 = (FrameLayout) findViewById(R.id.image_layout_2);
    imageLayout3 = (FrameLayout) findViewById(R.id.image_layout_3);
    image1 = (ImageView) findViewById(R.id.feedback_image_1);
    image2 = (ImageView) findViewById(R.id.feedback_image_2);
    image3 = (ImageView) findViewById(R.id.feedback_image_3);
    image1Close = (ImageView) findViewById(R.id.feedback_image_1_close);
    image2Close = (ImageView) findViewById(R.id.feedback_image_2_close);
    image3Close = (ImageView) findViewById(R.id.feedback_image_3_close);
    image1.setOnClickListener(this);
    image2.setOnClickListener(this);
    image3.setOnClickListener(this);
    image1Close.setOnClickListener(this);
    image2Close.setOnClickListener(this);
    image3Close.setOnClickListener(this);
    bitmaps = new ArrayList<>();
    imageFiles = new ArrayList<>();
    adjustWindowInput();
  }

  /**
   * Shows each filled slot with its close icon, followed by one add slot. With one bitmap, slot 1
   * shows it with a close icon, slot 2 shows the add icon without one, and slot 3 is hidden.
   * onClick reads the hidden close icons to decide whether a tap should open the picker. A count
   * above three changes nothing.
   */
  private void updateImageViews() {
    switch (bitmaps.size()) {
      case 0:
        image1.setImageResource(R.drawable.ic_add);
        image1Close.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);

        break;
      case 1:
        imageLayout2.setVisibility(View.VISIBLE);
        imageLayout3.setVisibility(View.GONE);
        image1.setImageBitmap(bitmaps.get(0));
        image2.setImageResource(R.drawable.ic_add);
        image1Close.setVisibility(View.VISIBLE);
        image2Close.setVisibility(View.GONE);
        break;

      case 2:
        imageLayout2.setVisibility(View.VISIBLE);
        imageLayout3.setVisibility(View.VISIBLE);
        image1.setImageBitmap(bitmaps.get(0));
        image2.setImageBitmap(bitmaps.get(1));
        image3.setImageResource(R.drawable.ic_add);
        image1Close.setVisibility(View.VISIBLE);
        image2Close.setVisibility(View.VISIBLE);
        image3Close.setVisibility(View.GONE);
        break;

      case 3:
        imageLayout2.setVisibility(View.VISIBLE);
        imageLayout3.setVisibility(View.VISIBLE);
        image1Close.setVisibility(View.VISIBLE);
        image2Close.setVisibility(View.VISIBLE);
        image3Close.setVisibility(View.VISIBLE);
        image1.setImageBitmap(bitmaps.get(0));
        image2.setImageBitmap(bitmaps.get(1));
        image3.setImageBitmap(bitmaps.get(2));
        break;

      default:
        break;
    }
  }

  /**
   * Checks run in order and stop at the first failure: category range, minimum text length for the
   * tested categories, then the address format, which is checked only when the field is not empty.
   * The text is Base64-encoded here on the UI thread, while the address is passed as typed. A
   * non-null submitTask makes further taps do nothing, so only one upload runs at a time.
   */
  private void submitFeedback() {
    if (category < 0 || category >= CATEGORIES.length) {
      return;
    }

    // Text shorter than two characters shows dialog 1, the short-content message, for this
    // category.
    if ((category == 6 || category == 7) && contentEdit.getText().length() < 2) {
      showDialog(1);
      return;
    }

    if (emailEdit.getText().length() > 0 &&
        !FeedbackActivity.isValidEmail(emailEdit.getText().toString())) {
      showDialog(5);
      return;
    }
    String email = emailEdit.getText().toString();
    String content = Utils.encodeBase64(contentEdit.getText().toString());
    if (submitTask == null) {
      submitTask = new SubmitFeedbackTask(email, content);
      submitTask.execute(0);
    }
  }

  /**
   * Stores the current input so onCreate can restore it. The text is always written, as an empty
   * string when the field is blank. The category is written only when non-negative, and the
   * address only when non-empty, which keeps any address stored earlier.
   */
  private void saveDraft() {
    if (category >= 0) {
      SharedPrefs.putInt(AppContextHolder.getContext(), "SavedCategory", category);
    }
    if (contentEdit.getText().length() > 0) {
      SharedPrefs.putString(AppContextHolder.getContext(), "SaveFeedbackContent", contentEdit.getText().toString());
    } else {
      SharedPrefs.putString(AppContextHolder.getContext(), "SaveFeedbackContent", "");
    }
    if (emailEdit.getText().length() > 0) {
      SharedPrefs.putString(AppContextHolder.getContext(), "SaveFeedbackAddress", emailEdit.getText().toString());
    }
  }

  /**
   * Used after a successful post: empties the text field and the stored text, and stores -1 as the
   * category, a value saveDraft never writes.
   */
  private void clearDraft() {
    contentEdit.setLocalText("");
    SharedPrefs.putString(AppContextHolder.getContext(), "SaveFeedbackContent", "");
    SharedPrefs.putInt(AppContextHolder.getContext(), "SavedCategory", -1);
  }

  /**
   * Unlike saveDraft, this writes an empty string for a blank field, so the next onCreate falls
   * back to the backup address or the first Google account.
   */
  private void saveEmail() {
    if (emailEdit.getText().length() > 0) {
      SharedPrefs.putString(AppContextHolder.getContext(), "SaveFeedbackAddress", emailEdit.getText().toString());
    } else {
      SharedPrefs.putString(AppContextHolder.getContext(), "SaveFeedbackAddress", "");
    }
  }

  /**
   * Builds the dialog once and reuses it. Back cancels the running task and sets submitTask to
   * null so a new submission can start, then dismisses the dialog; search is consumed and does
   * nothing; other keys pass through. Exceptions from show are swallowed.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(
          this, R.string.feedback_title, R.string.feedback_do_posting);
      progressDialog.setCancelable(true);
      progressDialog.setProgress(R.string.feedback_do_posting);
      progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          boolean consumed = false;
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              if (submitTask != null) {
                submitTask.cancel(true);
                submitTask = null;
              }
              Utils.dismissDialog(progressDialog);
              consumed = true;
              break;

            case KeyEvent.KEYCODE_SEARCH:
              consumed = true;
              break;

            default:
              consumed = false;
              break;
          }
          return consumed;
        }
      });
    }
    try {
      if (progressDialog != null) {
        progressDialog.show();
      }
    } catch (Exception e) {

    }
  }

  /**
   * Called from onPreExecute on the UI thread, so it finishes before the background upload reads
   * imageFiles. The bitmap at index i is saved to "image" plus i plus ".jpeg", so every submission
   * reuses the same names, and imageFiles is rebuilt from scratch to match bitmaps.
   */
  private void prepareImageFiles() {
    if (imageFiles == null) {
      imageFiles = new ArrayList<>();
    }

    imageFiles.clear();

    if (bitmaps != null) {
      for (int index = 0; index < bitmaps.size(); index++) {
        File imageFile = createImageFile("image" + String.valueOf(index));
        imageFiles.add(imageFile);
        BitmapUtils.saveToFile(bitmaps.get(index), imageFile, 40);
      }
    }
  }

  /**
   * Keeps the soft keyboard hidden when the screen opens.
   */
  private void adjustWindowInput() {
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    );
  }

  /**
   * Uses the document picker from Lollipop on and a generic content chooser before that, both
   * limited to images. onActivityResult handles only request code 0. If no activity can take the
   * intent, the exception becomes a short "no photo album" toast.
   */
  public void pickImage() {
    try {
      Intent intent = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      } else {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
      }
      intent.setType("image/*");
      startActivityForResult(intent, 0);
    } catch (Exception e) {
      Toast.makeText(
          context, LocaleManager.getInstance().getString(R.string.no_photo_album),
          Toast.LENGTH_SHORT
      ).show();
    }
  }

  @Override
  protected void initTitleBar() {
    super.initTitleBar();

    if (titleBar != null) {
      setTitleText(localeManager.getString(R.string.feedback_title));
    }
  }

  /**
   * Handles only request 0 with returned data and does not check the result code. The picked URI
   * is decoded with 300 and 300 as size arguments, appended as the next slot, counted in stats and
   * drawn.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 0 && data != null) {
      Bitmap bitmap = BitmapUtils.decodeUri(data.getData(), 300, 300);
      bitmaps.add(bitmap);
      StatsReporter.report(11003);
      updateImageViews();
    }
  }

  /**
   * Fast repeated taps are dropped. A slot tap opens the picker only when that slot's close icon
   * is hidden, meaning it shows the add icon, so taps on a filled slot do nothing. Each close icon
   * removes the bitmap at its slot's index.
   */
  @Override
  public void onClick(View v) {
    if (ClickGuard.isFastClick()) {
      return;
    }

    switch (v.getId()) {
      case R.id.feedback_image_1:
        if (image1Close != null && image1Close.getVisibility() != View.VISIBLE) {
          pickImage();
        }
        break;
      case R.id.feedback_image_2:
        if (image2Close != null && image2Close.getVisibility() != View.VISIBLE) {
          pickImage();
        }
        break;
      case R.id.feedback_image_3:
        if (image3Close != null && image3Close.getVisibility() != View.VISIBLE) {
          pickImage();
        }
        break;
      case R.id.feedback_image_1_close:
        removeImage(0);
        break;
      case R.id.feedback_image_2_close:
        removeImage(1);
        break;
      case R.id.feedback_image_3_close:
        removeImage(2);
        break;
      case R.id.custom_button_text:
        submitFeedback();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    needStatusBarTint = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback);
    // Falls back to 0, the first category code, when the extra is missing.
    category = getIntent().getIntExtra("feedback_index", 0);

    submitButton = (LocaleTextView) findViewById(R.id.custom_button_text);
    ButtonStyler.applyColor(
        submitButton, getResources().getColor(R.color.color_14D6BD));
    submitButton.setLocalText(R.string.feedback_btn_submit);
    submitButton.setOnClickListener(this);

    contentEdit = (LocaleEditText) findViewById(R.id.etContent);
    emailEdit = (LocaleEditText) findViewById(R.id.etAddress);
    // Fills in the address in priority order: the last stored address, then the DES-decrypted
    // backup address, then the name of the first Google account on the device.
    String restoredEmail = SharedPrefs.getString(AppContextHolder.getContext(), "SaveFeedbackAddress");
    if (!TextUtils.isEmpty(restoredEmail)) {
      emailEdit.setLocalText(restoredEmail);
    } else {
      String address = Utils.DES_decrypt(SharedPrefs
          .getString(AppContextHolder.getContext(),
              "key_feedback_backup_email"), AppSecrete
      );
      if (!TextUtils.isEmpty(address)) {
        emailEdit.setLocalText(address);
      } else {
        Account account = null;
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0) {
          account = accounts[0];
        }
        if (account != null) {
          String defaultname = account.name;
          if (!TextUtils.isEmpty(defaultname)) {
            emailEdit.setLocalText(defaultname);
          }
        }
      }
    }
    // Restores unsent text that saveDraft stored.
    String resumed = SharedPrefs.getString(AppContextHolder.getContext(), "SaveFeedbackContent");
    if (resumed != null && resumed.length() > 0) {
      contentEdit.setLocalText(resumed);
    }
    initViews();
  }

  /**
   * Maps dialog ids to messages, and unknown ids get a generic error message. Activity.showDialog
   * builds each id's dialog through this method only the first time and reuses it afterwards, so
   * the side effects of ids 4 and 302 run when the dialog is first created. Each dialog is a
   * titled message with a single OK button that dismisses it.
   */
  @Override
  protected Dialog onCreateDialog(int dialogId) {
    Dialog dialog = null;
    int titleId;
    switch (dialogId) {

      case 1:
        titleId = R.string.feedback_error_short_content;
        break;

      case 2:
        titleId = R.string.feedback_error_max_content;
        break;

      case 3:
        titleId = R.string.feedback_error_no_category;
        break;

      case 4:
        titleId = R.string.feedback_error_post;
        // The failure dialog keeps the user's input for the next visit.
        saveDraft();
        break;

      case 5:
        titleId = R.string.feedback_error_email;
        break;

      case 6:
        titleId = R.string.feedback_error_send_now;
        break;
      case 302:
        titleId = R.string.feedback_msg_post_success;
        // A success dialog empties the draft but keeps the address for next time.
        clearDraft();
        saveEmail();
        break;

      default:
        titleId = R.string.feedback_error_common;
        break;
    }
    final Dialog faultMsgDialog =
        dialog = new TitledMessageDialog(this, R.string.feedback_title, titleId);
    ((TitledMessageDialog) dialog).setButtonText(
        new int[] {
            R.string.ok}
    );
    ((TitledMessageDialog) dialog).setButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.dismissDialog(faultMsgDialog);
      }
    });
    return dialog;
  }

  /**
   * Dismisses the progress dialog so it is not left attached to the window of a destroyed
   * activity.
   */
  @Override
  protected void onDestroy() {
    Utils.dismissDialog(progressDialog);
    super.onDestroy();
  }

  /**
   * Runs one submission. onPreExecute prepares the dialog and image files, doInBackground uploads,
   * publishProgress routes the outcome code to handleProgress on the UI thread, and onPostExecute
   * resets submitTask. Code 302 means success and 4 means failure; these are this class's own
   * codes, not HTTP statuses.
   */
  private class SubmitFeedbackTask extends AsyncTask<Integer, Integer, Integer> {
    private String email;
    private String encodedContent;

    /**
     * The email is kept exactly as typed; encodedContent is already Base64.
     */
    public SubmitFeedbackTask(String email, String encodedContent) {
      this.email = email;
      this.encodedContent = encodedContent;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
      return sendFeedback(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
      onSubmitResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      handleProgress(progress);
    }

    /**
     * Fills the URL from the "feedback" config entries, appends the query string, and POSTs a
     * multipart body made of the image files. It publishes and returns 302 only when the server
     * answers HTTP 200; any other status or any exception gives 4.
     */
    protected Integer sendFeedback(Integer... params) {
      Context context = getApplicationContext();
      ConfigStore configStore = new ConfigStore(context);
      urlFormat = String.format(urlFormat,
          configStore.getValue("feedback", "host"),
          configStore.getValue("feedback", "pam1"),
          configStore.getValue("feedback", "pam2")
      );
      int resultCode = 4;
      HttpURLConnection conn = null;
      DataOutputStream ds = null;
      FileInputStream fStream = null;
      try {
        TelephonyManager tm =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = Locale.getDefault();
        // A SIM country such as "us" is uppercased to "US"; without a SIM country, the default
        // locale's country is used.
        String country = tm.getSimCountryIso();
        if (!TextUtils.isEmpty(country)) {
          country = country.toUpperCase(Locale.US);
        } else {
          country = locale.getCountry();
        }
        boolean isPortrait = ScreenUtil.isPortrait(context);
        // Device key sent as k1: an MD5 of the device id, so the raw id is not put in the URL.
        String akey = Utils.getMD5(DeviceIdUtils.getDeviceId(context));
        String userId = "Android";
        String pid = "YOUR_PRODUCT_ID";
        String vname = "1.3.3.3059";
        String remodel = Build.MODEL;
        String resdk = Build.VERSION.RELEASE;
        String ckey = String.valueOf(ChannelInfo.getChannelId(context));
        String encodedEmail = this.email;
        String language = locale.getLanguage();
        String encodedCountry = country;
        String oid = SharedPrefs.getString(context, "g_subcid", "");
        Integer screen = isPortrait ? 1 : 0;
        // Query keys run from k1 to k18 with k10 and k14 to k16 absent. The Base64 forms of model
        // and OS release are trimmed to drop surrounding whitespace such as a trailing line break.
        // Screen is sent as 1 in portrait and 0 otherwise.
        String commitContent = String.format(
            "?k1=%s&k2=%s&k3=%s&k4=%s&k5=%s&k6=%s&k7=%s&k8=%s&k9=%s&k11=%s&k12=%s&k13=%s&k17=%s&k18=%s",
            akey, userId, pid, CATEGORIES[category],
            vname, Utils.encodeBase64(remodel).trim(), Utils.encodeBase64(resdk).trim(), encodedEmail,
            encodedContent.trim(), ckey, language.toUpperCase(Locale.US), encodedCountry,
            oid, screen
        );
        String httpUrl = urlFormat + commitContent;
        URL url = new URL(httpUrl);
        conn = (HttpURLConnection) url.openConnection();
        // Connect timeout 15000 ms; the read timeout set below is twice that, 30000 ms.
        final int CONN_TIMEOUT = 15000;
        conn.setConnectTimeout(CONN_TIMEOUT);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        String mediaType = "image/jpeg";
        final String end = "\r\n";
        final String twoHyphens = "--";
        // Part separator: each part starts with "--" plus this boundary, and the body ends with
        // "--", the boundary, then "--".
        final String boundary = "***********************";
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        conn.setReadTimeout(2 * CONN_TIMEOUT);
        ds = new DataOutputStream(conn.getOutputStream());
        // Reports the number of attached images before the upload starts.
        StatsReporter.report(11002, imageFiles.size());
        for (int index = 0; index < imageFiles.size(); index++) {
          File file = imageFiles.get(index);
          // Each part has a delimiter line, a Content-Disposition naming field "feedback" plus the
          // index with the file's name, Content-Type image/jpeg, a blank line, the raw bytes
          // copied in 1024-byte chunks, and a closing CRLF. With one image, the field is feedback0
          // and the filename is image0.jpeg; with no images, the body holds only the closing
          // delimiter.
          fStream = new FileInputStream(file);
          if (fStream != null) {
            ds.writeBytes(twoHyphens + boundary + end);
            String photoName = "feedback";
            photoName += String.valueOf(index);
            ds.writeBytes(
                "Content-Disposition: form-data; name=\"" + photoName + "\";filename=\""
                    + file.getName() + "\"" + end
            );
            ds.writeBytes("Content-Type: " + mediaType + end);
            ds.writeBytes(end);

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = fStream.read(buffer);
            while (length > 0) {
              ds.write(buffer, 0, length);
              length = fStream.read(buffer);
            }
            // Each stream is closed after its file is copied; the finally block closes only the
            // last stream opened.
            fStream.close();
            ds.writeBytes(end);
          }
        }
        ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

        ds.flush();
        ds.close();

        // Only HTTP 200 counts as success; any other status publishes failure code 4.
        if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
          resultCode = 302;
          publishProgress(resultCode);
        } else {
          publishProgress(4);
        }
      } catch (Exception e) {
        // Network and I/O errors, including a missing image file, become failure code 4.
        publishProgress(4);
      } finally {
        if (fStream != null) {
          try {
            fStream.close();
          } catch (IOException e) {
          }
        }
        if (ds != null) {
          try {
            ds.close();
          } catch (IOException e) {
          }
        }
        if (conn != null) {
          conn.disconnect();
        }
      }

      return resultCode;
    }

    /**
     * Runs after doInBackground. It sets submitTask to null so submitFeedback can start a new
     * task, records the success stat for code 302, and dismisses the progress dialog.
     */
    protected void onSubmitResult(Integer result) {
      super.onPostExecute(result);
      if (submitTask != null) {
        submitTask.cancel(true);
        submitTask = null;
      }

      if (result == 302) {
        StatsReporter.report(11001);
      }

      Utils.dismissDialog(progressDialog);
    }

    /**
     * Reached when the back key cancels the task; resets it the same way onSubmitResult does.
     */
    @Override
    protected void onCancelled() {
      super.onCancelled();
      if (submitTask != null) {
        submitTask.cancel(true);
        submitTask = null;
      }
      Utils.dismissDialog(progressDialog);
    }

    /**
     * The order matters: the dialog appears first, then the image files are written synchronously
     * before doInBackground reads imageFiles.
     */
    @Override
    protected void onPreExecute() {
      showProgressDialog();
      prepareImageFiles();
      super.onPreExecute();
    }

    /**
     * sendFeedback publishes only 302 or 4. For 302 it dismisses the progress dialog, clears the
     * draft, stores the address, shows a success toast and finishes the screen, with no dialog.
     * For 4 it dismisses the progress dialog and then shows dialog 4, the post-error message.
     * Codes 1 and 2 go straight to their dialogs. Exceptions from showDialog are swallowed.
     */
    protected void handleProgress(Integer... progress) {
      super.onProgressUpdate(progress);
      switch (progress[0]) {
        case 1:
        case 2:
          break;
        case 302:
          try {
            Utils.dismissDialog(progressDialog);
          } catch (Exception e) {
          }

          clearDraft();
          saveEmail();

          ToastHelper.getInstance().show(R.string.feedback_msg_post_success,
              R.mipmap.toast_icon_success);
          finish();
          break;
        case 4:
          try {
            Utils.dismissDialog(progressDialog);
          } catch (Exception e) {
          }
          break;
      }
      // Only codes 1, 2 and 4 lead to an error dialog
      if (progress[0] != 1 && progress[0] != 2 && progress[0] != 4) {
        return;
      }
      try {
        showDialog(progress[0]);
      } catch (Exception e) {
      }
    }
  }
}
