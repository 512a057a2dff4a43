/*
 * Enum pairing a permission's string code with a display description; its single constant keeps
 * both as public mutable fields.
 */
package com.dordevo.wechatc.views.common.clientpermission;

public enum ClientPermission {

    HIGHT_SEAS("159", "公海");

    public String value;
    public String description;

    ClientPermission(String value, String description) {
        this.value = value;
        this.description = description;
    }

}
