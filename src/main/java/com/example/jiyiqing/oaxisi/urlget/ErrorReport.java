/*
 * Maps error codes to user-facing message text in two independent ways. One is an instance table
 * filled by the constructor and read by getByMessage. The other is a static switch in
 * ErrorReportStr that uses its own code set and shares only "999" with the table. Both return the
 * input unchanged when the code is unknown, so a raw server message can pass through either one.
 */
package com.example.jiyiqing.oaxisi.urlget;

import java.util.HashMap;

public class ErrorReport {
    /**
     * Filled once per instance by the constructor; it is public and mutable, so callers may add or
     * replace codes before calling getByMessage.
     */
    public HashMap<String, String> errorMap = new HashMap<>();

    public ErrorReport() {
        errorMap.put("000", "用户名或者密码不正确");
        errorMap.put("001", "用户已经存在");
        errorMap.put("002", "用户已经注销登录");
        errorMap.put("100", "用户id错误");
        errorMap.put("101", "密码不正确");
        errorMap.put("102", "无法找到用户或用户不存在");
        errorMap.put("103", "用户无此权限");
        errorMap.put("190", "搜索失败");
        errorMap.put("191", "资料修改失败");
        errorMap.put("192", "订单添加失败");
        errorMap.put("998", "用户登录失效");
        errorMap.put("999", "服务器错误");
    }

    /**
     * The parameter is reused as the result, so unknown codes, including table-only codes such as
     * "101", fall through the default branch and come back as given; a null code throws
     * NullPointerException from the string switch.
     */
    public static String ErrorReportStr(String code){
        switch(code){
            case "A01":
                code = "验证失败或无此权限";
                break;
            case "A02":
                code = "需要查询问题";
                break;
            case "A03":
                code = "需要验证信息";
                break;
            case "B01":
                code = "账号已经被注册";
                break;
            case "B02":
                code = "登录失败,用户名或密码错误";
                break;
            case "B03":
                code = "你不是此设备的拥有者";
                break;
            case "B04":
                code = "你已经拥有该设备";
                break;
            case "B05":
                code = "请释放该设备下的所有传感器";
                break;
            case "C01":
                code = "无法找到数据";
                break;
            case "C02":
                code = "密码不正确";
                break;
            case "C03":
                code = "缺少必填数据";
                break;
            case "999":
                code = "服务器错误";
                break;
            default:
                break;
        }
        return code;
    }


    /**
     * Only the "message" entry of the local map is returned. For example, "101" is a key and
     * yields its stored text, while "abc" is not, so the else branch stores and returns "abc"
     * itself.
     */
    public String getByMessage(String Message) {
        HashMap<String, String> er = new HashMap<>();
        er.put("result", "failed");
        String mes;

        if (errorMap.get(Message) != null) {
            mes = errorMap.get(Message);
        } else {
            mes = null;
        }



        if (mes != null) {
            er.put("code", Message);
            er.put("message", mes);
        } else {
            er.put("code", "999");
            er.put("message", Message);
        }
        return er.get("message");
    }
}
