package com.briverix.reading.bean;

/**
 * The reply of ListeningAction.a?searchFinishedListByStu: one page of a student's finished
 * dictations, in the shape of StuReadFinishedBean.
 */
public class StuDictationFinishedBean extends StuReadFinishedBean {
}
