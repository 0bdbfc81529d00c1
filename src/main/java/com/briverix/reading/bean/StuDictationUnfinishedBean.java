package com.briverix.reading.bean;

/**
 * The reply of ListeningAction.a?searchUnFinishedListByStu: one page of a student's unfinished
 * dictations, in the shape of StuReadUnfinishedBean.
 */
public class StuDictationUnfinishedBean extends StuReadUnfinishedBean {
}
