// Stand-in for lzy ImagePicker (com.lzy.imagepicker), which no registry serves: one picked image,
// held by its path (a local file or a URL).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
