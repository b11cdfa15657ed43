/*
 * Plain bean for one platform's login: private fields with getters and setters, serialized as part
 * of AccountInfo.
 */
package com.melnodex.business.app.account.bean;

/**
 * One platform's login of the account (profile from the login answer, or the WeChat identity).
 */
public class LoginInfo {
    private String nickname;
    private String figureurl;
    private String account;
    private int sex;
    private int platform;
    private String regDate;
    private String openId;
    private String unionid;
    /** WeChat authorization code, only on a fresh authorization (not stored). */
    private transient String code;

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getFigureurl() { return figureurl; }

    public void setFigureurl(String figureurl) { this.figureurl = figureurl; }

    public String getAccount() { return account; }

    public void setAccount(String account) { this.account = account; }

    public void setSex(int sex) { this.sex = sex; }

    public int getPlatform() { return platform; }

    public void setPlatform(int platform) { this.platform = platform; }

    public String getRegDate() { return regDate; }

    public void setRegDate(String regDate) { this.regDate = regDate; }

    public String getOpenId() { return openId; }

    public void setOpenId(String openId) { this.openId = openId; }

    public String getUnionid() { return unionid; }

    public void setUnionid(String unionid) { this.unionid = unionid; }

    /**
     * After the account is read back from storage this returns null, since Gson skips transient
     * fields.
     */
    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }
}
