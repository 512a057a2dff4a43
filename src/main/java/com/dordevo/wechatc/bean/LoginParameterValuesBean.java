/*
 * Wraps the login result in a nested values object that holds the merchant id, access token, staff
 * code, expiry and staff weight.
 */
package com.dordevo.wechatc.bean;

public class LoginParameterValuesBean {
    public Values values;
    public class Values{
        /**
         * 用户ID
         */
        public String merchantid;

        public String access_token;

        public String ad_staff_code;
        /**
         * The expiry is a long, and it stays 0 when no value is set.
         */
        public long expires_in;
        public int ad_staff_weight;


    }
}
