/*
 * Lets the user pick a province, city and district from a JSON list read out of the app's assets,
 * shown in three linked NumberPickers. Each picker's value is a position in the current level's
 * list, so a province change rebuilds the cities and a city change rebuilds the districts, and
 * both restart at 0. On confirm the three positions are turned back into JSON objects, and the
 * listener gets their names plus the district's zipcode. Cancel and confirm both dismiss. If the
 * file cannot be read or parsed, every picker shows one blank row and confirm closes without a
 * callback.
 */
package com.bratarel.whdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.bratarel.whdoctor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省 / 市 / 区 选择对话框，数据来自 assets/address.json
 * 确定时回调 OnAddressCListener，然后关闭
 */
public class ChangeAddressDialog extends Dialog {

    private static final String ADDRESS_FILE = "address.json";

    private NumberPicker address_province;
    private NumberPicker address_city;
    private NumberPicker address_district;

    // 省份列表：name, city[ name, area[ name, zipcode ] ]
    private JSONArray provinces = new JSONArray();

    /**
     * Read only when confirm is clicked, so it may be set before or after show(); while it is
     * null, confirm just closes the dialog.
     */
    private OnAddressCListener onAddressCListener;

    public ChangeAddressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window throws because
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_address);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        address_province = findViewById(R.id.address_province);
        address_city = findViewById(R.id.address_city);
        address_district = findViewById(R.id.address_district);
        initPicker(address_province);
        initPicker(address_city);
        initPicker(address_district);

        provinces = readAddress(getContext());

        // 换省时刷新市，换市时刷新区
        address_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        address_city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts();
            }
        });

        // setValue(0) inside setValues does not fire the change listeners, so the first cities and
        // districts have to be filled by calling updateCities directly.
        setValues(address_province, names(provinces));
        updateCities();

        Button address_cancel = findViewById(R.id.address_cancel);
        Button address_confirm = findViewById(R.id.address_confirm);
        address_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        address_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picker values are positions in the lists shown and are used here as indexes into
                // the JSON arrays. For example, province 0, city 0 and district 0 select the first
                // entry at each level.
                JSONObject province = provinces.optJSONObject(address_province.getValue());
                JSONObject city = province == null ? null
                        : province.optJSONArray("city").optJSONObject(address_city.getValue());
                JSONObject district = city == null ? null
                        : city.optJSONArray("area").optJSONObject(address_district.getValue());
                // With no district, because the data is empty or a city has no areas, there is no
                // callback, but the dialog still closes.
                if (onAddressCListener != null && district != null) {
                    onAddressCListener.onClick(province.optString("name"), city.optString("name"),
                            district.optString("name"), district.optString("zipcode"));
                }
                dismiss();
            }
        });
    }

    /**
     * 设置确定时的回调（在 show() 之后调用）
     */
    public void showSelectedResult(OnAddressCListener listener) {
        this.onAddressCListener = listener;
    }

    private void initPicker(NumberPicker picker) {
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values can be scrolled but not typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The district list must be rebuilt after the cities, because the city selection has just been
     * reset to 0.
     */
    private void updateCities() {
        JSONObject province = provinces.optJSONObject(address_province.getValue());
        setValues(address_city, names(province == null ? null : province.optJSONArray("city")));
        updateDistricts();
    }

    /**
     * Looks up the province and city again from the pickers; a missing level at any point gives an
     * empty district list.
     */
    private void updateDistricts() {
        JSONObject province = provinces.optJSONObject(address_province.getValue());
        JSONArray cities = province == null ? null : province.optJSONArray("city");
        JSONObject city = cities == null ? null : cities.optJSONObject(address_city.getValue());
        setValues(address_district, names(city == null ? null : city.optJSONArray("area")));
    }

    /**
     * 换一组显示内容：先清掉旧内容再改范围，否则新范围比旧内容长时会出错
     */
    private static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // With min and max both 0, the picker needs one displayed entry, so a blank row stands in
        // for an empty list.
        if (values.length == 0) {
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
        } else {
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
        }
        picker.setValue(0);
        // Wrapping is turned off after the new range is set, so the wheel stops at its first and
        // last rows.
        picker.setWrapSelectorWheel(false);
    }

    /**
     * Collects the name of each JSON object in order. A null array gives an empty result,
     * non-object entries are skipped, and a missing name becomes an empty string.
     */
    private static String[] names(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item.optString("name"));
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks and parses it as UTF-8 JSON. On a read or
     * parse error it prints the trace and returns an empty array, and the stream is closed in
     * every case.
     */
    private static JSONArray readAddress(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(ADDRESS_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new JSONArray();
    }

    public interface OnAddressCListener {
        void onClick(String province, String city, String district, String zipCode);
    }
}
