/*
 * Wraps a list of ArtWorkBean and a boolean last on top of whatever CommonBean supplies.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class ArtWorksBeans extends CommonBean{

    public boolean last;
    public List<ArtWorkBean> data;
}
