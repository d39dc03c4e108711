/*
 * Runs a photo-editing panel with nine adjustment tools, each kept as a float seek bar progress
 * and shown as a number on a -6..6 or 0..12 scale. Checking a tool's radio layout sets status, and
 * status decides which field later seek bar moves go into before they are forwarded to the
 * ColorLightListener. saveCurrentValues takes a snapshot of all nine values so revertChanges can
 * restore and re-send them, while reset returns every tool to its default and makes that the new
 * snapshot. hide and show slide the bars out and in with animations built on first use and then
 * reused, and scheduleShow delays show through a handler. initViews runs from onFinishInflate and
 * must complete before any other method touches the views.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.compoundlayout.CompoundLayout;
import com.qihoo.mm.camera.widget.compoundlayout.RadioLayout;
import com.qihoo.mm.camera.widget.compoundlayout.RadioLayoutGroup;
import com.qihoo.mm.camera.widget.editimg.GraduationSeekBar.GravityBegin;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Serves as its own click and checked-change listener: the close, finish and function views send
 * clicks to onClick, and every tool layout sends check changes to onCheckedChanged.
 */
public class ColorLightToolLayout extends FrameLayout implements View.OnClickListener, CompoundLayout.OnCheckedChangeListener {

	/**
	 * Tools set to Center use the -6..6 range and a default progress of 0.5, so their zero sits
	 * mid-bar; tools set to Left use 0..12 with a default of 0. Keep each gravity in step with the
	 * range used in the formatValue calls and the default used in reset and isAdjusted.
	 */
	private static final GravityBegin brightnessGravity = GravityBegin.Center;
	private static final GravityBegin contrastGravity = GravityBegin.Center;
	private static final GravityBegin sharpenGravity = GravityBegin.Left;
	private static final GravityBegin saturationGravity = GravityBegin.Center;
	private static final GravityBegin temperatureGravity = GravityBegin.Center;
	private static final GravityBegin smoothGravity = GravityBegin.Left;
	private static final GravityBegin brightenGravity = GravityBegin.Left;
	private static final GravityBegin liquefactionGravity = GravityBegin.Left;
	private static final GravityBegin darkCornerGravity = GravityBegin.Left;
	
	/**
	 * Locale.US symbols force '.' as the decimal separator, which the Double.parseDouble call in
	 * formatValue needs; under a locale that writes decimals with a comma, the parse would throw
	 * NumberFormatException.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));

	/**
	 * Null means no tool is selected; reset and revertChanges set it, but unchecking a tool leaves
	 * status unchanged.
	 */
	public static enum ColorLightStatus {
		Null, Brightnesss, Contarast, Sharpen, Saturatoin, Temperature, Brighten, Smooth, Liquefaction, DarkCorner
	}

	/**
	 * Tool the shared seek bar is currently editing; onProgressChanged uses it to choose which
	 * value field receives the progress.
	 */
	private ColorLightStatus status;

	/**
	 * Handed to the seek bar through setMaxGraduation each time the matching tool is checked; all
	 * nine hold the same value, 13.
	 */
	private int brightnessMaxGraduation = 13;
	private int contrastMaxGraduation = 13;
	private int sharpenMaxGraduation = 13;
	private int saturationMaxGraduation = 13;
	private int temperatureMaxGraduation = 13;
	private int smoothMaxGraduation = 13;
	private int brightenMaxGraduation = 13;
	private int liquefactionMaxGraduation = 13;
	private int darkCornerMaxGraduation = 13;

	/**
	 * Raw seek bar progress per tool, not the displayed number; formatValue turns it into the
	 * -6..6 or 0..12 figure, while the listener receives these raw values.
	 */
	private float brightnessValue;
	private float contrastValue;
	private float sharpenValue;
	private float saturationValue;
	private float temperatureValue;
	private float brightenValue;
	private float smoothValue;
	private float liquefactionValue;
	private float darkCornerValue;

	/**
	 * Snapshot written by saveCurrentValues and reset; hasUnsavedChanges compares against it and
	 * revertChanges copies it back.
	 */
	private float savedBrightness;
	private float savedContrast;
	private float savedSharpen;
	private float savedSaturation;
	private float savedTemperature;
	private float savedSmooth;
	private float savedBrighten;
	private float savedLiquefaction;
	private float savedDarkCorner;

	/**
	 * Holds valueTextView, which shows the selected tool's mapped number; hideAdjustViews sets it
	 * to GONE.
	 */
	private View typeValueLayout;
	private LocaleTextView valueTextView;
	private View closeView;
	private View finishView;

