/*
 * Per-player record of the highest notice id already counted and how many times notices have been
 * flagged for display since that id appeared; NoticeMgr.getAllNotice reads and updates it on each
 * query.
 */
package com.jalrevex.corgi.server.gameserver.notice.data;

public class NoticeData
{
	private int maxNoticeId;
	private int noticeShowCount;

	public NoticeData()
	{
	}

	public NoticeData(int maxNoticeId, int noticeShowCount)
	{
		this.maxNoticeId = maxNoticeId;
		this.noticeShowCount = noticeShowCount;
	}

	public int getMaxNoticeId()
	{
		return maxNoticeId;
	}

	public void setMaxNoticeId(int noticeMaxId)
	{
		this.maxNoticeId = noticeMaxId;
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
