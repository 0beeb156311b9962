/*
 * Query parameters for a paged recharge or spending record list, all held as Strings.
 */
package com.zalvolio.sitech.model.bean;

/**
 * 描述： 充值记录消费与充营查询参数
 */

public class RechargeListParam {

    /*
    0 充值
    1 消费
     */
    private String balanceType;
    /*
    第几页
     */
    private String page;
    /**
     每页几条
     */
    private String perpage;

    public String getBalanceType() {
        return balanceType;
    }

    public String getPage() {
        return page;
    }

    public String getPerpage() {
        return perpage;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPerpage(String perpage) {
        this.perpage = perpage;
    }
}
