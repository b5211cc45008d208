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
import com.bratarel.whdoctor.entity.Case;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Case rows: a title line, a type/body line and up to five myimage picked from the case's
 * nine image fields.
 */
public class MedicalRecordsAdministrationFragment1ListViewAdapter extends BaseAdapter {
    private Context context;
    private List<Case> data1;
    private LayoutInflater layoutInflater;
    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear after
     * notifyDataSetChanged. A null list makes getCount throw.
     */
    public MedicalRecordsAdministrationFragment1ListViewAdapter(Context context, List<Case> data) {
        this.context = context;
        this.data1 = data;
        this.layoutInflater = LayoutInflater.from(this.context);
    }


    public void setlist(List<Case> data) {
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
        if (convertView == null) {
            zujian1 = new Zujian1();
            convertView = layoutInflater.inflate(R.layout.medicalrecordsadministration_listview1, parent, false);
            zujian1.title = convertView.findViewById(R.id.title);
            zujian1.content = convertView.findViewById(R.id.content);
            zujian1.imageView01 = convertView.findViewById(R.id.image01);
            zujian1.imageView02 = convertView.findViewById(R.id.image02);
            zujian1.imageView03 = convertView.findViewById(R.id.image03);
            zujian1.imageView04 = convertView.findViewById(R.id.image04);
            zujian1.imageView05 = convertView.findViewById(R.id.image05);
            zujian1.line_linear = convertView.findViewById(R.id.line_linear);
            convertView.setTag(zujian1);
        } else {
            zujian1 = (Zujian1) convertView.getTag();
        }

        // These three values are not passed through returnStr, so a null one is printed as the
        // text "null" by string concatenation.
        String case_title = data1.get(position).getCase_title();
        String case_type = data1.get(position).getCase_type();
        String case_body = data1.get(position).getCase_body();

        String image01 = StringUtils.returnStr(data1.get(position).getCase_img01());
        String image02 = StringUtils.returnStr(data1.get(position).getCase_img02());
        String image03 = StringUtils.returnStr(data1.get(position).getCase_img03());
        String image04 = StringUtils.returnStr(data1.get(position).getCase_process_img01());
        String image05 = StringUtils.returnStr(data1.get(position).getCase_process_img02());
        String image06 = StringUtils.returnStr(data1.get(position).getCase_process_img03());
        String image07 = StringUtils.returnStr(data1.get(position).getCase_res_img01());
        String image08 = StringUtils.returnStr(data1.get(position).getCase_res_img02());
        String image09 = StringUtils.returnStr(data1.get(position).getCase_res_img03());

        // All nine URLs are joined with commas in the same order as urls. The result is stored
        // on line_linear by the setTag call below and read back inside the loop.
        String imageurl = image01+","+image02+","+image03+","+image04+","+image05+","+image06+","+image07+","+image08+","+image09;


        List<String> urls = new ArrayList<String>();
        urls.add(image01);
        urls.add(image02);
        urls.add(image03);
        urls.add(image04);
        urls.add(image05);
        urls.add(image06);
        urls.add(image07);
        urls.add(image08);
        urls.add(image09);


        ImageView[] myimage = new ImageView[5];
        myimage[0] = zujian1.imageView01;
        myimage[1] = zujian1.imageView02;
        myimage[2] = zujian1.imageView03;
        myimage[3] = zujian1.imageView04;
        myimage[4] = zujian1.imageView05;

        zujian1.title.setText("病例名称："+case_title);
        zujian1.content.setText("分类："+case_type+"   主题： "+case_body);
        zujian1.line_linear.setTag(imageurl);

        // Fill the image slots with the next non-empty image URLs in order
        int index = -1;
        // index is the last position in urls already shown, so each slot scans only after it and
        // no URL fills two slots. Empty entries set the placeholder on the current slot and the
        // scan goes on. Example: entries ["", "a", "", "b", ...] put "a" in slot 0 (index becomes
        // 1) and "b" in slot 1 (index becomes 3). At most the first five non-empty URLs of the
        // nine are shown. Each slot starts from the placeholder, so a recycled row keeps no
        // thumbnail of the case it showed before once the URLs run out.
        for(int i = 0;i<myimage.length;i++) {
            myimage[i].setImageResource(R.drawable.tj_big2x);
            for(int j = 0;j<urls.size();j++) {
                if(j>index) {
                    if(StringUtils.isNotNull(urls.get(j))) {
                        String myurl = (String)zujian1.line_linear.getTag();
                        if(myurl.contains(urls.get(j))) {
                            LoadLocalGlideUtil.displayFromNetwork(context, urls.get(j), myimage[i], 2);
                        }else{
                            myimage[i].setImageResource(R.drawable.tj_big2x);
                        }
                        index = j;
                        break;
                    }else{
                        myimage[i].setImageResource(R.drawable.tj_big2x);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * The holder is kept in convertView's tag, so recycled rows reuse these views without calling
     * findViewById again.
     */
    public final class Zujian1 {
        private LinearLayout line_linear;
        private TextView title,content;
        private ImageView imageView01,imageView02,imageView03,imageView04,imageView05;
    }

}