	/**
	 * Group holding the nine tool layouts; resetControls calls clearCheck on it to end the current
	 * selection.
	 */
	private RadioLayoutGroup selectLayout;
	private ImageButton brightnessButton;
	private ImageButton contrastButton;
	private ImageButton sharpenButton;
	private ImageButton saturationButton;
	private ImageButton temperatureButton;
	private ImageButton brightenButton;
	private ImageButton smoothButton;
	private ImageButton liquefactionButton;
	private ImageButton darkCornerButton;
	
	private TextView brightnessText;
	private TextView contrastText;
	private TextView sharpenText;
	private TextView saturationText;
	private TextView temperatureText;
	private TextView brightenText;
	private TextView smoothText;
	private TextView liquefactionText;
	private TextView darkCornerText;
	private RadioLayout brightnessLayout;
	private RadioLayout contrastLayout;
	private RadioLayout sharpenLayout;
	private RadioLayout saturationLayout;
	private RadioLayout temperatureLayout;
	private RadioLayout brightenLayout;
	private RadioLayout smoothLayout;
	private RadioLayout liquefactionLayout;
	private RadioLayout darkCornerLayout;
	private GraduationSeekBar seekBar;
	private View functionLayout;
	/**
	 * Slides with its own animation in hide and show; hide leaves it INVISIBLE and show makes it
	 * VISIBLE again before animating.
	 */
	private View statusLayout;
	private DownUpView upDownView;

	/**
	 * Built on first use by hide or show and then reused, so the durations and listeners set there
	 * apply for the lifetime of the view.
	 */
	private AnimationSet hideStatusAnimation;
	private AnimationSet hideSelectAnimation;
	private AnimationSet hideFadeAnimation;
	private Animation.AnimationListener hideLayoutListener;
	private Animation.AnimationListener hideStatusListener;

	private AnimationSet showStatusAnimation;
	private AnimationSet showSelectAnimation;
	private AnimationSet showFadeAnimation;
	private Animation.AnimationListener showStatusListener;
	private Animation.AnimationListener showSelectListener;

	/**
	 * Removing the pending runnable before posting makes repeated calls collapse into a single
	 * show, which runs 200 ms after the latest call; cancelScheduledShow drops it.
	 */
	public void scheduleShow() {
		handler.removeCallbacks(showRunnable);
		handler.postDelayed(showRunnable, 200);
	}

	/**
	 * Compares the displayed one-decimal numbers rather than the floats, so moves too small to
	 * change the label count as no change. Example: 0.5 and 0.504 map to 0 and 0.048 on -6..6, and
	 * both display as 0.0.
	 */
	private boolean isBrightnessChanged(float brightness, float brightness2) {
		return !formatValue(brightness, 6, -6).equals(formatValue(brightness2, 6, -6));
	}

	private boolean isContrastChanged(float contrast, float contrast2) {
		return !formatValue(contrast, 6, -6).equals(formatValue(contrast2, 6, -6));
	}

	private boolean isSharpenChanged(float sharpen, float sharpen2) {
		return !formatValue(sharpen, 12, 0).equals(formatValue(sharpen2, 12, 0));
	}

	private boolean isSaturationChanged(float saturation, float saturation2) {
		return !formatValue(saturation, 6, -6).equals(formatValue(saturation2, 6, -6));
	}

	private boolean isTemperatureChanged(float temperature, float temperature2) {
		return !formatValue(temperature, 6, -6).equals(formatValue(temperature2, 6, -6));
	}

	private boolean isBrightenChanged(float brighten, float brighten2) {
		return !formatValue(brighten, 12, 0).equals(formatValue(brighten2, 12, 0));
	}

	private boolean isSmoothChanged(float smooth, float smooth2) {
		return !formatValue(smooth, 12, 0).equals(formatValue(smooth2, 12, 0));
	}

	private boolean isLiquefactionChanged(float liquefaction, float liquefaction2) {
		return !formatValue(liquefaction, 12, 0).equals(formatValue(liquefaction2, 12, 0));
	}

	private boolean isDarkCornerChanged(float darkCorner, float darkCorner2) {
		return !formatValue(darkCorner, 12, 0).equals(formatValue(darkCorner2, 12, 0));
	}

