/*
 * Shows a web page in an activity, loading either an HTML string or a URL taken from the intent
 * into an H5WebView built in code. onCreate runs a fixed order: parse URL flags, set the layout,
 * read the extras, find views, set up the title bar from substring flags such as "isfullscreen=1"
 * in the URL, attach the clients, and then load if shouldLoadOnCreate allows it. Subclasses supply
 * listeners and the JS bridge through the create hooks, which return null here, so each listener
 * call checks for null first. The activity observes EventBus for AccountEvent and passes logins on
 * to the page, and it stops observing in onDestroy.
 */
package com.melnodex.business.nativeh5.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.melnodex.business.app.base.BaseActivity;
import com.melnodex.business.nativeh5.view.widget.CommonLoadingView;
import com.melnodex.business.nativeh5.view.widget.FileChooserChromeClient;
import com.melnodex.business.nativeh5.view.widget.H5WebView;
import com.melnodex.business.nativeh5.view.widget.NativeWebViewClient;
import com.melnodex.common.view.widget.TitleBar;
import com.melnodex.zhuiju.R;

import java.util.Observable;
import java.util.Observer;

import unnamed.ActivityTracker;
import unnamed.EventBus;
import unnamed.H5ChromeListener;
import unnamed.H5PageListener;
import unnamed.AccountEvent;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.WebViewCallback;
import unnamed.WindowUtils;

