package com.zalvolio.sitech.fragment;

import androidx.fragment.app.Fragment;

// 车型基类

public class BaseCarFragment extends Fragment {
    // 刷新车辆状态
    public void onCarStatusRefresh(){

    }


}