	/**
	 * Compares each value with its reset default (0.5 for the -6..6 tools, 0 for the 0..12 tools),
	 * whereas hasUnsavedChanges compares against the last snapshot.
	 */
	public boolean isAdjusted() {
		return isBrightnessChanged(brightnessValue, 0.5F)
				|| isContrastChanged(contrastValue, 0.5F)
				|| isSharpenChanged(sharpenValue, 0)
				|| isSaturationChanged(saturationValue, 0.5F)
				|| isTemperatureChanged(temperatureValue, 0.5F)
				|| isSmoothChanged(brightenValue, 0)
				|| isBrightenChanged(smoothValue, 0)
				|| isLiquefactionChanged(liquefactionValue, 0)
				|| isDarkCornerChanged(darkCornerValue, 0)
		;
	}

	/**
	 * Field initializers run before the constructor body, so handler and showRunnable already
	 * exist by the time scheduleShow or cancelScheduledShow can be called.
	 */
	private MessageHandlerWrapper handler = new MessageHandlerWrapper();
	private Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};

	/**
	 * Inflation constructor only; the child views cannot be looked up until onFinishInflate, where
	 * initViews finds them.
	 */
	public ColorLightToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews ends by calling reset, which uses seekBar, typeValueLayout and selectLayout,
		// so all the lookups must come before that call.
		initViews();
	}

	private ColorLightListener colorLightListener;

	/**
	 * Null is accepted: every callback site checks for it, and with no listener onClick skips both
	 * the stats report and the callback.
	 */
	public void setOnColorLightListener(ColorLightListener colorLightListener) {
		this.colorLightListener = colorLightListener;
	}

	/**
	 * Call this when an editing session starts so revertChanges has a baseline; otherwise the
	 * baseline is whatever reset or the previous save left.
	 */
	public void saveCurrentValues() {
		savedBrightness = brightnessValue;
		savedContrast = contrastValue;
		savedSharpen = sharpenValue;
		savedSaturation = saturationValue;
		savedTemperature = temperatureValue;
		savedBrighten = brightenValue;
		savedSmooth = smoothValue;
		savedLiquefaction = liquefactionValue;
		savedDarkCorner = darkCornerValue;
	}

	/**
	 * Uses the same displayed-number comparison as the is...Changed helpers, so a value nudged by
	 * less than one shown decimal does not count as an unsaved change.
	 */
	private boolean hasUnsavedChanges() {
		return isBrightnessChanged(brightnessValue, savedBrightness)
				|| isContrastChanged(contrastValue, savedContrast)
				|| isSharpenChanged(sharpenValue, savedSharpen)
				|| isSaturationChanged(saturationValue, savedSaturation)
				|| isTemperatureChanged(temperatureValue, savedTemperature)
				|| isBrightenChanged(brightenValue, savedBrighten)
				|| isSmoothChanged(smoothValue, savedSmooth)
				|| isLiquefactionChanged(liquefactionValue, savedLiquefaction)
				|| isDarkCornerChanged(darkCornerValue, savedDarkCorner)
		;
	}
	
	/**
	 * Builds the comma-separated string sent with the finish stats event, in this order:
	 * brightness, contrast, sharpen, saturation, temperature, liquefaction, dark corner, brighten,
	 * smooth. Every entry is followed by a comma, the last one included. With all defaults each
	 * entry maps to 0.0, so the result is '0.0,' repeated nine times.
	 */
	private String getAllCurrentOperate() {
		String brightPlace = formatValue(brightnessValue, 6, -6);
		String contrastPlace = formatValue(contrastValue, 6, -6);
		String sharpPlace = formatValue(sharpenValue, 12, 0);
		String saturationPlace = formatValue(saturationValue, 6, -6);
		String temperaturePlace = formatValue(temperatureValue, 6, -6);
		String smoothPlace = formatValue(smoothValue, 12, 0);
		String brightenPlace = formatValue(brightenValue, 12, 0);
		String liquefactionPlace = formatValue(liquefactionValue, 12, 0);
		String DarkCornerPlace = formatValue(darkCornerValue, 12, 0);
		StringBuffer sb = new StringBuffer();
		sb.append(brightPlace).append(",");
		sb.append(contrastPlace).append(",");
		sb.append(sharpPlace).append(",");
		sb.append(saturationPlace).append(",");
		sb.append(temperaturePlace).append(",");
		sb.append(liquefactionPlace).append(",");
		sb.append(DarkCornerPlace).append(",");
		sb.append(brightenPlace).append(",");
		sb.append(smoothPlace).append(",");
		return sb.toString();
	}

	/**
	 * Clears the selected tool and restores the snapshot only when a displayed value differs from
	 * it, then hides the slider and unchecks the group. The listener hears the nine restored
	 * values only in that case; if nothing changed, no callback is made.
	 */
	public void revertChanges() {
		this.status = ColorLightStatus.Null;
		if (hasUnsavedChanges()) {
			brightnessValue = savedBrightness;
			contrastValue = savedContrast;
			sharpenValue = savedSharpen;
			saturationValue = savedSaturation;
			temperatureValue = savedTemperature;
			brightenValue = savedBrighten;
			smoothValue = savedSmooth;
			darkCornerValue = savedDarkCorner;
			liquefactionValue = savedLiquefaction;
			notifyListener();
		}
		resetControls();
	}

	/**
	 * Sends every tool's current raw value, one callback per tool in a fixed order, so a receiver
	 * can rebuild the full adjustment state; the same shared seek bar is passed for every tool.
	 */
	public void notifyListener() {
		if (colorLightListener != null) {
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Brightnesss, brightnessValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Contarast, contrastValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Sharpen, sharpenValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Temperature, temperatureValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Saturatoin, saturationValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Brighten, brightenValue);
			colorLightListener.onValueChanged(seekBar, ColorLightStatus.Smooth,
					smoothValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.Liquefaction, liquefactionValue);
			colorLightListener.onValueChanged(seekBar,
					ColorLightStatus.DarkCorner, darkCornerValue);
		}
	}

	/**
	 * Restores the defaults (0.5 for the -6..6 tools, which displays as 0.0, and 0 for the 0..12
	 * tools) and copies them into the snapshot, so both hasUnsavedChanges and isAdjusted report
	 * false right afterwards. No listener is notified.
	 */
	public void reset() {
		status = ColorLightStatus.Null;

		brightnessValue = 0.5F;
		contrastValue = 0.5F;
		sharpenValue = 0;
		saturationValue = 0.5F;
		temperatureValue = 0.5F;
		brightenValue = 0;
		smoothValue = 0;
		liquefactionValue = 0;
		darkCornerValue = 0;

		savedBrightness = brightnessValue;
		savedContrast = contrastValue;
		savedSharpen = sharpenValue;
		savedSaturation = saturationValue;
		savedTemperature = temperatureValue;
		savedBrighten = brightenValue;
		savedSmooth = smoothValue;
		savedLiquefaction = liquefactionValue;
		savedDarkCorner = darkCornerValue;
		status = ColorLightStatus.Null;
		resetControls();
	}

	/**
	 * Hides the slider and value label and then clears the radio check, leaving no tool
	 * highlighted.
	 */
	private void resetControls() {
		hideAdjustViews();
		selectLayout.clearCheck();
	}

	private void initViews() {

		upDownView = (DownUpView) findViewById(R.id.up_down_view);
		// Up and down gestures are only passed on to the listener; nothing in this view changes.
		upDownView.setOnUpDownListener(new DownUpView.UpDownListener() {

			@Override
			public void onUp() {
				if (colorLightListener != null) {
					colorLightListener.onUp();
				}
			}

			@Override
			public void onDown() {
				if (colorLightListener != null) {
					colorLightListener.onDown();
				}
			}
		});
		functionLayout = findViewById(R.id.function_layout);
		selectLayout = (RadioLayoutGroup) findViewById(R.id.select_layout);
		statusLayout = findViewById(R.id.status_layout);
		typeValueLayout = findViewById(R.id.type_value_layout);
		valueTextView = (LocaleTextView) findViewById(R.id.value_textview);
		closeView = findViewById(R.id.color_light_close);
		// Close and finish clicks both arrive in onClick, which tells them apart by view id.
		closeView.setOnClickListener(this);
		finishView = findViewById(R.id.color_light_finish);
		finishView.setOnClickListener(this);
		brightnessLayout = (RadioLayout) findViewById(R.id.edit_brightness_layout);
		brightnessLayout.setOnCheckedChangeListener(this);
		contrastLayout = (RadioLayout) findViewById(R.id.edit_contrast_layout);
		contrastLayout.setOnCheckedChangeListener(this);
		sharpenLayout = (RadioLayout) findViewById(R.id.edit_sharpen_layout);
		sharpenLayout.setOnCheckedChangeListener(this);
		saturationLayout = (RadioLayout) findViewById(R.id.edit_saturation_layout);
		saturationLayout.setOnCheckedChangeListener(this);
		temperatureLayout = (RadioLayout) findViewById(R.id.edit_temperature_layout);
		temperatureLayout.setOnCheckedChangeListener(this);
		brightenLayout = (RadioLayout) findViewById(R.id.edit_brighten_layout);
		brightenLayout.setOnCheckedChangeListener(this);
		smoothLayout = (RadioLayout) findViewById(R.id.edit_smooth_layout);
		smoothLayout.setOnCheckedChangeListener(this);
		liquefactionLayout = (RadioLayout) findViewById(R.id.edit_liquefaction_layout);
		liquefactionLayout.setOnCheckedChangeListener(this);
		darkCornerLayout = (RadioLayout) findViewById(R.id.edit_dark_corner_layout);
		darkCornerLayout.setOnCheckedChangeListener(this);
		brightnessButton = (ImageButton) findViewById(R.id.edit_brightness);
		contrastButton = (ImageButton) findViewById(R.id.edit_contrast);
		sharpenButton = (ImageButton) findViewById(R.id.edit_sharpen);
		saturationButton = (ImageButton) findViewById(R.id.edit_saturation);
		brightenButton = (ImageButton) findViewById(R.id.edit_brighten);
		smoothButton = (ImageButton) findViewById(R.id.edit_smooth);
		temperatureButton = (ImageButton) findViewById(R.id.edit_temperature);
		liquefactionButton = (ImageButton) findViewById(R.id.edit_liquefaction);
		darkCornerButton = (ImageButton) findViewById(R.id.edit_dark_corner);
		
		brightnessText = (TextView) findViewById(R.id.edit_brightness_tv);
		contrastText = (TextView) findViewById(R.id.edit_contrast_tv);
		sharpenText = (TextView) findViewById(R.id.edit_sharpen_tv);
		saturationText = (TextView) findViewById(R.id.edit_saturation_tv);
		temperatureText = (TextView) findViewById(R.id.edit_temperature_tv);
		brightenText = (TextView) findViewById(R.id.edit_brighten_tv);
		smoothText = (TextView) findViewById(R.id.edit_smooth_tv);
		liquefactionText = (TextView) findViewById(R.id.edit_liquefaction_tv);
		darkCornerText = (TextView) findViewById(R.id.edit_dark_corner_tv);
		
		// functionLayout has no case in onClick, so its clicks do nothing here; registering a
		// click listener makes the view clickable, so it takes taps that would otherwise reach the
		// views behind it.
		functionLayout.setOnClickListener(this);
		seekBar = (GraduationSeekBar) findViewById(R.id.seekbar);
		seekBar.setOnGradutionSeekBarChangeListener(new GraduationSeekBar.OnGraduationChangeListener() {

			@Override
			public void onStartTracking(GraduationSeekBar seekBar) {
				if (colorLightListener != null) {
				}
			}

			@Override
			public void onStopTracking(GraduationSeekBar seekBar, float progress) {
				if (colorLightListener != null) {
				}
			}

			// Stores the progress in the field chosen by status and shows the mapped number; when
			// status is Null no field changes, yet the listener is still called with Null and the
			// raw progress.
			@Override
			public void onProgressChanged(GraduationSeekBar seekBar, float progress) {
				if (status == ColorLightStatus.Brightnesss) {
					brightnessValue = progress;
					valueTextView.setText(formatValue(brightnessValue, 6, -6));
				} else if (status == ColorLightStatus.Contarast) {
					contrastValue = progress;
					valueTextView.setText(formatValue(contrastValue, 6, -6));
				} else if (status == ColorLightStatus.Sharpen) {
					sharpenValue = progress;
					valueTextView.setText(formatValue(sharpenValue, 12, 0));
				} else if (status == ColorLightStatus.Saturatoin) {
					saturationValue = progress;
					valueTextView.setText(formatValue(saturationValue, 6, -6));
				} else if (status == ColorLightStatus.Temperature) {
					temperatureValue = progress;
					valueTextView.setText(formatValue(temperatureValue, 6, -6));
				} else if (status == ColorLightStatus.Brighten) {
					brightenValue = progress;
					valueTextView.setText(formatValue(brightenValue, 12, 0));
				} else if (status == ColorLightStatus.Smooth) {
					smoothValue = progress;
					valueTextView.setText(formatValue(smoothValue, 12, 0));
				} else if (status == ColorLightStatus.Liquefaction) {
					liquefactionValue = progress;
					valueTextView.setText(formatValue(liquefactionValue, 12, 0));
				} else if (status == ColorLightStatus.DarkCorner) {
					darkCornerValue = progress;
					valueTextView.setText(formatValue(darkCornerValue, 12, 0));
				}
				// The listener receives the raw progress, not the -6..6 or 0..12 figure shown in
				// valueTextView.
				if (colorLightListener != null) {
					colorLightListener.onValueChanged(seekBar, status, progress);
				}
			}
		});
		reset();
	}

	/**
	 * Slides statusLayout down by its own height in 200 ms and then makes it INVISIBLE, and slides
	 * selectLayout down in 300 ms, after which the whole panel becomes GONE. The slider and value
	 * label fade out only when they are visible at the time of the call.
	 */
	public void hide() {

		if (hideLayoutListener == null) {
			hideLayoutListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Attached to the longer 300 ms select slide, so the panel disappears only
					// after both slides have finished.
					ColorLightToolLayout.this.setVisibility(View.GONE);
				}
			};
		}

		if (hideStatusListener == null) {
			hideStatusListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ColorLightToolLayout.this.statusLayout
							.setVisibility(View.INVISIBLE);
				}
			};
		}

		if (hideStatusAnimation == null) {
			hideStatusAnimation = new AnimationSet(true);
			// RELATIVE_TO_SELF with a Y end of 1 moves the view down by its own full height, which
			// carries it below its resting position.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			hideStatusAnimation.setDuration(200);
			hideStatusAnimation.addAnimation(translateAnimation);
			hideStatusAnimation.setAnimationListener(hideStatusListener);
		}

		if (hideSelectAnimation == null) {
			hideSelectAnimation = new AnimationSet(true);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			hideSelectAnimation.setDuration(300);
			hideSelectAnimation.setAnimationListener(hideLayoutListener);
			hideSelectAnimation.addAnimation(translateAnimation);
		}

		if (hideFadeAnimation == null) {
			hideFadeAnimation = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.00f);
			hideFadeAnimation.setDuration(300);
			hideFadeAnimation.addAnimation(alphaAnimation);
		}

		// These two stay VISIBLE only while a tool is checked, so the fade runs only when the
		// adjust controls are actually on screen.
		if (typeValueLayout.getVisibility() == View.VISIBLE) {
			typeValueLayout.startAnimation(hideFadeAnimation);
		}

		if (seekBar.getVisibility() == View.VISIBLE) {
			seekBar.startAnimation(hideFadeAnimation);
		}

		statusLayout.startAnimation(hideStatusAnimation);
		selectLayout.startAnimation(hideSelectAnimation);
	}

	/**
	 * Makes statusLayout and the panel visible before starting the animations, since hide leaves
	 * them INVISIBLE and GONE and they would not be drawn otherwise. The select bar rises over 200
	 * ms and the status bar over 300 ms, the reverse of the timing in hide.
	 */
	public void show() {

		if (showStatusListener == null) {
			showStatusListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			};
		}

		if (showSelectListener == null) {
			showSelectListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			};
		}

		if (showSelectAnimation == null) {
			showSelectAnimation = new AnimationSet(true);
			// Starts one full own-height below the resting position and ends at the resting
			// position, mirroring the slide-down in hide.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			showSelectAnimation.setDuration(200);
			showSelectAnimation.addAnimation(translateAnimation);
			showSelectAnimation.setAnimationListener(showSelectListener);
		}

		if (showStatusAnimation == null) {
			showStatusAnimation = new AnimationSet(true);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			showStatusAnimation.setDuration(300);
			showStatusAnimation.addAnimation(translateAnimation);
			showStatusAnimation.setAnimationListener(showStatusListener);
		}

		if (showFadeAnimation == null) {
			showFadeAnimation = new AnimationSet(true);
			// Fades from 0.4 rather than 0, so the slider and label are partly visible from the
			// first frame.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.4F, 1.0F);
			showFadeAnimation.setDuration(300);
			showFadeAnimation.addAnimation(alphaAnimation);
		}

		statusLayout.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);

		// hide does not change these views' visibility, so a tool that was checked before hiding
		// gets its slider and label faded back in here.
		if (typeValueLayout.getVisibility() == View.VISIBLE) {
			typeValueLayout.startAnimation(showFadeAnimation);
		}

		if (seekBar.getVisibility() == View.VISIBLE) {
			seekBar.startAnimation(showFadeAnimation);
		}

		selectLayout.startAnimation(showSelectAnimation);

		statusLayout.startAnimation(showStatusAnimation);
	}

	/**
	 * The seek bar keeps its space in the layout, while typeValueLayout gives its space up.
	 */
	private void hideAdjustViews() {
		seekBar.setVisibility(View.INVISIBLE);
		typeValueLayout.setVisibility(View.GONE);
	}

	private void showAdjustViews() {
		seekBar.setVisibility(View.VISIBLE);
		typeValueLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.color_light_close:
			if (colorLightListener != null) {
				// The stats event is sent only when a listener is set, together with the close
				// callback.
				StatsReporter.report(21034);
				colorLightListener.onClose();
			}
			break;
		case R.id.color_light_finish:
			if (colorLightListener != null) {
				// Sends the summary string from getAllCurrentOperate with the finish event, then
				// hands control to the listener.
				StatsReporter.report(21033, getAllCurrentOperate(), "");
				colorLightListener.onFinish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On check, the tool gets its highlight colour and icon, becomes status, and the shared seek
	 * bar is set to that tool's gravity, maximum graduation and stored progress. On uncheck only
	 * the colour and icon revert. Each checked case sends its own stats event, except contrast.
	 */
	@Override
	public void onCheckedChanged(CompoundLayout compoundLayout, boolean checked) {
		String formatValueString = null;
		switch (compoundLayout.getId()) {
		case R.id.edit_brighten_layout:
			if (checked) {
				formatValueString = formatValue(brightenValue, 12, 0);
				showAdjustViews();
				brightenText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				// status is set before setCurrentProgress, so if moving the bar triggers
				// onProgressChanged, the value lands in the newly selected tool's field rather
				// than in the previous tool's.
				status = ColorLightStatus.Brighten;
				seekBar.setGravityaBegin(brightenGravity);
				seekBar.setMaxGraduation(brightenMaxGraduation);
				seekBar.setCurrentProgress(brightenValue);
				valueTextView.setText(formatValueString);
				brightenButton.setImageResource(R.drawable.ic_brighten_green);
				StatsReporter.report(21046);
				refreshSelection();
			} else {
				brightenText.setTextColor(getResources().getColor(R.color.white));
				brightenButton.setImageResource(R.drawable.ic_brighten);
			}
			break;
		case R.id.edit_brightness_layout:
			if (checked) {
				formatValueString = formatValue(brightnessValue, 6, -6);
				showAdjustViews();
				brightnessButton.setImageResource(R.drawable.ic_edit_brightness_green);
				brightnessText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				status = ColorLightStatus.Brightnesss;
				seekBar.setGravityaBegin(brightnessGravity);
				seekBar.setMaxGraduation(brightnessMaxGraduation);
				seekBar.setCurrentProgress(brightnessValue);
				valueTextView.setText(formatValueString);
				StatsReporter.report(21025);
				refreshSelection();
			} else {
				brightnessText.setTextColor(getResources().getColor(R.color.white));
				brightnessButton.setImageResource(R.drawable.ic_edit_brightness_white);
			}
			break;
		case R.id.edit_contrast_layout:
			if (checked) {
				formatValueString = formatValue(contrastValue, 6, -6);
				showAdjustViews();
				contrastText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				contrastButton.setImageResource(R.drawable.ic_edit_contrast_ratio_green);
				status = ColorLightStatus.Contarast;
				seekBar.setGravityaBegin(contrastGravity);
				seekBar.setMaxGraduation(contrastMaxGraduation);
				seekBar.setCurrentProgress(contrastValue);
				valueTextView.setText(formatValueString);
				refreshSelection();
			} else {
				contrastText.setTextColor(getResources().getColor(R.color.white));
				contrastButton.setImageResource(R.drawable.ic_edit_contrast_ratio_white);
				refreshSelection();
			}
			break;
		case R.id.edit_dark_corner_layout:
			if (checked) {
				formatValueString = formatValue(darkCornerValue, 12, 0);
				showAdjustViews();
				darkCornerText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				status = ColorLightStatus.DarkCorner;
				seekBar.setGravityaBegin(darkCornerGravity);
				seekBar.setMaxGraduation(darkCornerMaxGraduation);
				seekBar.setCurrentProgress(darkCornerValue);
				valueTextView.setText(formatValueString);
				darkCornerButton.setImageResource(R.drawable.ic_edit_dark_corner_green);
				StatsReporter.report(21032);
				refreshSelection();
			} else {
				darkCornerText.setTextColor(getResources().getColor(R.color.white));
				darkCornerButton.setImageResource(R.drawable.ic_edit_dark_corner_white);
			}
			break;
		case R.id.edit_liquefaction_layout:
			if (checked) {
				formatValueString = formatValue(liquefactionValue, 12, 0);
				showAdjustViews();
				liquefactionText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				status = ColorLightStatus.Liquefaction;
				seekBar.setGravityaBegin(liquefactionGravity);
				seekBar.setMaxGraduation(liquefactionMaxGraduation);
				seekBar.setCurrentProgress(liquefactionValue);
				valueTextView.setText(formatValueString);
				liquefactionButton.setImageResource(R.drawable.ic_edit_liquefaction_green);
				StatsReporter.report(21031);
				refreshSelection();
			} else {
				liquefactionText.setTextColor(getResources().getColor(R.color.white));
				liquefactionButton.setImageResource(R.drawable.ic_edit_liquefaction_white);
			}
			break;
		case R.id.edit_saturation_layout:
			if (checked) {
				formatValueString = formatValue(saturationValue, 6, -6);
				showAdjustViews();
				saturationText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				status = ColorLightStatus.Saturatoin;
				seekBar.setGravityaBegin(saturationGravity);
				seekBar.setMaxGraduation(saturationMaxGraduation);
				seekBar.setCurrentProgress(saturationValue);
				valueTextView.setText(formatValueString);
				saturationButton.setImageResource(R.drawable.ic_edit_saturation_green);
				StatsReporter.report(21028);
				refreshSelection();
			} else {
				saturationText.setTextColor(getResources().getColor(R.color.white));
				saturationButton.setImageResource(R.drawable.ic_edit_saturation_white);
			}
			break;
		case R.id.edit_sharpen_layout:
			if (checked) {
				formatValueString = formatValue(sharpenValue, 12, 0);
				showAdjustViews();
				sharpenText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				sharpenButton.setImageResource(R.drawable.ic_edit_sharpen_green);
				status = ColorLightStatus.Sharpen;
				seekBar.setGravityaBegin(sharpenGravity);
				seekBar.setMaxGraduation(sharpenMaxGraduation);
				seekBar.setCurrentProgress(sharpenValue);
				valueTextView.setText(formatValueString);
				StatsReporter.report(21027);
				refreshSelection();
			} else {
				sharpenText.setTextColor(getResources().getColor(R.color.white));
				sharpenButton.setImageResource(R.drawable.ic_edit_sharpen_white);
			}
			break;
		case R.id.edit_smooth_layout:
			if (checked) {
				formatValueString = formatValue(smoothValue, 12, 0);
				showAdjustViews();
				smoothText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				status = ColorLightStatus.Smooth;
				seekBar.setGravityaBegin(smoothGravity);
				seekBar.setMaxGraduation(smoothMaxGraduation);
				seekBar.setCurrentProgress(smoothValue);
				valueTextView.setText(formatValueString);
				smoothButton.setImageResource(R.drawable.ic_smooth_green);
				StatsReporter.report(21052);
				refreshSelection();
			} else {
				smoothText.setTextColor(getResources().getColor(R.color.white));
				smoothButton.setImageResource(R.drawable.ic_smooth);
			}
			break;
		case R.id.edit_temperature_layout:
			if (checked) {
				formatValueString = formatValue(temperatureValue, 6, -6);
				showAdjustViews();
				temperatureText.setTextColor(getResources().getColor(R.color.color_14D6BD));
				status = ColorLightStatus.Temperature;
				seekBar.setGravityaBegin(temperatureGravity);
				seekBar.setMaxGraduation(temperatureMaxGraduation);
				seekBar.setCurrentProgress(temperatureValue);
				valueTextView.setText(formatValueString);
				temperatureButton.setImageResource(R.drawable.ic_edit_temperature_green);
				StatsReporter.report(21029);
				refreshSelection();
			} else {
				temperatureText.setTextColor(getResources().getColor(R.color.white));
				temperatureButton.setImageResource(R.drawable.ic_edit_temperature_white);
			}
			break;
		default:
			break;
		}

	}

	private void refreshSelection() {
	}

	// Maps a 0..1 progress onto [min, max], rounded to one decimal place.
	private String formatValue(float progress, int max, int min) {
		// Worked example: progress 0.75 on -6..6 gives 12*0.75-6 = 3, which formats as '3' and is
		// returned as '3.0'. Parsing back to a double and calling String.valueOf normalises the
		// pattern's output, so 0.3, which formats as '.3', comes back as '0.3'.
		return String.valueOf(Double.parseDouble(decimalFormat.format((max - min) * progress + min)));
	}

	/**
	 * onValueChanged carries a raw progress together with its tool; onUp and onDown come from the
	 * DownUpView, and onClose and onFinish come from the close and finish views.
	 */
	public static interface ColorLightListener {
		void onValueChanged(GraduationSeekBar seekBar, ColorLightStatus status, float value);
		void onUp();
		void onDown();
		void onClose();
		void onFinish();
	}

	/**
	 * Drops any show queued by scheduleShow that has not run yet; a show already under way is
	 * unaffected.
	 */
	public void cancelScheduledShow() {
		if (handler != null) {
			handler.removeCallbacks(showRunnable);
		}
	}

}
