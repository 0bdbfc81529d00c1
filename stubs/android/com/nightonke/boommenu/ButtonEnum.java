// Stand-in for BoomMenu 2.x (com.nightonke.boommenu), which no registry serves: the kinds of buttons
// the menu shows.
package com.nightonke.boommenu;

public enum ButtonEnum {
    SimpleCircle, TextInsideCircle, TextOutsideCircle, Ham, Unknown
}
