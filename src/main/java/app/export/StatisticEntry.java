/*
 * A mutable, serializable holder of one statistic count with its type, remark and two flags that
 * the counter reads when it caches and flushes.
 */
package app.export;

import java.io.Serializable;

/**
 * StatisticEntry - a count of a type and remark, set absolutely or added, dirty until flushed.
 */
public final class StatisticEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private String type;
    private String remark;
    /**
     * In the tests, increments leave entries dirty and a flush clears the flag.
     */
    private boolean dirty;
    /**
     * When set, the count replaces the cached one; in the tests an absolute 4 turns a cached 7
     * into 4.
     */
    private boolean absolute;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

}
