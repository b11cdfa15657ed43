/*
 * Overlays a host page with one of four panels: loading, retry, a message with an optional close
 * button, or video failure. Every show method makes the view visible and hides the other panels,
 * so only one panel is up at a time. Loading uses either an SVGA spinner or a CustomProgressBar
 * that fills over ten seconds. Hiding the view or switching to another panel cancels that fill
 * animation. lastShowTime and pendingHide link showLoadingMode to hideLoadingDelayed, so the
 * loader stays up for at least minLoadingInterval milliseconds unless a later show call overrides
 * the queued hide.
 */
package com.melnodex.business.nativeh5.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.common.view.widget.RoundCornerRelativeLayout;
import com.melnodex.zhuiju.R;
import com.svga.svgaplayer.SVGAImageView;

import unnamed.DensityUtils;
import unnamed.ResUtils;
import unnamed.SvgaLoader;

public class CommonLoadingView extends RoundCornerRelativeLayout {
    private FrameLayout contentFrame;

    private RelativeLayout loadingContainer;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private CustomProgressBar progressBar;
    private RelativeLayout svgaContainer;
    private SVGAImageView svgaImage;
    private ObjectAnimator progressAnimator;

    private RelativeLayout failContainer;
    private TextView retryButton;
    private ErrorClickListener errorClickListener;

    private RelativeLayout messageContainer;
    private TextView messageText;
    private TextView closeButton;

    private RelativeLayout videoFailContainer;
    private TextView videoFailButton;
    private VideoFailClickListener videoFailClickListener;

    /**
     * Set by showLoadingMode; hideLoadingDelayed measures the elapsed display time from it.
     */
    private long lastShowTime;
    /**
     * Minimum time in milliseconds the loading panel stays up before a delayed hide takes effect.
     */
    private int minLoadingInterval = 500;
    /**
     * True only while a delayed hide is queued; each show method clears it, so the queued Runnable
     * then does nothing.
     */
    private boolean pendingHide = false;

    public interface ErrorClickListener {
        void onRetryClick();

        void onCloseClick();
    }

    public interface VideoFailClickListener {
        void onFailClick();
    }

    /**
     * Inflation constructor; the panels exist once it returns, so listeners and show methods can
     * be used right away.
     */
    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so the ids below are found among its own children.
        inflate(context, R.layout.cm, this);

        contentFrame = findViewById(R.id.ek);

        loadingContainer = findViewById(R.id.lj);
        failContainer = findViewById(R.id.lh);
        retryButton = findViewById(R.id.a5u);
        messageContainer = findViewById(R.id.lg);
        messageText = findViewById(R.id.a5s);
        closeButton = findViewById(R.id.a5r);

        loadingLayout = findViewById(R.id.i4);
        loadingText = findViewById(R.id.a65);

        videoFailContainer = findViewById(R.id.lz);
        videoFailButton = findViewById(R.id.a5x);

