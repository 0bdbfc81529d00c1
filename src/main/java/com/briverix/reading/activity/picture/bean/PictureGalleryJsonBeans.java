/*
 * Wraps a list of PictureGalleryItemBean with a boolean last, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class PictureGalleryJsonBeans extends CommonBean {

    public boolean last;
    public List<PictureGalleryItemBean> data;
}
