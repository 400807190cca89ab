package com.talsara.xsync.core;

import java.util.Date;

/**
 * 라이선스 권한. 시작일, 종료일이 null 이면 제한이 없고, 횟수 -1 은 무제한이다.
 */
public class Permission {

	private Date beginDate;
	private Date endDate;
	private int count;

	Permission(Date beginDate, Date endDate, int count) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.count = count;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getCount() {
		return count;
	}
}
