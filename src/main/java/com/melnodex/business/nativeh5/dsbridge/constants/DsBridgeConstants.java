/*
 * Declares the shared constants of the H5 bridge: the bridge name, the integer result codes and
 * their messages, the JSON keys of a bridge payload, an alias and the event names that can be
 * registered.
 */
package com.melnodex.business.nativeh5.dsbridge.constants;

public class DsBridgeConstants {
    public static final String BRIDGE_NAME = "_SHBridge";
    /**
     * The three result codes are 1 for success, 2 for an undefined method and 3 for failure, so
     * each value is distinct.
     */
    public static final int CODE_FAIL = 3;
    /**
     * h5调用的native方法未定义
     */
    public static final int CODE_METHOD_UNDEFINED = 2;
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 1;
    public static final String JSAPI_ALIAS_AD = "ad";
    /**
     * This key and JSON_KEY_FAIL_CALLBACK name two separate callback fields, one for success and
     * one for failure.
     */
    public static final String JSON_KEY_CALLBACK = "callback";
    public static final String JSON_KEY_CODE = "code";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_FAIL_CALLBACK = "failCallback";
    public static final String JSON_KEY_MESSAGE = "message";
    /**
     * h5调用的native方法未定义
     */
    public static final String MESSAGE_METHOD_UNDEFINED = "method undefined";
    public static final String MESSAGE_SUCCESS = "success";
    /**
     * The REGISTER_ values are event names that serve as plain string keys; the bridge matches
     * them exactly, so spelling matters.
     */
    public static final String REGISTER_DOWNLOADING_APP = "downloadingApp";
    public static final String REGISTER_DRINK_WATER_PRESS = "drinkWaterPress";
    public static final String REGISTER_H5_BACK = "onBackFinish";
    public static final String REGISTER_IN_GAME_JUMP = "inGameJump";
    public static final String REGISTER_LOGIN_SUCCESS = "onLoginSuccess";
    public static final String REGISTER_MODIFY_CUP_CAPACITY = "modifyCupCapacity";
    public static final String REGISTER_MODIFY_DALIY_GOALS = "modifyDaliyGoals";
    public static final String REGISTER_MODIFY_SOUND_ONOFF = "modifySoundOnoff";
    public static final String REGISTER_TYPE_APP_DIDAPPEAR = "appDidAppear";
    public static final String REGISTER_TYPE_APP_DISAPPEAR = "appDisAppear";
    public static final String REGISTER_TYPE_NETWORK_CHANGE = "networkChange";
    public static final String REGISTER_TYPE_VIEW_DIDAPPEAR = "viewDidAppear";
    public static final String REGISTER_TYPE_VIEW_DISAPPEAR = "viewDisAppear";
}
