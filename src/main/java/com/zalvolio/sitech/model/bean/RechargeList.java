/*
 * Carries e-money records as a flat list. Each record has a business id, a type name, an integer
 * balance type, an amount and a creation time.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of e-money records.
 */
public class RechargeList extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String bizId;
        private String bizTypeName;
        private int balanceType;
        /**
         * The amount is kept as a string, so any arithmetic needs parsing first.
         */
        private String num;
        private String createTime;

        public String getBizId() { return bizId; }
        public String getBizTypeName() { return bizTypeName; }
        public int getBalanceType() { return balanceType; }
        public String getNum() { return num; }
        public String getCreateTime() { return createTime; }
    }
}
