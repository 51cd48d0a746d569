package com.ralvalor.newticketclient.client.common;

/**
 * A ticket as the server describes it in its ticket JSON; fastjson fills it through the setters.
 */
public class TicketInfo {

    private String code;

    private long createTime;

    private long period;

    private String ticket;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
