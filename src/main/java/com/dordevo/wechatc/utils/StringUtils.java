/*
 * Builds display text: one method colours the first match of a search term in a string, the other
 * masks phone digits unless the status of LoginSupport.INSTANCE.mineBean contains "114".
 */
package com.dordevo.wechatc.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;

public class StringUtils {

    /**
     * 高亮显示
     */
    public static SpannableStringBuilder getHighlightText(Context context, String text, String toHit) {
        //设置高亮
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.colorM17));
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // Only text is lowercased, so toHit matches only if already lowercase; an empty toHit
        // leaves text unstyled.
        if (!TextUtils.isEmpty(toHit) && text.toLowerCase().contains(toHit)) {
            // Only the first occurrence is coloured.
            int indexLiked = text.toLowerCase().indexOf(toHit);
            result.setSpan(foregroundColorSpan, indexLiked, indexLiked + toHit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    /**
     * 隐藏手机号：状态不含"114"时，每8位中的后4位替换为*
     */
    public static String hidePhone(String phone) {
        if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
            StringBuilder maskedPhone = new StringBuilder();
            // mIndex cycles through positions: 1–4 kept, 5–8 masked, the ninth resets to 1 and is
            // kept, so "12345678901" becomes "1234****901".
            int mIndex = 0;
            for (int i = 0; i < phone.length(); i++) {
                char s = phone.charAt(i);
                mIndex++;
                if (mIndex > 4) {
                    if (mIndex < 9) {
                        s = '*';
                    } else {
                        mIndex = 1;
                    }
                }
                maskedPhone.append(s);
            }
            phone = maskedPhone.toString();
        }
        return phone;
    }

}
