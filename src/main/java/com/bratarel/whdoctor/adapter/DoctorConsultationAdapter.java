/*
 * Lists question rows in a ListView, each with a title, the asker's sex and age, a creation time,
 * and a marker that appears only for answered entries. setlist replaces the backing list and calls
 * notifyDataSetChanged. getView inflates a row only when no recycled view is supplied, keeps six
 * TextViews in a ViewHolder tag, and then sets every text and visibility for the position. Because
 * visibility is set in both branches, recycled rows never keep a stale marker.
 */
package com.bratarel.whdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratarel.whdoctor.R;

import java.util.List;
import java.util.Map;

public class DoctorConsultationAdapter extends BaseAdapter {


    /**
     * Each map needs creaTime, userSex, queTitle, queBuckup, age and answered. All are read with
     * toString() and trimmed.
     */
    private List<Map<String, Object>> doclist;
    private Context context;

    public DoctorConsultationAdapter(Context context, List<Map<String, Object>> doclist) {
        this.doclist = doclist;
        this.context = context;
    }

    /**
     * Stores the given list without copying it, and makes the ListView query it again.
     */
    public void setlist(List<Map<String, Object>> doclist) {
        this.doclist = doclist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return doclist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Reuses the ViewHolder from a recycled view's tag. Otherwise it inflates the row and
        // looks up all six views once.
        if (convertView == null) {
            viewholder= new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_doctorconsultation, parent, false);
            viewholder.text01 = convertView.findViewById(R.id.text01);
            viewholder.text02 = convertView.findViewById(R.id.text02);
            viewholder.text03 = convertView.findViewById(R.id.text03);
            viewholder.text04 = convertView.findViewById(R.id.text04);
            viewholder.text05 = convertView.findViewById(R.id.text05);
            viewholder.text_time = convertView.findViewById(R.id.text_time);
            convertView.setTag(viewholder);}
         else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Trimming means surrounding whitespace does not affect the comparisons below. For
        // example, " 1 " still matches "1".
        String creaTime = doclist.get(position).get("creaTime").toString().trim();
        String userSex = doclist.get(position).get("userSex").toString().trim();
        String queTitle = doclist.get(position).get("queTitle").toString().trim();
        String queBuckup = doclist.get(position).get("queBuckup").toString().trim();
        String age = doclist.get(position).get("age").toString().trim();
        String answered = doclist.get(position).get("answered").toString().trim();

        // Only "0" and "1" name a sex in text04; any other value clears it.
        if (userSex.equals("0")){
            viewholder.text04.setText("女");}
        else if (userSex.equals("1")){
            viewholder.text04.setText("男");
        }
        else {viewholder.text04.setText("");}
        // The marker in text02 shows only when answered is exactly "true" after trimming. Because
        // equals is case-sensitive, "TRUE" or "1" hide it.
        if (answered.equals("true")){
            viewholder.text02.setVisibility(View.VISIBLE);}
        else {viewholder.text02.setVisibility(View.GONE);}

        viewholder.text_time.setText(creaTime);
        viewholder.text01.setText(queTitle);
        viewholder.text03.setText(queBuckup);
       // Age is shown as stored, with no unit added.
       viewholder.text05.setText(age);
        // text03 receives queBuckup above but is then set to GONE on every bind, so that text is
        // never visible.
        viewholder.text03.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder{
        TextView text_time;
        TextView text01;
        TextView text02;
        TextView text03;
        TextView text04;
        TextView text05;
    }
}
