/*
 * Plain holder for one amount in a red-packet range, the number of packets at that amount and an
 * ID; amount and ID stay null until set, while count defaults to 0.
 */
package com.tm.uone.redpackage;

public class RedPacketItem {
    /**
     *  取值范围内的某个数额
     */
    private Float money;
    /**
     * 数额对应的红包个数
     */
    private int count;
    private Long redPacketId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Long getRedPacketId() {
        return redPacketId;
    }

    public void setRedPacketId(Long redPacketId) {
        this.redPacketId = redPacketId;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }
}
