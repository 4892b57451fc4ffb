/*
 * Turns Chinese text into lowercase, toneless pinyin using pinyin4j, with ü written as v. One
 * shared instance holds the output format, which the private constructor sets up once. getSelling
 * walks the text one char at a time, choosing a fixed reading, the library's first reading, or the
 * char itself.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音的类. Example: "上海市" gives "shanghaishi"; other characters are kept.
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();
    // 城市名里的多音字，pinyin4j给出的第一个读音不是地名的读音（长沙、重庆、厦门、成都、那曲、喀什、蚌埠）
    private static final String PLACE_CHARS = "长重厦都那什蚌";
    /**
     * PLACE_PINYIN[i] is the reading for PLACE_CHARS.charAt(i), so the two must keep the same
     * length and order.
     */
    private static final String[] PLACE_PINYIN = {"chang", "chong", "xia", "du", "na", "shi", "beng"};
    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        // 小写、不带声调、ü写作v
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * Converts each Chinese character to its first pinyin reading (its place-name reading for the
     * characters above); other characters stay as they are.
     */
    public String getSelling(String text) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = null;
            // The place lookup runs first, so these characters never reach pinyin4j, even though
            // they fall in the CJK range.
            int place = PLACE_CHARS.indexOf(c);
            if (place >= 0) {
                pinyins = new String[]{PLACE_PINYIN[place]};
            } else if (c >= '\u4e00' && c <= '\u9fa5') {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format exception pinyins stays null, so the character is kept as it is.
                    e.printStackTrace();
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // Syllables are joined with no separator, and for characters with more than one
                // reading only index 0 is used.
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
