package com.briverix.reading.bean;

/**
 * The reply of ListeningActionThree.a?queryFreedomUnFinishedWorkList, in the shape of
 * FreeDictationFinishedBean.
 */
public class FreeDictationUnfinishedBean extends FreeDictationFinishedBean {
}
