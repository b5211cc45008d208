/*
 * String helpers used across the app: blank tests, a Chinese-character test, null-safe trimming
 * with optional truncation, right padding, and a check for markup that needs a WebView.
 */
package com.bratarel.whdoctor.utilall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isNotNull(String str) {
        boolean myreturn = false;
        // True only for non-null text with a non-whitespace character; for example, "  " gives
        // false.
        if (str != null && !str.trim().equals("")) {
            myreturn = true;
        }
        return myreturn;
    }

    public static boolean isContainChinese(String str) {
        // The class matches one code point in U+4E00–U+9FA5, and a single such character is
        // enough.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Null gives an empty string; anything else gives its trimmed toString.
     */
    public static String returnStr(Object str) {
        String myreturn = "";
        if (str != null) {
            myreturn = str.toString().trim();
        }
        return myreturn;
    }

    public static String returnStr10(Object str) {
        String myreturn = "";
        if (str != null) {
            myreturn = str.toString().trim();
            // Trimmed text of 10 or more characters is cut to its first 10; for example, 12
            // characters become 10.
            if(myreturn.length()>=10) {
                myreturn = myreturn.substring(0, 10);
            }
        }
        return myreturn;
    }
    public static String returnStr16(Object str) {
        String myreturn = "";
        if (str != null) {
            myreturn = str.toString().trim();
            if(myreturn.length()>=16) {
                myreturn = myreturn.substring(0, 16);
            }
        }
        return myreturn;
    }

    //不足5个字符时用空格补齐到5个字符
    public static String addSpaceFive(String oldstr){
        String newstr = oldstr.trim();
        // Pads on the right after trimming. For "ab", the loop adds a space at i=2, 3 and 4,
        // giving "ab   ". Text of 5 or more characters is only trimmed.
        if(newstr.length()<5){
            for (int i=0;i<5;i++){
                if((i+1)>newstr.length()){
                    newstr = newstr + " ";
                }
            }
        }
        return newstr;
    }
    //判断是否包含HTML标签，需要用webview显示
    public static boolean isWebviewStr(String str){
        boolean myreturn = false;
        // Only the literal lowercase markers <br> and <img count.
        if(str.contains("<br>")||str.contains("<img")){
            myreturn = true;
        }
        return myreturn;
    }

}
