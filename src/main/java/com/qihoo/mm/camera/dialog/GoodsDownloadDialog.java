/*
 * Shows a full-screen dialog that cannot be closed with back or an outside tap while a store item
 * downloads. show loads a banner ad. With no VIP, ads enabled and an ad loaded, it enters the
 * downloading state and notifies the listener; otherwise it shows a plain spinner. While
 * downloading, dismiss does not close the dialog. It switches the dialog to a finished look with a
 * close button, and that button then really closes it. The listener is used without a null check,
 * so setListener must be called before show.
 */
package com.qihoo.mm.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.adv.card.BannerAdvHolder;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.ProgressDownloading;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class GoodsDownloadDialog extends Dialog {
	private Context context;
	private LinearLayout loadingLayout;
	private FrameLayout adView;
	private ProgressDownloading progressView;
	private ImageView closeButton;
	private ImageView checkIcon;
	/**
	 * Set by showDialog; a plain show reuses the last value, initially false.
	 */
	private boolean adDisabled;
	private LoadingView loadingView;
	/**
	 * Decides whether dismiss closes the dialog or only switches it to the finished look.
	 */
	private boolean downloading = false;
	private DownloadListener listener;

	public GoodsDownloadDialog(Context context){
		super(context);
		this.context = context;
		// Window features must be requested before content is set; onCreate sets the content
		// later, during the first show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Every start stretches the window to the screen size and applies a light 0.2 dim.
		WindowManager.LayoutParams params= getWindow ().getAttributes();
		params .dimAmount = 0.2f;
		params.height= ScreenUtil.getScreenHeight();
		params.width= ScreenUtil.getScreenWidth();
		getWindow().setAttributes(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
								 int keyCode, KeyEvent event) {
				// Consuming the back key means only the close button or a direct dismiss from
				// outside closes the dialog.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		// Clears the window background so only the layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_goods_download);
		bindViews();
	}

	private void bindViews(){
		loadingView = (LoadingView) findViewById(R.id.no_ad_loading);
		loadingLayout = ((LinearLayout)findViewById(R.id.rl_ad_loading));
		closeButton = (ImageView) (findViewById(R.id.image_close));
		// Hidden until the download finishes or fails.
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Both places that reveal this button also set downloading to false. This dismiss
                // therefore reaches super.dismiss unless showDownloading ran again in between.
                dismiss();
				listener.onDownloading(false);
				listener.onClose();
			}
		});
		progressView = (ProgressDownloading) findViewById(R.id.progress_download);
		adView = (FrameLayout) findViewById(R.id.goods_downlaod_ad_view);
		checkIcon = (ImageView) findViewById(R.id.image_check);
	}

	public void showDownloading(){
		downloading = true;
		// Reports true to the listener, which must already be set.
		listener.onDownloading(downloading);
		loadingView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	public void showDialog(boolean adDisabled){
		this.adDisabled = adDisabled;
		show();
	}

	@Override
	public void show() {
		super.show();
		// bindViews runs in onCreate, which the first super.show triggers, so the ad frame exists
		// only after that call.
		boolean hasAd = new BannerAdvHolder(804, adView).load();
		// All three conditions are needed for the downloading layout; any failure falls back to
		// the spinner.
		if(!VipUtil.isVip()&&!adDisabled&&hasAd){
			showDownloading();
		}else{
			showLoading();
		}
	}

	/**
	 * Bound to the main looper, so the finished-state view changes run on the main thread
	 * whichever thread calls dismiss.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void dismiss(){
		// A dismiss during a download is a transition, not a close; the dialog stays until the
		// close button is tapped.
		if(downloading){
			handler.post(new Runnable() {
				@Override
				public void run() {
					closeButton.setVisibility(View.VISIBLE);
					checkIcon.setVisibility(View.VISIBLE);
					progressView.setText(R.string.store_gotcha);
					progressView.setTextColor(context.getResources().getColor(R.color.white));
					// Reset inside the posted task, so two dismisses before it runs post the
					// update twice.
					downloading = false;
				}
			});
		}else{
			super.dismiss();
		}
	}

	public void updateProgress(float progress){
		// The progress view is null before the first show, so earlier updates are dropped.
		if (progressView != null) {
			progressView.setProgress(progress);
			progressView.playProgressAnimation();
		}
	}

	public void onDownloadFailed(){
		if(downloading){
			closeButton.setVisibility(View.VISIBLE);
			progressView.setText(R.string.store_download_failed);
			downloading = false;
		}else{
			dismiss();
		}
	}

	public void setListener(DownloadListener listener){
		this.listener = listener;
	}

	public interface DownloadListener{
		void onDownloading(boolean downloading);
		void onClose();
	}
}
