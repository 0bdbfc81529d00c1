package com.briverix.reading.bean;

import java.util.List;

/** Reply of ArithmeticThreeAction.a?querySelfTestArithmeticWorkFinishedList: one page of practice sets. */
public class StuFreeArithFinishedBean {
    public String code;
    public Page finishList;

    public static class Page {
        public boolean lastPage;
        public List<StuWork> pageElements;
    }
}
