package com.briverix.reading.bean;

/**
 * A function tile of the home page. HomeFragment only declares a list of these; the tiles are
 * built straight from the funcData JSON, so the class has no members.
 */
public class HomeFunctionBean {
}
