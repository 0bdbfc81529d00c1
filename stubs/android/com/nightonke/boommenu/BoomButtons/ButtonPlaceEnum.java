// Stand-in for BoomMenu 2.x (com.nightonke.boommenu.BoomButtons), which no registry serves: how the
// menu's buttons are arranged. Numbers match PiecePlaceEnum (SC_k_1 is k, HAM_n is 34 + n).
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    SC_5_1(5, 5), SC_6_1(6, 6), SC_7_1(7, 7), SC_8_1(8, 8), SC_9_1(9, 9),
    HAM_1(35, 1), HAM_2(36, 2), HAM_3(37, 3), HAM_4(38, 4), HAM_5(39, 5), HAM_6(40, 6),
    Horizontal(41, -1), Vertical(42, -1), Custom(43, -1), Unknown(-1, -1);

    private final int value, buttonNumber;

    ButtonPlaceEnum(int value, int buttonNumber) {
        this.value = value;
        this.buttonNumber = buttonNumber;
    }

    public int getValue() {
        return value;
    }

    public int buttonNumber() {
        return buttonNumber;
    }

    public static ButtonPlaceEnum getEnum(int value) {
        for (ButtonPlaceEnum place : values()) {
            if (place.value == value) return place;
        }
        return Unknown;
    }
}
