package com.briverix.reading.bean;

import java.util.List;

/** Reply of ArithmeticThreeAction.a?querySelfTestArithmeticWorkUnFinishedList: one page of practice sets. */
public class StuFreeArithUnfinishedBean {
    public String code;
    public Page unFinishList;

    public static class Page {
        public boolean lastPage;
        public List<StuWork> pageElements;
    }
}
