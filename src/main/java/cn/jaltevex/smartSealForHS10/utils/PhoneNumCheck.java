/*
 * Static input checks: 11-character usernames made of letters, digits or CJK characters, 11-digit
 * mobile numbers starting with 13 through 19, and a password rule that returns the first failed
 * check as a numeric code, or 0 when every check passes.
 */
package cn.jaltevex.smartSealForHS10.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumCheck {
    private static Pattern usernamePattern = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
    private static Pattern phonePattern = Pattern.compile("^(13|14|15|16|17|18|19)[0-9]{9}$");

    /**
     * 验证用户名
     *
     * @param username
     * @return
     */
    public static boolean isUsername(String username) {
        // A null argument throws NullPointerException here, outside the try; the length test
        // rejects anything not exactly 11 characters before the regex runs.
        if (username.length() != 11) {
            return false;
        } else {
            try {
                Matcher matcher = usernamePattern.matcher(username);
                return matcher.matches();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 验证手机号码
     * (满足 13x~19x格式)
     *
     * @param strMobileNo
     * @return
     */
    public static boolean isMobileNo(String strMobileNo) {
        if (strMobileNo.length() != 11) {
            return false;
        } else {
            try {
                Matcher matcher = phonePattern.matcher(strMobileNo);
                return matcher.matches();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * chars is spliced into the regex as the minimum length, so it must be a decimal string: "8"
     * builds ".{8,}" and then ".{8,64}". Checks run in order and return 1 too short, 2 over 64, 4
     * a character outside 0x20–0x7E or fewer than 8, 6 leading space, 7 trailing space, and 9
     * fewer than three character classes.
     */
    public static int isComplexPassword(String password, String chars) {
        // 密文长度控制，长度不足chars
        Boolean bMinLength = Pattern.matches(".{" + chars + ",}", password);
        if (!bMinLength) {
            LogUtil.d("密码长度不够" + chars);
            return 1;
        }

        Boolean bMinLength2 = Pattern.matches(".{" + chars + ",64}", password);
        if (!bMinLength2) {
            LogUtil.d("密码长度超出");
            return 2;
        }

        Boolean bCharacter = Pattern.matches("^[\\x20-\\x7e]{8,64}$", password);
        if (!bCharacter) {
            LogUtil.d("不得输入字母、数字、特殊字符以外的符号");
            return 4;
        }

        Boolean bSpaceFirst = Pattern.matches("^[\\x20]+.*?", password);
        if (bSpaceFirst) {
            LogUtil.d("开头不得为空格");
            return 6;
        }

        Boolean bSpaceEnd = Pattern.matches(".*?[\\x20]$", password);
        if (bSpaceEnd) {
            LogUtil.d("结尾不得为空格");
            return 7;
        }

        int score = 0;
        Boolean bWeek = password.matches(".*?[a-z]+.*?");
        LogUtil.d("符合1");
        if (bWeek) score++;
        Boolean bNormal = password.matches(".*?[A-Z]+.*?");
        LogUtil.d("符合2");
        if (bNormal) score++;
        Boolean bStrong = password.matches(".*?[0-9]+.*?");
        LogUtil.d("符合3");
        if (bStrong) score++;
        // The symbol class covers 0x21–0x2F, 0x3A–0x40, 0x5B–0x5E, 0x60 and 0x7B–0x7E, which
        // leaves out underscore and space. So "abcdefg_1" scores only 2 (lowercase, digit) and
        // returns 9.
        Boolean bStronger = password.matches(".*?[\\x21-\\x2f\\x3a-\\x40\\x5b-\\x5e\\x60\\x7b-\\x7e]+.*?");
        LogUtil.d("符合4");
        if (bStronger) score++;

        // 至少使用字母（大小写），数字，符号中的 3 种组合
        if (score < 3) {
            return 9;
        }
        return 0;
    }
}
