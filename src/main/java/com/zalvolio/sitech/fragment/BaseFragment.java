package com.zalvolio.sitech.fragment;

import androidx.fragment.app.Fragment;

// 页面基类

public class BaseFragment extends Fragment {
    // 刷新页面数据
    public void onRefresh() {
    }
}
