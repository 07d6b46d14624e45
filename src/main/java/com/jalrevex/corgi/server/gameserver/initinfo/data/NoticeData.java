/*
 * Holds a notice id and how many times it has been shown, both starting at zero and changed only
 * through the setters.
 */
package com.jalrevex.corgi.server.gameserver.initinfo.data;

public class NoticeData
{
    private int noticeId = 0;
    private int noticeShowCount = 0;
    
    public int getNoticeId()
    {
        return noticeId;
    }
    public void setNoticeId(int noticeId)
    {
        this.noticeId = noticeId;
    }
    public int getNoticeShowCount()
    {
        return noticeShowCount;
    }
    public void setNoticeShowCount(int noticeShowCount)
    {
        this.noticeShowCount = noticeShowCount;
    }
}
