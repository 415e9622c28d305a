// Stand-in for the ImagePicker library's settings: how many images the picker may return.
package com.lzy.imagepicker;

public class ImagePicker {

    private static ImagePicker instance;

    private int selectLimit = 9;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }
}
