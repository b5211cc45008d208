/*
 * Lets the user pick one image from the device's external image store and returns its absolute
 * path to the caller through the static Bimp.drr. onCreate clears Bimp.drr and builds the grid. It
 * then loads images at once if read permission is already granted; otherwise it requests the
 * permission and loads from onRequestPermissionsResult. A tap puts only that path in Bimp.drr and
 * finishes with result code 1. The back arrow and the back key both go through cancel. imageList
 * is shared with the adapter, so refilling it and calling notifyDataSetChanged updates the grid.
 */
package com.bratarel.whdoctor.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.view.Bimp;
import com.bratarel.whdoctor.view.ImageItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *        选择图片页面（手机相册）
 *        点选一张图片：绝对路径放入 Bimp.drr，setResult(1) 后关闭
 *        返回：Bimp.drr 清空，RESULT_CANCELED
 */

public class PickPhotoActivity extends BaseActivity {

    private static final int REQUEST_READ_STORAGE = 2 ;

    private GridView pickphoto_grid ;
    private TextView pickphoto_empty ;

    /**
     * This is the same instance the adapter holds. It is cleared and refilled in place rather than
     * replaced, otherwise the adapter would keep showing the old list.
     */
    private List<ImageItem> imageList = new ArrayList<ImageItem>() ;
    private PickPhotoAdapter adapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_pickphoto);
        // 不把上次未取走的路径带回去
        Bimp.drr.clear();
        initTitle();
        initView();

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            loadImages();
        }else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    /**
     *               标题栏
     */
    private void initTitle(){
        ImageView btn_back=getViewById(R.id.btn_back) ;
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        TextView txt_title=getViewById(R.id.txt_title) ;
        txt_title.setText("选择图片");
    }

    private void initView(){
        pickphoto_grid = getViewById(R.id.pickphoto_grid) ;
        pickphoto_empty = getViewById(R.id.pickphoto_empty) ;
        // Whenever imageList is empty, the grid is hidden and pickphoto_empty is shown instead.
        // This happens before loading, after a refusal, or when no readable image exists.
        pickphoto_grid.setEmptyView(pickphoto_empty);

        adapter = new PickPhotoAdapter(getContext(), imageList) ;
        pickphoto_grid.setAdapter(adapter);
        pickphoto_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 只选一张：调用处把 Bimp.drr 当作一个文件路径使用
                Bimp.drr.clear();
                // position indexes imageList directly. This works because the adapter shows this
                // very list in the same order.
                Bimp.drr.add(imageList.get(position).imagePath);
                // 1 is a custom result code, not RESULT_OK (-1), so the caller must test for 1.
                setResult(1);
                finish();
            }
        });
    }

    /**
     *               读取手机中的图片，新的在前
     */
    private void loadImages(){
        // Clearing first means a repeated call rebuilds the list instead of appending to it.
        imageList.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null ;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null){
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()){
                    String path = cursor.getString(dataIndex);
                    // Rows rejected by StringUtils.isNotNull are skipped, as are rows whose file
                    // no longer exists. So every entry pointed to an existing file when it was
                    // loaded.
                    if (StringUtils.isNotNull(path) && new File(path).exists()){
                        ImageItem item = new ImageItem();
                        item.imagePath = new File(path).getAbsolutePath();
                        imageList.add(item);
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // This runs even when the query failed or returned null, so the grid then falls back to
        // the empty view.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE){
            // An empty grantResults array, which means the request was interrupted, counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                loadImages();
            }else {
                // A refusal only shows a toast; the screen stays open on the empty view.
                ToastUtil.showShort(getContext(),"没有读取相册的权限");
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Used by both the back arrow and the back key, so each leaves Bimp.drr empty and reports
     * RESULT_CANCELED.
     */
    private void cancel(){
        Bimp.drr.clear();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     *               图片网格
     */
    private class PickPhotoAdapter extends BaseAdapter {

        private List<ImageItem> list ;
        private LayoutInflater layoutInflater ;
        private Context context ;

        public PickPhotoAdapter(Context context, List<ImageItem> list) {
            this.context = context ;
            this.list = list ;
            this.layoutInflater = LayoutInflater.from(context) ;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView ;
            // A recycled row already carries its ImageView in its tag, which saves a findViewById
            // call per bind.
            if (convertView == null){
                convertView = layoutInflater.inflate(R.layout.layout_item_pickphoto, parent, false);
                imageView = convertView.findViewById(R.id.pickphoto_image);
                convertView.setTag(imageView);
            }else {
                imageView = (ImageView) convertView.getTag();
            }
            // Loading into an ImageView that Glide already used replaces the earlier request, so a
            // reused row does not keep the previous image. mrtp is shown while the file loads.
            Glide.with(context).load(new File(list.get(position).imagePath))
                    .placeholder(R.drawable.mrtp)
                    .centerCrop()
                    .into(imageView);
            return convertView;
        }
    }
}