        // Each click handler reads the listener field at click time, so a listener set after
        // construction still gets the events, and a null listener makes the button do nothing.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorClickListener != null) {
                    errorClickListener.onRetryClick();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorClickListener != null) {
                    errorClickListener.onCloseClick();
                }
            }
        });

        videoFailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoFailClickListener != null) {
                    videoFailClickListener.onFailClick();
                }
            }
        });

        progressBar = findViewById(R.id.ig);
        svgaContainer = findViewById(R.id.li);
        svgaImage = findViewById(R.id.svga_image);
    }

    /**
     * Uses the SVGA spinner, since any mode other than 1 takes the spinner branch.
     */
    public void showLoading() {
        showLoadingMode(2);
    }

    /**
     * Mode 1 shows the progress bar and its text and starts the ten-second fill; every other value
     * hides them and plays the spinner instead. Resetting pendingHide and lastShowTime here drops
     * a hide queued before this call, and the minimum display time counts from now.
     */
    public void showLoadingMode(int mode) {
        pendingHide = false;
        lastShowTime = System.currentTimeMillis();
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);

        if (mode == 1) {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            setLoadingNormal(false);
            startProgressAnimation();
        } else {
            setLoadingNormal(true);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }

        failContainer.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
        videoFailContainer.setVisibility(View.GONE);
    }

    /**
     * Hides at once without waiting for minLoadingInterval, and stops the progress animation so it
     * does not keep running while hidden.
     */
    public void hideLoading() {
        cancelProgressAnimation();
        setVisibility(View.GONE);
    }

    /**
     * Color 0 is fully transparent, so the host content shows through these panels.
     */
    public void clearBackground() {
        contentFrame.setBackgroundColor(0);
        messageContainer.setBackgroundColor(0);
        failContainer.setBackgroundColor(0);
    }

    /**
     * Loads the SVGA asset only on first use, when the image has no drawable yet; later calls
     * restart the already loaded animation. Hiding the spinner stops it.
     */
    private void setLoadingNormal(boolean normal) {
        svgaContainer.setVisibility(normal ? View.VISIBLE : View.GONE);
        if (normal) {
            if (svgaImage.getDrawable() == null) {
                SvgaLoader.play(svgaImage, "loading_icon.svga");
            } else {
                svgaImage.startAnimation();
            }
        } else {
            svgaImage.stopAnimation();
        }
    }

    private void startProgressAnimation() {
        // Animates the bar's progress property, which calls CustomProgressBar.setProgress. The
        // eight values split the run into seven equal parts of the animated fraction, so the bar
        // jumps from 8 to 60 in the first part, then creeps up by 10 or 5 per part toward 100.
        progressAnimator = ObjectAnimator.ofFloat(
                progressBar, "progress",
                8f, 60f, 70f, 80f, 85f, 90f, 95f, 100f);
        progressAnimator.setDuration(10000);
        progressAnimator.start();
    }

    /**
     * Does nothing when no animator has been created yet or it has already ended.
     */
    private void cancelProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    /**
     * Delays the hide so the loading panel has been visible for at least minLoadingInterval.
     * Example: with 500 ms and a show 200 ms ago, the delay is 300 ms; a show 700 ms ago gives 0.
     */
    public void hideLoadingDelayed() {
        long elapsed = System.currentTimeMillis() - lastShowTime;
        long delay = elapsed >= minLoadingInterval ? 0 : minLoadingInterval - elapsed;

        pendingHide = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A show call made while waiting resets pendingHide, so the newer panel stays on
                // screen.
                if (pendingHide) {
                    cancelProgressAnimation();
                    setVisibility(View.GONE);
                }
            }
        }, delay);
    }

    /**
     * Like the other panels, this clears pendingHide so a queued delayed hide cannot remove it.
     */
    public void showVideoFailView() {
        pendingHide = false;
        setVisibility(View.VISIBLE);
        cancelProgressAnimation();
        videoFailContainer.setVisibility(View.VISIBLE);
        failContainer.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void showFailView() {
        pendingHide = false;
        setVisibility(View.VISIBLE);
        cancelProgressAnimation();
        failContainer.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        videoFailContainer.setVisibility(View.GONE);
    }

    public void showDefaultMessage() {
        showMessage(ResUtils.getString(R.string.hz));
    }

    /**
     * An empty or null message falls back to the default string. This variant hides the close
     * button and puts a 10 dp margin under the text.
     */
    public void showMessage(String str) {
        pendingHide = false;
        setVisibility(View.VISIBLE);
        cancelProgressAnimation();
        messageContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        messageText.setText(TextUtils.isEmpty(str) ? ResUtils.getString(R.string.hz) : str);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
        params.bottomMargin = DensityUtils.dp2px(10);
        messageText.setLayoutParams(params);

        failContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        videoFailContainer.setVisibility(View.GONE);
    }

    /**
     * Same as showMessage, but it shows the close button, whose click goes to
     * ErrorClickListener.onCloseClick, and puts a 20 dp margin under the text.
     */
    public void showMessageWithButton(String str) {
        pendingHide = false;
        setVisibility(View.VISIBLE);
        cancelProgressAnimation();
        messageContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        messageText.setText(TextUtils.isEmpty(str) ? ResUtils.getString(R.string.hz) : str);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
        params.bottomMargin = DensityUtils.dp2px(20);
        messageText.setLayoutParams(params);

        failContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        videoFailContainer.setVisibility(View.GONE);
    }

    /**
     * True only while the loading panel itself is shown; a visible retry, message or video-failure
     * panel gives false.
     */
    public boolean isLoadingVisible() {
        return getVisibility() == View.VISIBLE && loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The margin is in pixels. The cast requires the loading container's parent in the layout to
     * be a FrameLayout.
     */
    public void setLoadingMarginTop(int margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingContainer.getLayoutParams();
        params.topMargin = margin;
        loadingContainer.setLayoutParams(params);
    }

    public void setLoadingMarginBottom(int margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingContainer.getLayoutParams();
        params.bottomMargin = margin;
        loadingContainer.setLayoutParams(params);
    }

    /**
     * Called from NativeH5BaseView.release during teardown; it only stops the progress animation.
     */
    public void release() {
        cancelProgressAnimation();
    }

    public void setOnErrorClickListener(ErrorClickListener listener) {
        errorClickListener = listener;
    }

    public void setOnVideoFailClickListener(VideoFailClickListener listener) {
        videoFailClickListener = listener;
    }

    /**
     * Takes effect on the next hideLoadingDelayed call; 0 makes every delayed hide run on the next
     * pass of the message loop.
     */
    public void setMinLoadingInterval(int millis) {
        minLoadingInterval = millis;
    }
}
