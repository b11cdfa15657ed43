/*
 * Holds the parsed login answer: a status code and message, and under data the user record, login
 * token and membership state. The fields have no setters, so they are filled only by JSON parsing
 * that matches the field names. LoginManager treats code "0" together with non-null data as
 * success.
 */
package com.melnodex.business.login.bean;

import java.util.List;

/**
 * Answer of the login endpoints (token, third-party, visitor, bind); field names are the JSON keys.
 */
public class LoginResponseInfo {
    /**
     * A string, not a number: callers compare it with "0" and parse it to an int only to report
     * errors.
     */
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() { return code; }

    public String getMsg() { return msg; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private UserinfoBean userinfo;
        private String login_token;
        private String tsid;
        private String invite_code;
        private String have_invited;
        private String first_login;
        private VipMemberBean member_info;

        public UserinfoBean getUserinfo() { return userinfo; }

        public String getLogin_token() { return login_token; }

        public String getTsid() { return tsid; }

        public String getInvite_code() { return invite_code; }

        public String getHave_invited() { return have_invited; }

        public String getFirst_login() { return first_login; }

        public VipMemberBean getMember_info() { return member_info; }

        public static class UserinfoBean {
            /**
             * Null when the answer carries no info key, so readers check it before indexing.
             */
            private List<InfoBean> info;
            private String accid;
            private String mid;
            private String mobile;

            public List<InfoBean> getInfo() { return info; }

            public String getAccid() { return accid; }

            public String getMid() { return mid; }

            public String getMobile() { return mobile; }

            /** One login of the account per user type (0 visitor, 1 QQ, 2 WeChat). */
            public static class InfoBean {
                private String sex;
                /**
                 * Kept as a string, matching the way the login request sends usertype.
                 */
                private String usertype;
                private String nickname;
                private String figureurl;
                private String accountname;
                private String createtime;

                public String getSex() { return sex; }

                public String getUsertype() { return usertype; }

                public String getNickname() { return nickname; }

                public String getFigureurl() { return figureurl; }

                public String getAccountname() { return accountname; }

                public String getCreatetime() { return createtime; }
            }
        }

        /** VIP state; valid is the expiry in epoch milliseconds. */
        public static class VipMemberBean {
            private int is_vip;
            /**
             * A long, because epoch milliseconds are far above the int limit of 2147483647.
             */
            private long valid;
            private int k_value;
            private int k_less_value;

            public int getIs_vip() { return is_vip; }

            public long getValid() { return valid; }

            public int getK_value() { return k_value; }

            public int getK_less_value() { return k_less_value; }
        }
    }
}
