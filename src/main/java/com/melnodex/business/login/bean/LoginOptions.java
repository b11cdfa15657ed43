package com.melnodex.business.login.bean;

/**
 * How a login answer is saved; autoLogin marks a login the app made by itself (token or visitor).
 */
public class LoginOptions {
    private final boolean autoLogin;

    private LoginOptions(Builder builder) {
        autoLogin = builder.autoLogin;
    }

    public static class Builder {
        private boolean autoLogin;

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public LoginOptions build() {
            return new LoginOptions(this);
        }
    }
}
