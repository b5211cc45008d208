/*
 * Builds a multipart request body whose text parts are the given name/value pairs. Each pair is
 * encoded as text/plain in charsetName; mode, boundary and charset go to MultipartEntity.
 */
package com.bratarel.whdoctor.network;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 上传文件用的 multipart 请求体：表单参数作为文本部分，文件由调用方 addPart 加入
 */
public class BaseEntity extends MultipartEntity {

    public BaseEntity(List<NameValuePair> params, String charsetName, HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
        // A null params list gives a body with no text parts. An unknown charsetName throws from
        // Charset.forName.
        if (params != null) {
            ContentType textType = ContentType.create("text/plain", Charset.forName(charsetName));
            for (NameValuePair pair : params) {
                addPart(pair.getName(), new StringBody(pair.getValue(), textType));
            }
        }
    }
}
