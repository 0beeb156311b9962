package com.zalvolio.sitech.module.lanuch;

import com.zalvolio.sitech.model.bean.adv_recommend.AdvBeanV2;

public interface LaunchAdListener {
    /**
     * 资源文件加载完成
     *
     * @param resourceType 1 图片 2 视频 3 动图
     * @param filePath     本地文件路径
     * @param advBean      广告信息
     */
    void onAdReady(int resourceType, String filePath, AdvBeanV2 advBean);

    /**
     * 关闭当前的广告界面
     */
    void onAdDismissed();

    /**
     * 请求广告资源失败
     *
     * @param serverFail {@code true}: 服务器没有广告资源
     */
    void onAdRequestFailed(boolean serverFail);
}
