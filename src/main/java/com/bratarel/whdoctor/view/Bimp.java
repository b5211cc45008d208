package com.bratarel.whdoctor.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图结果：PickPhotoActivity 把选中图片的绝对路径放在这里，调用处读取后清空
 */
public class Bimp {

    // 选中图片的绝对路径
    public static List<String> drr = new ArrayList<String>();
}
