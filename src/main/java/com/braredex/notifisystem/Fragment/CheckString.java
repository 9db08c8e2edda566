/*
 * Static helpers for form validation and display text. EditText overloads convert to String and
 * delegate to the String version, so null text throws in the helpers that call a method on it. The
 * state, AM/PM and time texts are resolved through MainActivity.mainActivity, which must be set
 * before those methods run.
 */
package com.braredex.notifisystem.Fragment;

import android.widget.EditText;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.R;

public class CheckString {

    /**
     * Only codes 0, 1, 4, 5 and 6 have a text of their own. Any other value, such as 2 or 3,
     * returns defualt unchanged.
     */
    public static String LFState(String defualt ,int state) {
        if(state == 0) return MainActivity.mainActivity.getString(R.string.LiveFeed_State_Null);
        if(state == 1) return MainActivity.mainActivity.getString(R.string.LiveFeed_State_Calling);
        if(state == 4) return MainActivity.mainActivity.getString(R.string.LiveFeed_State_Connecting);
        if(state == 5) return MainActivity.mainActivity.getString(R.string.LiveFeed_State_Confirmed);
        if(state == 6) return MainActivity.mainActivity.getString(R.string.LiveFeed_State_Disconnected);
        return defualt;
    }

    /**
     * Keeps the last six characters of the part before the first '@' and prefixes the model with
     * its spaces removed. For example, deviceid "AB1234567@x" with model "Cam One" gives
     * "CamOne_234567". A prefix of six characters or fewer returns null. The length check covers a
     * split that yields no elements.
     */
    public static String GetNoSSID(String deviceid,String model) {
        if(deviceid == null || model == null) return null;
        if(deviceid.split("@").length > 0 && deviceid.split("@")[0].length() > 6){
            return model.replace(" ","") + "_" + deviceid.split("@")[0].substring(deviceid.split("@")[0].length() - 6,deviceid.split("@")[0].length());
        }
        return null;
    }

    /**
     * Expects a date of slash-separated fields, a space, then a time of colon-separated fields.
     * Hours map as follows: "13" gives 13%12=1, padded to "01" PM; "12" stays "12" PM; "00" gives
     * "00" AM; "24" gives "00" AM. The year keeps characters 2–3, so a four-digit year keeps its
     * last two digits. The output order is hh:mm AM/PM - month/day/yy.
     */
    public static String TimeText(String text) {
        String[] Dates = text.split(" ");
        String Date = Dates[0];
        String Time = Dates[1];

        String year = Date.split("/")[0].substring(2, 4);
        String month = Date.split("/")[1];
        String day = Date.split("/")[2];

        String hours = Integer.parseInt(Time.split(":")[0]) % 12 + "";
        hours = hours.length() == 1 ? "0" + hours : hours;
        hours = Time.split(":")[0].equals("12") ? "12" : hours;

        String ampm = Integer.parseInt(Time.split(":")[0]) != 24 && Integer.parseInt(Time.split(":")[0]) >= 12 ? MainActivity.mainActivity.getResources().getString(R.string.PM_Text) : MainActivity.mainActivity.getResources().getString(R.string.AM_Text);

        String minute = Time.split(":")[1];
        return hours + ":" + minute + " " + ampm + " - " + month + "/" + day + "/" + year;
    }

    /**
     * Removes trailing ' ' characters only. Leading spaces and other whitespace stay. For example,
     * "ab  " gives "ab", and an all-space input gives "".
     */
    public static String GetNoBlank(String text) {
        String processedText = text;
        while (processedText.length() > 0) {
            if (processedText.toCharArray()[processedText.length() - 1] != ' ') return processedText;
            processedText = processedText.substring(0, processedText.length() - 1);
        }
        return "";
    }


    public static boolean isEquals(EditText editText, EditText equalsText) {
        return isEquals(editText.getText().toString(), equalsText.getText().toString());
    }

    public static boolean haveSpace(EditText editText) {
        return haveSpace(editText.getText().toString());
    }

    public static boolean haveSpace(String text) {
        return text.contains(" ");
    }

    /**
     * Two nulls count as equal. Exactly one null counts as unequal.
     */
    public static boolean isEquals(String text, String equalsText) {
        if (text == null) return equalsText == null;
        if (equalsText == null) return false;
        return text.equals(equalsText);
    }

    public static boolean isNone(EditText editText) {
        return isNone(editText.getText().toString());
    }

    public static boolean isNone(String text) {
        // Only the empty string counts as none, so "  " is not none.
        return text.equals("");
    }

    public static boolean isEmail(EditText editText) {
        return isEmail(editText.getText().toString());
    }

    /**
     * The regex permits letters, digits, '_' and '-' in dot-separated runs on each side of '@'.
     * The domain must also be longer than 2 characters and contain a dot. isLessOfNum caps the
     * whole address at 63 characters.
     */
    public static boolean isEmail(String email) {
        return email.matches("^[_a-zA-Z0-9-]+([.][_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)*$") &&
                email.split("@")[1].length() > 2 &&
                email.split("@")[1].contains(".") &&
                !email.split("@")[1].substring(0, 1).equals(".") &&
                !haveSpace(email) &&
                isLessOfNum(email, 64);
    }

    public static boolean isPWD(EditText pwd, int leftNum, int rightNum) {
        return isPWD(pwd.getText().toString(), leftNum, rightNum);
    }

    /**
     * Needs a digit, a lowercase and an uppercase letter, and a special character. The length
     * range is half-open: with pwdLeftNum 8 and pwdRightNum 21, lengths 8 to 20 pass.
     */
    public static boolean isPWD(String pwd, int pwdLeftNum, int pwdRightNum) {
        return
                hasNum(pwd) &&
                hasLowerCase(pwd) &&
                hasUpperCase(pwd) &&
                hasSpecialCharacter(pwd) &&
                isBigOfNum(pwd, pwdLeftNum) &&
                isLessOfNum(pwd, pwdRightNum);
    }

    public static boolean hasNum(EditText editText) {
        return hasNum(editText.getText().toString());
    }

    public static boolean hasNum(String text) {
        return text.matches("^.*[\\d]+.*$");
    }

    public static boolean hasLowerCase(EditText editText) {
        return hasLowerCase(editText.getText().toString());
    }

    public static boolean hasLowerCase(String text) {
        return text.matches("^.*[a-z]+.*$");
    }

    public static boolean hasUpperCase(EditText editText) {
        return hasUpperCase(editText.getText().toString());
    }

    public static boolean hasUpperCase(String text) {
        return text.matches("^.*[A-Z]+.*$");
    }

    public static boolean hasSpecialCharacter(EditText editText) {
        return hasSpecialCharacter(editText.getText().toString());
    }

    public static boolean hasSpecialCharacter(String text) {
        // \W matches any non-word character, including a space. The underscore is a word
        // character, so it is checked separately.
        return text.matches("^.*[\\W]+.*$") || text.contains("_");
    }

    public static boolean isBigOfNum(EditText editText, int leftNum) {
        return isBigOfNum(editText.getText().toString(), leftNum);
    }

    public static boolean isBigOfNum(String text, int leftNum) {
        // Inclusive lower bound, so a length equal to leftNum passes.
        return text.length() >= leftNum;
    }

    public static boolean isLessOfNum(EditText editText, int rightNum) {
        return isLessOfNum(editText.getText().toString(), rightNum);
    }

    public static boolean isLessOfNum(String text, int rightNum) {
        // Strict upper bound, so a length equal to rightNum fails.
        return text.length() < rightNum;
    }

}
