package com.bratarel.whdoctor.view;

import java.io.Serializable;

/**
 * 类: ImageItem <br>
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	// 图片的绝对路径
	public String imagePath;
}
