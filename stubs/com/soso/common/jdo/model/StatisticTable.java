package com.soso.common.jdo.model;

import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;

/**
 * StatisticTable - stand-in for the stored statistic row of the common JDO model library, which no
 * registry serves: one count by statistic type and remark.
 */
@PersistenceCapable(detachable = "true")
public class StatisticTable {

    @PrimaryKey
    private Long id;
    private String statisticType;
    private String remark;
    private int count;

    public void setId(Long id) {
        this.id = id;
    }

    public void setStatisticType(String statisticType) {
        this.statisticType = statisticType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
