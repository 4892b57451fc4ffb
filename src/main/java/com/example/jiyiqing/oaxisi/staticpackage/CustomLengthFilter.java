/*
 * Caps input at a weighted length. It first counts the text that remains outside the range being
 * replaced, then accepts the new text whole by returning null, or cuts it to the part that still
 * fits.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text length at max, where a Chinese character counts 2 and any other character 1.
 * Example: with max 20, ten Chinese characters or twenty letters fit.
 */
public class CustomLengthFilter implements InputFilter {

    private int max;

    public CustomLengthFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 保留的原有文字长度(去掉被替换的部分)
        int destCount = countLength(dest, 0, dstart) + countLength(dest, dend, dest.length());
        int keep = max - destCount;
        if (keep <= 0) {
            return "";
        }
        int count = 0;
        for (int i = start; i < end; i++) {
            count += charLength(source.charAt(i));
            if (count > keep) {
                // 超出部分去掉，不拆开代理对
                int cut = i;
                // If the char at i is the low half of a surrogate pair, cut steps back one, so the
                // whole pair is dropped rather than split.
                if (cut > start && Character.isHighSurrogate(source.charAt(cut - 1))) {
                    cut--;
                }
                if (cut == start) {
                    return "";
                }
                return source.subSequence(start, cut);
            }
        }
        // 全部能放下
        return null;
    }

    private int countLength(CharSequence text, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++) {
            count += charLength(text.charAt(i));
        }
        return count;
    }

    // 中文算2，其它算1
    private int charLength(char c) {
        // A surrogate pair counts as two 1-weight halves, so one emoji weighs 2.
        return (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
    }
}
