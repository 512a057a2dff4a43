/*
 * Holds the values sent when a contact's details are edited: an int from, a weChat string and a
 * list of fields. Each Field carries a name meant to be one of the listed string constants.
 * TextField adds one string value and CustomAttributeField adds a list of key/object maps, so one
 * fields list can mix both kinds.
 */
package com.dordevo.wechatc.views.home.contacts.contactsedit.model;

import android.support.annotation.StringDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsInfoParamsModel {

    public int from;

    public String weChat;

    /**
     * Starts as an empty list, so callers can add TextField and CustomAttributeField entries
     * without a null check.
     */
    public List<Field> fields = new ArrayList<>();

    public static class Field {

       /**
        * StringDef lets Android lint flag any String marked with FiledName that is not one of
        * these constants; the annotation has no effect at run time.
        */
       @StringDef(value = {NAME, CITY, ADDRESS, PROVINCE, ACCOUNTS, POTOH, CHENWEI, EXTEND, NICK, SATE,
               AREA, PASSWORD, EMAIL, COMPANY, BIRTHDAY, STREET, MOBLE, MOBLETWO, MOBLETHREE, QQ, SEX})
       @interface FiledName {}

        //姓名
        public static final String NAME = "name";
        //城市
        public static final String CITY = "city";
        //地址
        public static final String ADDRESS = "address";
        //省
        public static final String PROVINCE = "province";
        //账号
        public static final String ACCOUNTS = "accounts";
        //头衔
        public static final String POTOH = "potoh";
        public static final String CHENWEI = "chenwei";
        //拓展
        public static final String EXTEND = "extend";
        //昵称
        public static final String NICK = "nick";
        //州
        public static final String SATE = "sate";
        //地区
        public static final String AREA = "area";
        //密码
        public static final String PASSWORD = "password";
        //email
        public static final String EMAIL = "email";
        //公司
        public static final String COMPANY = "company";
        //生日
        public static final String BIRTHDAY = "birthday";
        //街道
        public static final String STREET = "street";
        //手机号
        public static final String MOBLE = "moble";
        //手机号2
        public static final String MOBLETWO = "mobletwo";
        //手机号3
        public static final String MOBLETHREE = "moblethree";
        //qq号
        public static final String QQ = "qq";
        //性别
        public static final String SEX = "sex";

        private String fieldsName;
        public Field(String fieldsName) {
            this.fieldsName = fieldsName;
        }
    }

    public static class TextField extends Field {
        public TextField(String fieldsName) {
            super(fieldsName);
        }
        public String fieldsValue;
    }

    public static class CustomAttributeField extends Field {
        public CustomAttributeField(String fieldsName) {
            super(fieldsName);
        }
        /**
         * Starts empty; each map is one entry of the custom attribute, with keys and value types
         * left to whoever fills it.
         */
        public List<Map<String,Object>> fieldsValue = new ArrayList<>();
    }

}
