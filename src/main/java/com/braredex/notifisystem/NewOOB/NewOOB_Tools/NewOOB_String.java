/*
 * Static helpers for form text: padding numbers, trimming trailing spaces, comparing strings, and
 * checking emails and password strength. Each EditText overload reads the field's text and
 * delegates to the String overload of the same name.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import android.widget.EditText;

public class NewOOB_String {

    /**
     * Pads with one leading zero when the value is below 10: 5 gives "05" and 12 gives "12".
     * Negatives are also below 10, so -3 gives "0-3".
     */
    public static String X10(int 值) {
        if (值 < 10)
            return "0" + 值;
        else
            return 值 + "";
    }

    /**
     * Removes only trailing ' ' characters, one per loop pass, while leading spaces and tabs stay.
     * "ab  " gives "ab", and an empty or all-space string gives "". A null Token throws.
     */
    public static String GetNoBlank(String Token) {
        while (Token.length() > 0) {
            if (Token.toCharArray()[(Token.length() - 1)] == ' ') {
                Token = Token.substring(0, Token.length() - 1);
            } else
                return Token;
        }
        return "";
    }

    public static boolean isEquals(EditText Password1, EditText Password2) {
        String P1 = Password1.getText().toString();
        String P2 = Password2.getText().toString();
        return isEquals(P1, P2);
    }

    public static boolean haveSpace(EditText Password1) {
        String P1 = Password1.getText().toString();
        return haveSpace(P1);
    }

    public static boolean haveSpace(String Password1) {
        return Password1.contains(" ");
    }

    /**
     * Two nulls are equal and a single null is unequal; otherwise String.equals decides.
     */
    public static boolean isEquals(final String Password1, final String Password2) {
        if (Password1 == null)
            return Password2 == null;
        else {
            if (Password2 == null)
                return false;
            else
                return Password1.equals(Password2);
        }
    }

    public static boolean isNone(EditText s) {
        String Password = s.getText().toString();
        return isNone(Password);
    }

    /**
     * Only the empty string counts, so " " is not none, and a null argument throws.
     */
    public static boolean isNone(String Password) {
        return Password.equals("");
    }

    public static boolean isEmail(EditText s) {
        String Password = s.getText().toString();
        return isEmail(Password);
    }

    public static boolean isEmail(String Password) {
        return Password.matches("^[_a-zA-Z0-9-]+([.][_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)*$") && Password.split("@")[1].length() > 2 && Password.split("@")[1].contains(".") && !Password.split("@")[1].substring(0, 1).equals(".") && !haveSpace(Password);
    }


    public static boolean isPWD(EditText s, int Bg, int Lt) {
        String Password = s.getText().toString();
        return isPWD(Password, Bg, Lt);
    }


    /**
     * Requires a digit, a lowercase letter, an uppercase letter and a special character, plus a
     * length in [Bg, Lt). With Bg 8 and Lt 21, lengths 8 through 20 pass.
     */
    public static boolean isPWD(String Password, int Bg, int Lt) {
        return hasNum(Password) && hasLowerCase(Password) && hasUpperCase(Password) && hasSpecialCharacter(Password) && isBigOfNum(Password, Bg) && isLessOfNum(Password, Lt);
    }

    public static boolean hasNum(EditText s) {
        String Password = s.getText().toString();
        return hasNum(Password);
    }

    public static boolean hasNum(String Password) {
        return Password.matches("^.*[\\d]+.*$");
    }


    public static boolean hasLowerCase(EditText s) {
        String Password = s.getText().toString();
        return hasLowerCase(Password);
    }

    public static boolean hasLowerCase(String s) {
        return s.matches("^.*[a-z]+.*$");
    }

    public static boolean hasUpperCase(EditText s) {
        String Password = s.getText().toString();
        return hasUpperCase(Password);
    }

    public static boolean hasUpperCase(String s) {
        return s.matches("^.*[A-Z]+.*$");
    }


    public static boolean hasSpecialCharacter(EditText s) {
        String Password = s.getText().toString();
        return hasSpecialCharacter(Password);
    }

    public static boolean hasSpecialCharacter(String s) {
        // \\W matches any character outside [a-zA-Z0-9_], so a space or punctuation counts but an
        // underscore does not.
        return s.matches("^.*[\\W]+.*$");
    }

    public static boolean isBigOfNum(EditText EditText, int Num) {
        String Password = EditText.getText().toString();
        return isBigOfNum(Password, Num);
    }


    public static boolean isBigOfNum(String String, int Num) {
        return String.length() >= Num;
    }

    public static boolean isLessOfNum(EditText EditText, int Num) {
        String Password = EditText.getText().toString();
        return isLessOfNum(Password, Num);
    }


    public static boolean isLessOfNum(String String, int Num) {
        return String.length() < Num;
    }

}
