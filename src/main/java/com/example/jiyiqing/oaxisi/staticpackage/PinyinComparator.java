/*
 * Orders entries by their sort-letter string. Entries with "#" go after all others and compare
 * equal to each other.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import java.util.Comparator;

/**
 * 根据拼音首字母排序，"#"排在所有字母之后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean sharp1 = "#".equals(o1.getSortLetters());
        boolean sharp2 = "#".equals(o2.getSortLetters());
        if (sharp1 && sharp2) {
            return 0;
        } else if (sharp1) {
            return 1;
        } else if (sharp2) {
            return -1;
        }
        // A plain lexicographic String comparison, so "A" comes before "B".
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
