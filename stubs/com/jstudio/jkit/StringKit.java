// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit;

public final class StringKit {
    private StringKit() {
    }

    /** A mainland China mobile number: 11 digits, starting 13 to 19. */
    public static boolean isPhone(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /** Digits only. */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }
}
