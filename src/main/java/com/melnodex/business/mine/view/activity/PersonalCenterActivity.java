/*
 * Shows the signed-in user's avatar, nickname and invite code, plus a bound or unbound status row
 * for two login platforms, and lets the user start a WeChat authorization from the second row.
 * onCreate inflates the layout and caches the views, then setupTitleBar fills them through
 * refreshUserInfo from the AccountManager singleton. The activity observes the shared EventBus
 * between onCreate and onDestroy, so update() can redraw rows when account events arrive. The
 * qqLoginInfo and wechatLoginInfo fields are shared state: onClick, the bind success callback and
 * update() read them to decide whether a row shows its arrow and whether the header shows that
 * platform's avatar and nickname.
 */
package com.melnodex.business.mine.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.melnodex.business.app.account.bean.AccountInfo;
import com.melnodex.business.app.account.bean.LoginInfo;
import com.melnodex.business.app.base.BaseActivity;
import com.melnodex.business.common.view.widget.CircularWithBoxImage;
import com.melnodex.business.image.ImageLoader;
import com.melnodex.business.login.manager.WxAuthManager;
import com.melnodex.common.view.widget.TitleBar;
import com.melnodex.zhuiju.R;

import java.util.Observable;
import java.util.Observer;

import unnamed.AccountBinder;
import unnamed.AccountEvent;
import unnamed.AccountManager;
import unnamed.ActivityLauncher;
import unnamed.ClickUtils;
import unnamed.EventBus;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.PageNavigator;
import unnamed.ParamProvider;
import unnamed.ToastHelper;

