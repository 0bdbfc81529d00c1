// Stand-in for BoomMenu 2.x (com.nightonke.boommenu.Piece), which no registry serves: how the dots on
// the menu button are arranged. Each value has a number (HAM_n is 34 + n, DOT_k_1 is k, matching the
// ButtonPlaceEnum with the same number) and a piece count.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_5_1(5, 5), DOT_6_1(6, 6), DOT_7_1(7, 7), DOT_8_1(8, 8), DOT_9_1(9, 9),
    HAM_1(35, 1), HAM_2(36, 2), HAM_3(37, 3), HAM_4(38, 4), HAM_5(39, 5), HAM_6(40, 6),
    Share(41, 3), Custom(42, -1), Unknown(-1, -1);

    private final int value, pieceNumber;

    PiecePlaceEnum(int value, int pieceNumber) {
        this.value = value;
        this.pieceNumber = pieceNumber;
    }

    public int getValue() {
        return value;
    }

    public int pieceNumber() {
        return pieceNumber;
    }

    public static PiecePlaceEnum getEnum(int value) {
        for (PiecePlaceEnum place : values()) {
            if (place.value == value) return place;
        }
        return Unknown;
    }
}
