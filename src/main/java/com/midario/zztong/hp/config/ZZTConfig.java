/*
 * Holds compile-time client settings: server and help-page locations, channel and version strings,
 * the active server environment and the supported card banks. TestEnv lists the server
 * environments, and each one fixes a host, port, version, channel, device serial and switches. ENV
 * picks the environment in use. BankConfig ties each bank id to its name string, card BIN array
 * and logo resources.
 */
package com.midario.zztong.hp.config;

import com.midario.vendor99.R;

public class ZZTConfig {
    public static final boolean isTesting = false;
    public static final String  APPSERVER = "http://mps.paygate.example:80/hpaySft/";
    public static final String  HPZZT_URL = "http://www.wirelessshop.example/zh-cn/merchantaccess.html";
    /**
     * Not final, but each TestEnv constant copies CHANNEL and HPVIRSION when the enum is
     * initialized, so assigning these later does not change HPV or CHAN.
     */
    public static String        CHANNEL   = "MSF";                               
    public static String        HPVIRSION = "3.5";                               
    public static String        testerCsn = "";                               
    /**
     * Active environment; switching it changes host, port, logging and payment gateway together.
     */
    public static final TestEnv ENV       = TestEnv.PRODUCT;
    public static final boolean UPLOAD_BIN = true;                                 
    public static final String HPZZT_SAMETRANS_URL = "http://www.paygate.example/web/newzzt/2.0/tmzz.html";
    public static final String HPZZT_SUPERTRANS_URL=
    "http://www.paygate.example/web/newzzt/2.0/kuaisuzz.html";
    public static final String HPZZT_TRANS_URL = "http://www.paygate.example/web/newzzt/2.0/TranserInfo.html";
    public static final String HPZZT_USERINFO_URL = "http://www.paygate.example/web/99sale/help.html";
    public enum TestEnv {
                                                    
        PRE_PRODUCT("10.48.192.19", 80, HPVIRSION, CHANNEL, "", false,
                true), 
                                                    
        PRODUCT("mps.paygate.example", 80, HPVIRSION, CHANNEL, "", false, true),
                                                    
        ENV15("10.48.196.232", 9580, HPVIRSION, CHANNEL, "", false, true), 
        ENV28("10.48.196.232", 8180, HPVIRSION, CHANNEL, "", false, true), 
        ENV03("10.48.193.230", 8380, HPVIRSION, CHANNEL,
                "HPZZT011304000000003", false, true), 
        ENV01("10.48.193.230", 8180, HPVIRSION, CHANNEL,
                "HPZZT011304000000003", false, true), 
        CHENZHEN("10.48.193.109", 8080, HPVIRSION, CHANNEL,
                "3749D002B37CFBC40100", false, true), 
        XXLIU("10.48.193.38", 8080, HPVIRSION, CHANNEL,
                "3749D002B37CFBC40100", false, true), 
        TESTNFC("10.48.171.107", 8080, HPVIRSION, CHANNEL, "", true, true), 
        TEST30("10.48.196.232", 8380, HPVIRSION, CHANNEL, "", true, true), 
        TEST17("10.48.196.232", 9780, HPVIRSION, CHANNEL, "", false, true), 
        TEST70("10.48.196.232", 9780, HPVIRSION, CHANNEL, "", false, true), 
                                                    
        GEER("203.0.113.85", 11180, HPVIRSION, CHANNEL,
                "3749D002B37CFBC40100", false, true), 
                                                    
        OUT("203.0.113.85", 11880, HPVIRSION, CHANNEL,
                "3749D002B37CFBC40100", false, true);
        /**
         * Public and not final, so a change made at runtime affects every user of that constant.
         */
        public String SERVER;
        public int    PORT;
        public String HPV;
        public String CHAN;
        public String CSN;
        public boolean CANSET;
        public boolean SWIPERCSN;
        /**
         * Defaults to false and is switched on only by the constructor, for hosts outside
         * APPSERVER.
         */
        public boolean PRINTLOG = false;
                                                    
        public boolean REPLACEDOMAIN = false;
        public boolean BALANCE_ENQUIRE_UP;
        // This environment's payment gateway; UPConfig takes the one of ENV.
        public String UPHOST;
        TestEnv(String ser, int port, String hpversion, String channel,
                String csn, boolean canSet, boolean useSwiperCsn) {
            SERVER = ser;
            PORT = port;
            HPV = hpversion;
            CHAN = channel;
            CSN = csn;
            CANSET = canSet;
            SWIPERCSN=useSwiperCsn;
            // No constructor argument sets this, so it starts false for every environment.
            BALANCE_ENQUIRE_UP = false;
            // A plain substring test on APPSERVER. PRODUCT's host is part of it, so PRODUCT keeps
            // logging off and takes the second gateway. Every host not found there turns logging
            // on and takes the first gateway.
            if(!APPSERVER.contains(ser)) {
                PRINTLOG = true;
                UPHOST = "http://202.101.25.178:8080/Gateway/MobilePayment";
            } else {
                UPHOST = "http://202.96.255.146:8080/Gateway/MobilePayment";
            }
        }
    };
    /**
     * Each bank pairs its two-digit id with resource ids for its name string, card BIN array and
     * logo drawable.
     */
    public enum BankConfig {
                                                    
        ABC("02", R.string.abc_bank, R.array.abccardbin, R.drawable.abc), 
        CMBC("01", R.string.cmbc_bank, R.array.cmbccardbin, R.drawable.cmbc);
        public final int    mBankName;
        public final int    mCardbinArray;
        public final String mBankId;
        public final int    mLogoId;
        private BankConfig(String bankId, int bankName, int cardBinArray,
                int logoId) {
            mBankId = bankId;
            mBankName = bankName;
            mCardbinArray = cardBinArray;
            mLogoId = logoId;
        }
    };
}