/**
 * Description:个人中心界面
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, Observer {
    private TitleBar titleBar;
    private RelativeLayout accountLayout;

    private RelativeLayout qqLayout;
    private RelativeLayout wechatLayout;

    private CircularWithBoxImage avatar;
    private TextView userName;
    private TextView userDesc;
    private TextView qq;
    private TextView wechat;

    private ImageView qqArrow;
    private ImageView wechatArrow;

    /**
     * Result of getLoginInfo(1); null means the first row shows text f0 with its arrow, non-null
     * shows cw without it. Reassigned by refreshUserInfo and by platform-11 events in update().
     */
    private LoginInfo qqLoginInfo;
    /**
     * Result of getLoginInfo(2). onClick starts authorization only while it is null, and bindLogin
     * reassigns it after a successful bind.
     */
    private LoginInfo wechatLoginInfo;

    /**
     * Starts the page only when ParamProvider reports a login; otherwise nothing is started and
     * PageNavigator is called with the context and type 2.
     */
    public static void launch(Context context) {
        if (ParamProvider.isLoggedIn()) {
            ActivityLauncher.startActivity(context, PersonalCenterActivity.class);
        } else {
            PageNavigator.showDialogWithType(context, 2);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);

        // Must run before setupTitleBar, because setupTitleBar calls refreshUserInfo, which writes
        // into these cached views and would hit null fields if the order were reversed.
        findViews();

        setupTitleBar();
        setClickListeners();
        // Paired with deleteObserver in onDestroy so the bus stops holding and notifying this
        // activity once it is finished.
        EventBus.getInstance().addObserver(this);
    }

    private void findViews() {
        titleBar = findViewById(R.id.p4);
        accountLayout = findViewById(R.id.ln);
        qqLayout = findViewById(R.id.lo);
        wechatLayout = findViewById(R.id.lp);

        avatar = findViewById(R.id.gz);
        userName = findViewById(R.id.a6f);
        userDesc = findViewById(R.id.a6e);
        qq = findViewById(R.id.a6g);
        wechat = findViewById(R.id.a7c);

        qqArrow = findViewById(R.id.fj);
        wechatArrow = findViewById(R.id.fk);
    }

    private void setupTitleBar() {
        titleBar.setTitleText(getString(R.string.i_));
        titleBar.setRightBtnVisible(false);
        titleBar.setLeftBtnOnClickListener(new TitleBar.OnLeftBtnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // The views are filled once here; onResume does not refresh them, so later changes arrive
        // only through update() and the bind callbacks.
        refreshUserInfo();
    }

    /**
     * Reads every value from AccountManager on each call, so update() can re-run it safely at any
     * time. Each platform row has two states: for example, getLoginInfo(1) returning null sets
     * text f0 and shows the arrow, while a non-null result sets cw and hides it.
     */
    private void refreshUserInfo() {
        AccountManager accountManager = AccountManager.getInstance(context);
        ImageLoader.load(context, avatar, accountManager.getFigureUrl(), R.drawable.lo);
        userName.setText(accountManager.getNickname());
        // The second text line under the name shows the invite code.
        userDesc.setText(accountManager.getInviteCode());

        // QQ
        qqLoginInfo = accountManager.getLoginInfo(1);
        if (qqLoginInfo == null) {
            qq.setText(context.getString(R.string.f0));
            qqArrow.setVisibility(View.VISIBLE);

        } else {
            qq.setText(context.getString(R.string.cw));
            qqArrow.setVisibility(View.GONE);
        }

        // 微信
        wechatLoginInfo = accountManager.getLoginInfo(2);
        if (wechatLoginInfo == null) {
            wechat.setText(context.getString(R.string.f0));
            wechatArrow.setVisibility(View.VISIBLE);
        } else {
            wechat.setText(context.getString(R.string.cw));
            wechatArrow.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        accountLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils.allowClick rejects are dropped before any row is handled.
        if (!ClickUtils.allowClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ln:
                AccountInfo info = AccountManager.getInstance(context).getAccountInfo();
                if (info != null && info.getAccountMap().size() == 1) {
                    info.getCurPlatform();
                }

                break;

            case R.id.lo:
                break;
            case R.id.lp:
                // Only an unbound WeChat row starts authorization; once wechatLoginInfo is set,
                // tapping the row does nothing.
                if (wechatLoginInfo == null) {
                    // The loading view opened here stays up until an error callback or the end of
                    // bindLogin calls hideLoading; a successful authorization does not hide it but
                    // continues into verifyAndBind.
                    showLoading();
                    WxAuthManager.getInstance().login(new LoginCallback() {
                        @Override
                        public void onError(int errcode, int errorType, String errmsg) {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(LoginInfo info) {
                            verifyAndBind(info);
                        }

                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().deleteObserver(this);
    }

    /**
     * For a visitor login, LoginChecker checks the authorized unionid with type 2, and the answer
     * picks the branch of bindLogin: accepted binds, rejected unbinds. A check error only hides
     * the loading view. A non-visitor account binds directly without the check.
     */
    private void verifyAndBind(final LoginInfo loginInfo) {
        if (AccountManager.getInstance(this).isVisitorLogin()){
            LoginChecker checker = new LoginChecker();
            checker.checkAccountStatus(this, loginInfo.getUnionid(), 2, new LoginChecker.AccountCheckCallback() {
                @Override
                public void onAccepted() {
                    bindLogin(loginInfo,true);
                }

                @Override
                public void onRejected() {
                    bindLogin(loginInfo,false);
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }else {
            bindLogin(loginInfo,true);
        }
    }

    /**
     * isBind true sends the login to AccountBinder.bind and marks the row bound on success; false
     * sends it to unbind, which only shows a toast and leaves the row as it was.
     */
    private void bindLogin(final LoginInfo info, boolean isBind) {
        if (isBind) {
            new AccountBinder(context).bind(info, new LoginCallback() {
                @Override
                public void onError(int errcode, int errorType, String errmsg) {
                    hideLoading();
                }

                @Override
                public void onSuccess(LoginInfo info) {
                    // The login info is read back from AccountManager rather than taken from the
                    // callback argument, so the field holds what the account store kept.
                    wechatLoginInfo = AccountManager.getInstance(context)
                            .getLoginInfo(2);
                    wechat.setText(context.getString(R.string.cw));
                    wechatArrow.setVisibility(View.GONE);

                    // The header switches to the WeChat avatar and nickname only when the first
                    // platform is unbound; for example, with qqLoginInfo null and a stored WeChat
                    // login, both are replaced and event 14 is posted on the bus.
                    if (qqLoginInfo == null
                            && wechatLoginInfo != null) {
                        ImageLoader.load(
                                context,
                                avatar,
                                wechatLoginInfo.getFigureurl(),
                                R.drawable.lo);
                        userName.setText(wechatLoginInfo.getNickname());
                        EventBus.getInstance().post(14);

                    }
                    ToastHelper.showLongToast(context.getString(R.string.cu));
                    hideLoading();
                }

            });
        } else {
            new AccountBinder(context).unbind(info, new LoginCallback() {
                @Override
                public void onError(int errcode, int errorType, @Nullable String errmsg) {
                    hideLoading();
                }

                @Override
                public void onSuccess(@Nullable LoginInfo info) {
                    ToastHelper.showToastWithDuration(R.string.g5, Toast.LENGTH_SHORT);
                    hideLoading();
                }

            });
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg == null)
            return;

        if (arg instanceof AccountEvent) {
            AccountEvent event = (AccountEvent) arg;
            switch (event.getPlatform()) {
                case 3:
                case 2:
                    refreshUserInfo();
                    hideLoading();
                    break;
                case 11:
                    qqLoginInfo = AccountManager.getInstance(context)
                            .getLoginInfo(1);
                    qq.setText(context.getString(R.string.cw));
                    qqArrow.setVisibility(View.GONE);
                    if (wechatLoginInfo == null) {
                        LoginInfo info = qqLoginInfo;
                        if (info != null) {
                            ImageLoader.load(
                                    context,
                                    avatar,
                                    info.getFigureurl(),
                                    R.drawable.lo);
                            userName.setText(info
                                    .getNickname());
                            EventBus.getInstance().post(14);
                        }

                    }

                    hideLoading();
                    break;
            }
        }
    }

}
