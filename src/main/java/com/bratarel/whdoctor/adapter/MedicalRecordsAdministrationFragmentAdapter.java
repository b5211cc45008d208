/*
 * Adds nothing to Fragment3Adapter. The pages are the fragments passed to the constructor, in list
 * order.
 */
package com.bratarel.whdoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 病历管理两个页面（服务器病历、本地病历）的适配器
 */
public class MedicalRecordsAdministrationFragmentAdapter extends Fragment3Adapter {

    public MedicalRecordsAdministrationFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }

}
