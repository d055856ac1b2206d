/*
 * Shared fixed values for input lengths, limits, timings, verification-code action names and
 * broadcast actions.
 */
package com.midario.zztong.hp.config;

public class ZZTConstant {
    public static final int    PHONE_NUM_LENGTH       = 11;
    public static final int    NO_RESPONSE_CLICK_TIME = 1000;
    public static final int    WELCOME_TIME           = 1000;
    public static final int    MAXCARDS               = 10;
    /**
     * A zero money amount as a two-decimal string.
     */
    public final static String MONEY_ZERO             = "0.00";
    public final static int    MONEY_MAX_LEN          = 7;
    public final static int    CARDNO_MIN_LEN         = 15;
    public final static int    MAX_NAME_LENGTH        = 25;
    public final static int    MAX_SHOP_NAME_LENGTH   = 30;
    public final static int    CARDBINPOS             = 5;
    public final static String AUTHCODE_ACTION_REG    = "register";
    public final static String AUTHCODE_ACTION_OLDPHONE = "oldPhone";
    public final static String AUTHCODE_ACTION_NEWPHONE = "newPhone";
    public final static String AUTHCODE_ACTION_MODIPWD = "modifyPwd";
    public final static String AUTHCODE_ACTION_RESETPWD = "resetPwd";
    public final static int    MIN_TRANSFER_AMOUNT    = 10;
    /**
     * COMPOSE_ACTION and RECOMPOSE_ACTION are distinct strings, so a receiver matching one does
     * not match the other.
     */
    public final static String COMPOSE_ACTION = "com.android.hpzztong.composebaseinfo";
    public final static String RECOMPOSE_ACTION = "com.android.hpzztong.recomposebaseinfo";
    public final static int    MAXBYTE                = 100;
        public final static int MAX_PX_LENGTH = 1024;
        public static final int SWIPER_TIMEOUT           = 30;
        public static final int GET_CSN_MAX_TIMES        = 5;
}
