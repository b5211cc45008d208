/*
 * Builds the app's small dialogs and passes the user's choice back through one-method callback
 * interfaces. Text entry, single-choice lists over strings or maps, an address picker and a bottom
 * photo-source sheet each show their dialog at once and return. The result arrives later through
 * DialogSelect, DialogSelectTwn or DialogOnClick. Each dialog closes itself after a choice, so
 * callers need not keep a reference to it.
 */
package com.bratarel.whdoctor.utilall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.view.ChangeAddressDialog;

import java.util.List;
import java.util.Map;

public class DialogUtil {
    public interface DialogSelect {
        void Select(String str);
    }

    /**
     * Callback for list entries that carry both an id and a display name, each delivered trimmed.
     */
    public interface DialogSelectTwn {
        void Select(String id, String str);
    }

    public static void EdittextDialog(final Context context, String
            title, final DialogSelect dialogSelect) {
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context).setTitle(title).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed before delivery, so all-blank input arrives as an empty
                        // string. Cancel delivers nothing to the callback.
                        dialogSelect.Select(editText.getText().toString()
                                .trim());
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public static void SingleSelectionDialog(final Context context, final
    String[] items, String title, String oldstr, final DialogSelect
                                                         dialogSelect) {
        // The preselected item defaults to the first one. The loop keeps the last match, so when
        // items are duplicated the later one is checked. oldstr must not be null, because equals
        // is called on it.
        int index = 0;
        for (int i = 0; i < items.length; i++) {
            if (oldstr.equals(items[i])) {
                index = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener
                () {
            public void onClick(DialogInterface dialog, int which) {
                // A tap reports the item and closes the dialog at once; there is no confirm
                // button.
                dialogSelect.Select(items[which]);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void SingleSelectionDialog(Context context, final List
                                                     <Map<String, Object>> towritelist, String mytitle,
                                             String oldselect, final String idKey, final String nameKey,
                                             final DialogSelectTwn dialogSelectTwn) {
        // Each map's nameKey value, trimmed, becomes a label, and k marks the last label equal to
        // oldselect, defaulting to 0. For example, names " A " and "B" with oldselect "B"
        // preselect index 1. Every map must hold a non-null value under nameKey.
        int k = 0;
        final String[] dialogitem = new String[towritelist.size()];
        for (int i = 0; i < towritelist.size(); i++) {
            String newitems = towritelist.get(i).get(nameKey).toString().trim();
            if (oldselect.equals(newitems)) {
                k = i;
            }
            dialogitem[i] = newitems;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(mytitle);
        builder.setSingleChoiceItems(dialogitem, k, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both dialogitem and towritelist, because both were filled in the
                // same order. This means the id returned belongs to the tapped label.
                dialogSelectTwn.Select(towritelist.get(which).get(idKey)
                        .toString().trim(), towritelist.get(which).get(nameKey)
                        .toString().trim());
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void PickAddressDialog(Context context, final
    DialogSelect dialogSelect) {
        final ChangeAddressDialog mChangeAddressDialog = new
                ChangeAddressDialog(context);
        mChangeAddressDialog.show();
        mChangeAddressDialog.showSelectedResult(new ChangeAddressDialog
                .OnAddressCListener() {
            @Override
            public void onClick(String mCurrentProviceName, String
                    mCurrentCityName, String mCurrentDistrictName, String
                                        mCurrentZipCode) {
                // Province, city and district are joined with single spaces, and the zip code is
                // dropped.
                dialogSelect.Select(mCurrentProviceName + " " +
                        mCurrentCityName + " " + mCurrentDistrictName);
            }
        });
    }

    /**
     * Receives 1 or 2 from the first two buttons of showDialog. The third button only closes the
     * sheet.
     */
    public interface DialogOnClick {
        public void OnClick(int num);
    }

    public static void showDialog(Context ctx, final DialogOnClick
            dialogOnClick) {
        ctx.getSharedPreferences("SP_NAME", 0);
        // ctx must be an Activity, because its layout inflater and window manager are reached
        // through this cast.
        LayoutInflater factory = ((Activity) ctx).getLayoutInflater();//获取LayoutInflater对象
        View view = factory.inflate(R.layout.photo_choose_dialog, null);//这里将对话框的布局文件放进来
        final Dialog dialog = new Dialog(ctx, R.style
                .transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // x is 0, y is the full display height, and width matches the parent, so the sheet spans
        // the screen width.
        wl.y = ((Activity) ctx).getWindowManager().getDefaultDisplay()
                .getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Button mianfei = view.findViewById(R.id.dialogbutton01);
        mianfei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is reported before the dialog is cancelled, and the second button below
                // reports 2.
                dialogOnClick.OnClick(1);
                dialog.cancel();
            }
        });

        Button bendi = view.findViewById(R.id.dialogbutton02);
        bendi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOnClick.OnClick(2);
                dialog.cancel();
            }
        });

        Button fanhui = view.findViewById(R.id.dialogbutton03);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The edited attributes are applied to the window here, after the buttons are wired and
        // before the dialog is shown.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
