/*
 * Holds one page of points records under data: a total count and the records of this page, each
 * record keeping its type, amount, remark, description and creation time as strings.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's points records.
 */
public class PointsInfoBean extends BaseBean {
    private PointsDataBean data;

    public PointsDataBean getData() { return data; }

    public static class PointsDataBean implements Serializable {
        /**
         * This count is kept apart from pointsList, so it need not equal that list's size. It
         * defaults to 0 when absent.
         */
        private int total;
        private List<PointsListBean> pointsList;

        public int getTotal() { return total; }
        public List<PointsListBean> getPointsList() { return pointsList; }

        public static class PointsListBean implements Serializable {
            private String integralType;
            private String integral;
            private String remark;
            private String desc;
            private String createTime;

            public String getIntegralType() { return integralType; }
            public String getIntegral() { return integral; }
            public String getRemark() { return remark; }
            public String getDesc() { return desc; }
            public String getCreateTime() { return createTime; }
        }
    }
}
