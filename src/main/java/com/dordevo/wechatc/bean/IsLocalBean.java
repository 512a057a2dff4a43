/*
 * Wraps a response made of a succeed flag and one ValuesEntity. The ValuesEntity holds
 * ad_local_url, ad_is_local, clientstate and ad_m_pc_maturity, all reached through plain getters
 * and setters.
 */
package com.dordevo.wechatc.bean;

public class IsLocalBean {

    /**
     * succeed : true
     * values : {"ad_local_url":"C:\\Users\\Administrator\\Desktop\\srf\\202339.mp3","ad_is_local":0}
     */

    private boolean succeed;
    private ValuesEntity values;

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setValues(ValuesEntity values) {
        this.values = values;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public ValuesEntity getValues() {
        return values;
    }

    public static class ValuesEntity {
        /**
         * ad_local_url : C:\Users\Administrator\Desktop\srf\202339.mp3
         * ad_is_local : 0
         */

        private String ad_local_url;
        /**
         * ad_is_local and clientstate are ints with no range check. The sample above shows
         * ad_is_local as 0.
         */
        private int ad_is_local;
        private int clientstate;

        /**
         * These accessors come before the ad_m_pc_maturity field is declared. Java allows this
         * because a field is visible throughout the class body.
         */
        public String getAd_m_pc_maturity() {
            return ad_m_pc_maturity;
        }

        public void setAd_m_pc_maturity(String ad_m_pc_maturity) {
            this.ad_m_pc_maturity = ad_m_pc_maturity;
        }

        private String ad_m_pc_maturity;

        public void setAd_local_url(String ad_local_url) {
            this.ad_local_url = ad_local_url;
        }

        public void setAd_is_local(int ad_is_local) {
            this.ad_is_local = ad_is_local;
        }

        public String getAd_local_url() {
            return ad_local_url;
        }

        public int getAd_is_local() {
            return ad_is_local;
        }

        public int getClientstate() {
            return clientstate;
        }

        public void setClientstate(int clientstate) {
            this.clientstate = clientstate;
        }
    }
}
