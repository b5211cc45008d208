/*
 * Binds consultation rows from a list of maps to a title, a user name, a position label and an
 * avatar. The list is held by reference; setlist swaps it and redraws, and getItem hands back the
 * row's map itself. Child views are found once per inflated row and kept in Zujian1 on the row's
 * tag, so for recycled rows getView only rebinds text, visibility and the image.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * <p>功能描述 图文咨询 listview的适配器<p/>
 */
public class MyPictureTextconSultation1ListViewAdatper extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data1;
    private LayoutInflater layoutInflater;
    /**
     * The inflater is built once here from the context and reused for every new row.
     */
    public MyPictureTextconSultation1ListViewAdatper(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data1 = data;
        this.layoutInflater = LayoutInflater.from(this.context);
    }


    public void setlist(List<Map<String, Object>> data) {
        data1 = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data1.size();
    }

    @Override
    public Object getItem(int position) {
        return data1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        Zujian1 zujian1;
        // A null convertView means a new row; otherwise its Zujian1 already points at the inflated
        // children.
        if (convertView == null) {
            zujian1 = new Zujian1();
            convertView = layoutInflater.inflate(R.layout.mypicturetextconsultation1listview, parent, false);
            zujian1.title = convertView.findViewById(R.id.title);
            zujian1.wdtwzx_tv1 = convertView.findViewById(R.id.wdtwzx_tv1);
            zujian1.position_ = convertView.findViewById(R.id.position);
            zujian1.headPicUrl_ = convertView.findViewById(R.id.mypicturetextconsultation_im);
            zujian1.line_in = convertView.findViewById(R.id.line_in);
            convertView.setTag(zujian1);
        } else {
            zujian1 = (Zujian1) convertView.getTag();
        }
        // Keys headPicUrl, userName, queTitle and position must each hold a non-null value, as
        // toString is called on each; all four are trimmed.
        String headPicUrl = data1.get(position).get("headPicUrl").toString().trim();
        String userName = data1.get(position).get("userName").toString().trim();
        String queTitle = data1.get(position).get("queTitle").toString().trim();
        String positionText = data1.get(position).get("position").toString().trim();

        // Texts are set on every bind, so a recycled row never keeps an earlier row's title, name
        // or position.
        zujian1.title.setText(queTitle);
        zujian1.wdtwzx_tv1.setText(userName);
        zujian1.position_.setText(positionText);

        // Hides the position label when its value is empty and shows it again otherwise, as the
        // row may be recycled.
        if(!StringUtils.isNotNull(positionText)) {
            zujian1.position_.setVisibility(View.GONE);
        }else{
            zujian1.position_.setVisibility(View.VISIBLE);
        }
        // The avatar loads when either the name or the URL is non-empty, so an empty URL can still
        // reach the loader. Only when both are empty is line_in hidden; otherwise it is shown.
        if(StringUtils.isNotNull(userName)||StringUtils.isNotNull(headPicUrl)) {
            zujian1.line_in.setVisibility(View.VISIBLE);
            LoadLocalGlideUtil.displayFromNetwork(context, headPicUrl, zujian1.headPicUrl_, 0);
        }else{
            zujian1.line_in.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the looked-up children of one inflated row; it stays as that row's tag for as long as
     * the row is recycled.
     */
    public final class Zujian1 {
        private TextView wdtwzx_tv1,position_;
        private TextView title;
        private ImageView headPicUrl_;
        private  LinearLayout line_in;
    }

}
