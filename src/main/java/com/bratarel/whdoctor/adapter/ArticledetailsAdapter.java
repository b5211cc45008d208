/*
 * Adds no behaviour of its own: the context and row maps go straight to
 * Fragment3_1listviewadatper.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 文章详情下方的文章列表（猜你喜欢），行与文章列表相同
 */
public class ArticledetailsAdapter extends Fragment3_1listviewadatper {

    public ArticledetailsAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

}
