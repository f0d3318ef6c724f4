/*
 * Static checks on user-entered phone, card serial and PIN strings, each returning true or false
 * from a regex test.
 */
package com.syrovel.enny.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckCard {
    /**
     * Only an all-digit string passes, and then only with 10 digits starting "09" or 11 digits
     * starting "01". For example, "0912345678" is true and "09123456789" is false. The length > 9
     * guard keeps substring(0, 2) in range, and an empty string matches \d* but still returns
     * false.
     */
    public static Boolean CheckTel(String strTel)
    {
        Integer numberLength = strTel.length();
        Boolean numberAllow = false;

        Pattern pt = Pattern.compile("\\d*");
        Matcher mc = pt.matcher(strTel);
        if (mc.matches()){
            if (numberLength > 9)
            {
                String strCheck = strTel.substring(0, 2);
                if ((strCheck.equals("09") && numberLength == 10) || (strCheck.equals("01") && numberLength == 11)){
                    numberAllow = true;
                }
            }
            return numberAllow;
        }else{
            return numberAllow;
        }
    }

    public static Boolean CheckPinEnny(String strPin){
        // The * quantifier lets an empty string pass here and in CheckSeriEnny.
        if (strPin.matches("^[a-zA-Z0-9]*$")){
            return true;
        }else{
            return false;
        }
    }

    public static Boolean CheckSeriEnny(String strSeri){
        if (strSeri.matches("^[a-zA-Z0-9]*$")){
            return true;
        }else{
            return false;
        }
    }

    public static Boolean CheckSeriPinCard(String strCheck){
        // Digits only, and the empty string also returns true.
        Pattern pt = Pattern.compile("\\d*");
        Matcher mc = pt.matcher(strCheck);
        if (mc.matches()){
            return true;
        }else{
            return false;
        }

    }
}
