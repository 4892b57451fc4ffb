package com.example.jiyiqing.oaxisi.staticpackage;

/**
 * One city entry of the city list: the city, its province and its sort letter ("A".."Z" or "#").
 */
public class SortModel {

    private String city;
    private String province;
    // 拼音首字母
    private String sortLetters;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
