package com.bratarel.whdoctor.view;

import java.io.Serializable;
import java.util.List;

/**
 * 类: ImageBucket <br>
 */
public class ImageBucket implements Serializable {
	// 图片数量
	public int count = 0;
	// 目录名
	public String bucketName;
	// 图片列表, 路径列表
	public List<ImageItem> imageList;
}