public class CommonH5Activity
  extends BaseActivity
  implements Observer
{
  protected String from;
  protected CommonLoadingView loadingView;
  protected boolean hideLeftButton;
  /**
   * In dialog style the loading spinner is never shown, fullscreen backgrounds become transparent
   * and finish plays no transition.
   */
  private boolean dialogStyle;
  private boolean emptyStyle;
  private boolean forbidSlide;
  /**
   * When true, reaching 100% progress does not hide the loading view, so it must be hidden through
   * hideLoading, for example by account event 9.
   */
  private boolean h5LoadFinish;
  private boolean hasOnBackFlag;
  private boolean hideTitle;
  private FrameLayout hiddenLayout;
  private String html;
  private final String onBackFlag = "onbackForH5=1";
  private H5ChromeListener chromeListener;
  private FileChooserChromeClient chromeClient;
  private LinearLayout container;
  private FrameLayout contentLayout;
  private H5PageListener pageListener;
  private boolean showShareBtn;
  private String title;
  protected TitleBar titleBar;
  protected String url;
  protected H5WebView webView;
  private NativeWebViewClient webClient;
  
  /**
   * Needs initViews and readIntentExtras to have run first, because it reads titleBar,
   * contentLayout, webView, loadingView, url, title and showShareBtn.
   */
  protected void initTitleBar()
  {
    if (getIntent().getBooleanExtra("title_bar_back", false)) {
      titleBar.setBackBtnVisible(false);
    }
    if (!TextUtils.isEmpty(title)) {
      titleBar.setTitleText(title);
    }
    titleBar.setLeftBtnOnClickListener(new TitleBar.OnLeftBtnClickListener()
    {
      public void onClick()
      {
        // The keyboard is dismissed before navigating so it does not stay open over the previous
        // page or the screen beneath.
        if (ScreenUtils.isSoftInputShowing(CommonH5Activity.this)) {
          ScreenUtils.hideSoftInput(CommonH5Activity.this);
        }
        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          finish();
        }
      }
    });
    String titleBarColor = getIntent().getStringExtra("title_bar_bg");
    if (!TextUtils.isEmpty(titleBarColor)) {
      // Color.parseColor throws IllegalArgumentException on an unknown format; "#FF0000" would
      // give opaque red.
      titleBar.setBackgroundColor(Color.parseColor(titleBarColor));
    }
    if (showShareBtn)
    {
      prepareShareButton();
      onShareButtonReady();
    }
    // With no URL, such as an HTML-only page, the default status bar padding is still applied.
    if (url != null)
    {
      if (url.contains("KeyBoardAdjust=1")) {
        WindowUtils.setKeyboardAdjust(this, false);
      }
      if (url.contains("isfullscreen=1"))
      {
        // In fullscreen the top padding is set outright, while the default branch adds to the
        // existing padding.
        titleBar.setVisibility(View.GONE);
        // With isstatusbar=1 the content starts at the very top edge, beneath the status bar.
        if (url.contains("isstatusbar=1"))
        {
          contentLayout.setPadding(0, 0, 0, 0);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
          contentLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        else
        {
          contentLayout.setPadding(0, 0, 0, 0);
        }
        // Dialog style changes backgrounds only in this fullscreen branch.
        if (dialogStyle)
        {
          contentLayout.setBackgroundColor(0);
          container.setBackgroundColor(0);
          webView.setBackgroundColor(0);
          loadingView.clearBackground();
        }
      }
      else if (url.contains("touming=1"))
      {
        titleBar.setCustomStatusBarColor(R.color.h1);
        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.h1));
        // INVISIBLE keeps the space of these views in the layout.
        titleBar.setRightImgBtnVisibility(View.INVISIBLE);
        titleBar.setTitleVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          contentLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        } else {
          contentLayout.setPadding(0, 0, 0, 0);
        }
      }
      else
      {
        if (url.contains("isHideLeft=1"))
        {
          // Setting the field as well keeps updateBackButton from showing the button again on
          // later page events.
          hideLeftButton = true;
          titleBar.setLeftBtnVisible(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
          // This adds to the current padding; with a top padding of 10 and a status bar of 24 the
          // result is 34.
          contentLayout.setPadding(0, contentLayout.getPaddingTop() + ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
      }
      // This check runs whatever branch was taken above.
      if (url.contains("isHideTitleBottomLine=1")) {
        titleBar.setBottomLineVisible(false);
      }
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      contentLayout.setPadding(0, contentLayout.getPaddingTop() + ScreenUtils.getStatusBarHeight(this), 0, 0);
    }
  }
  
  private void initViews()
  {
    container = findViewById(R.id.a8i);
    loadingView = findViewById(R.id.a80);
    titleBar = findViewById(R.id.p3);
    contentLayout = findViewById(R.id.e5);
    hiddenLayout = findViewById(R.id.ek);
    // The web view is created in code and only attached to the container in initWebView.
    webView = new H5WebView(this);
    // Empty style shrinks hiddenLayout to 1 by 1 pixel instead of removing it.
    if (emptyStyle)
    {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)hiddenLayout.getLayoutParams();
      layoutParams.height = 1;
      layoutParams.width = 1;
      hiddenLayout.setLayoutParams(layoutParams);
    }
  }
  
  private void initWebView()
  {
    // Each hook is called once here and its result kept; null means no forwarding.
    pageListener = createPageListener();
    chromeListener = createChromeListener();
    chromeClient = new H5ChromeClient(this);
    webClient = new H5WebViewClient(this, webView, createJsBridge());
    webView.setWebViewClient(webClient);
    webView.setWebChromeClient(chromeClient);
    container.addView(webView);
    loadingView.setOnErrorClickListener(new CommonLoadingView.ErrorClickListener()
    {
      public void onRetryClick()
      {
        CommonH5Activity.this.retryLoad();
      }
      
      public void onCloseClick() {}
    });
    // Registered here and removed in onDestroy so update() receives account events only while the
    // activity exists.
    EventBus.getInstance().addObserver(this);
  }
  
  private void loadPage()
  {
    // Without a network the fail view is shown; its retry button calls loadPage again through
    // retryLoad.
    if (NetworkUtils.isNetworkAvailable(this))
    {
      showLoadingView();
      // When both html and url are given, the HTML string wins.
      if (!TextUtils.isEmpty(html)) {
        webView.loadDataWithBaseURL("af", html, "text/html", "utf-8", "");
      } else {
        webView.loadUrl(url);
      }
    }
    else
    {
      loadingView.showFailView();
    }
  }
  
  /**
   * Runs before readIntentExtras, so it reads the "url" extra directly because the url field is
   * not set yet.
   */
  private void parseUrlFlags()
  {
    String pageUrl = getIntent().getStringExtra("url");
    if (!TextUtils.isEmpty(pageUrl))
    {
      forbidSlide = pageUrl.contains("forbidSlide=1");
      dialogStyle = pageUrl.contains("isDialogStyle=1");
      emptyStyle = pageUrl.contains("isEmptyStyle=1");
    }
  }
  
  private void prepareShareButton() {}
  
  private void readIntentExtras()
  {
    Intent intent = getIntent();
    url = intent.getStringExtra("url");
    from = intent.getStringExtra("from");
    html = intent.getStringExtra("html");
    title = intent.getStringExtra("title");
    hideTitle = intent.getBooleanExtra("hideTitle", false);
    showShareBtn = intent.getBooleanExtra("showShareBtn", false);
    hideLeftButton = intent.getBooleanExtra("hide_title_left", false);
    // Both flag checks depend on url having been read above.
    hasOnBackFlag = containsUrlFlag(onBackFlag);
    h5LoadFinish = containsUrlFlag("h5loadfinish=1");
  }
  
  private boolean containsUrlFlag(String flag)
  {
    // A null or empty URL counts as not containing the flag.
    return !TextUtils.isEmpty(url) ? url.contains(flag) : false;
  }
  
  /**
   * Detaching from the container comes before destroy; any exception is printed and swallowed so
   * onDestroy still releases the loading view and observer.
   */
  private void releaseWebView()
  {
    try
    {
      container.removeAllViews();
      webView.stopLoading();
      webView.setVisibility(View.GONE);
      webView.removeAllViews();
      webView.destroy();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Called from onReceivedError; it also clears the title so no partial title from the failed page
   * is left.
   */
  private void showLoadError()
  {
    loadingView.showFailView();
    titleBar.setTitleText("");
    webView.loadUrl("");
  }
  
  private void showLoadingView()
  {
    if (!dialogStyle) {
      loadingView.showLoading();
    } else {
      loadingView.hideLoading();
    }
  }
  
  /**
   * The left button is shown only when there is history to go back to and it has not been hidden
   * by isHideLeft=1 or the hide_title_left extra.
   */
  private void updateBackButton()
  {
    if ((webView.canGoBack()) && (!hideLeftButton)) {
      titleBar.setLeftBtnVisible(true);
    } else {
      titleBar.setLeftBtnVisible(false);
    }
  }
  
  /**
   * A title passed in the intent always wins; otherwise an empty title, the fixed error-page
   * titles listed below, about:blank, or the hideTitle extra all leave the title text empty.
   */
  private void updateTitle(String pageTitle)
  {
    if (!TextUtils.isEmpty(title)) {
      return;
    }
    if (TextUtils.isEmpty(pageTitle))
    {
      titleBar.setTitleText("");
      return;
    }
    if (("找不到网页".equals(pageTitle)) || ("网页无法打开".equals(pageTitle)) || ("about:blank".equals(pageTitle)))
    {
      titleBar.setTitleText("");
      return;
    }
    if (hideTitle)
    {
      titleBar.setTitleText("");
      return;
    }
    titleBar.setTitleText(pageTitle);
  }
  
  /**
   * Subclasses override these three hooks; the defaults return null.
   */
  protected H5ChromeListener createChromeListener()
  {
    return null;
  }
  
  protected H5PageListener createPageListener()
  {
    return null;
  }
  
  protected WebViewCallback createJsBridge()
  {
    return null;
  }
  
  @Override
  protected boolean isSwipeBackEnabled()
  {
    // Swipe-back is turned off when the URL carried forbidSlide=1.
    return !forbidSlide;
  }
  
  protected void hideLoading()
  {
    loadingView.hideLoadingDelayed();
  }
  
  public String getUrl()
  {
    return url;
  }
  
  protected void onShareButtonReady() {}
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 is routed to the file chooser clients: this page's and its hidden pay page's.
    if (requestCode == 1) {
      chromeClient.handleActivityResult(requestCode, resultCode, data);
      webView.handleActivityResult(requestCode, resultCode, data);
    }
  }
  
  public void onBackPressed()
  {
    // The page handles back only when its URL carries onbackForH5=1 and the loading view is not
    // VISIBLE. While loading or failed, back steps through history or finishes.
    if ((!hasOnBackFlag) || (loadingView.getVisibility() == View.VISIBLE))
    {
      if (webView.canGoBack()) {
        webView.goBack();
      } else {
        finish();
      }
    }
    else {
      webView.notifyBackForH5();
    }
  }
  
  /**
   * A subclass can return false to postpone loading and start it later through retryLoad.
   */
  protected boolean shouldLoadOnCreate()
  {
    return true;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    parseUrlFlags();
    setContentView(R.layout.a6);
    readIntentExtras();
    initViews();
    initTitleBar();
    initWebView();
    if (shouldLoadOnCreate()) {
      loadPage();
    }
  }
  
  /**
   * For dialog style, passing 0 and 0 after finish removes the exit animation.
   */
  public void finish()
  {
    super.finish();
    if (dialogStyle) {
      overridePendingTransition(0, 0);
    }
  }
  
  /**
   * The web view is released after super.onDestroy, then the loading view, then the observer
   * registration.
   */
  protected void onDestroy()
  {
    super.onDestroy();
    releaseWebView();
    loadingView.release();
    EventBus.getInstance().deleteObserver(this);
  }
  
  protected void onPause()
  {
    super.onPause();
    // Passes the lifecycle on to the page, paired with notifyResume in onResume.
    webView.notifyPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    webView.notifyResume();
  }
  
  protected void retryLoad()
  {
    loadPage();
  }
  
  /**
   * Platforms 2 and 10 both reach notifyLoginSuccess; 8 shows loading only if this activity is on
   * top, 9 hides it, and any other value is ignored. For example, platform 2 skips the switch and
   * notifies the page at once.
   */
  public void update(Observable observable, Object arg)
  {
    if ((arg instanceof AccountEvent))
    {
      int platform = ((AccountEvent)arg).getPlatform();
      if (platform != 2)
      {
        switch (platform)
        {
        case 8:
          if (ActivityTracker.isTopActivity(this)) {
            showLoadingView();
          }
          return;
        case 9:
          hideLoading();
          return;
        case 10:
          break;
        default:
          return;
        }
      }
      webView.notifyLoginSuccess();
    }
  }
  
  private class H5ChromeClient
    extends FileChooserChromeClient
  {
    public H5ChromeClient(Activity activity)
    {
      super(activity);
    }
    
    /**
     * At 100% the loading view is hidden unless h5loadfinish=1 was set, and the title is refreshed
     * from the page; every progress value is still passed on to the listener.
     */
    public void onProgressChanged(WebView view, int newProgress)
    {
      if (newProgress >= 100)
      {
        if (!h5LoadFinish) {
          hideLoading();
        }
        updateTitle(view.getTitle());
      }
      if (chromeListener != null) {
        chromeListener.onProgressChanged(view, newProgress);
      }
    }
    
    /**
     * A listener returning true has handled the alert itself; otherwise the default handling runs.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
      if (chromeListener != null)
      {
        if (chromeListener.onJsAlert(view, url, message, result)) {
          return true;
        }
        return super.onJsAlert(view, url, message, result);
      }
      return super.onJsAlert(view, url, message, result);
    }
    
    /**
     * Follows the same rule as onJsAlert: a listener returning true consumes the confirm.
     */
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
    {
      if (chromeListener != null)
      {
        if (chromeListener.onJsConfirm(view, url, message, result)) {
          return true;
        }
        return super.onJsConfirm(view, url, message, result);
      }
      return super.onJsConfirm(view, url, message, result);
    }
  }
  
  private class H5WebViewClient
    extends NativeWebViewClient
  {
    H5WebViewClient(Activity activity, WebView webView, WebViewCallback callback)
    {
      super(activity, webView, callback);
    }
    
    /**
     * The back button is refreshed on both start and finish so it tracks history; a page finishing
     * on about:blank shows the fail view.
     */
    public void onPageFinished(WebView webView, String url)
    {
      super.onPageFinished(webView, url);
      updateBackButton();
      if (TextUtils.equals("about:blank", url)) {
        loadingView.showFailView();
      }
      if (pageListener != null) {
        pageListener.onPageFinished(webView, url);
      }
    }
    
    public void onPageStarted(WebView webView, String url, Bitmap favicon)
    {
      super.onPageStarted(webView, url, favicon);
      updateBackButton();
      if (pageListener != null) {
        pageListener.onPageStarted(webView, url, favicon);
      }
    }
    
    /**
     * The fail view is shown before the listener hears of the error.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(webView, errorCode, description, failingUrl);
      showLoadError();
      if (pageListener != null) {
        pageListener.onReceivedError(webView, errorCode, description, failingUrl);
      }
    }
    
    /**
     * The listener gets the first chance to take over a navigation; if it returns false, the base
     * client decides.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
      if (pageListener != null)
      {
        if (pageListener.shouldOverrideUrlLoading(webView, url)) {
          return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
      }
      return super.shouldOverrideUrlLoading(webView, url);
    }
  }
}
