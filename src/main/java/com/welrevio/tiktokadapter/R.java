package com.welrevio.tiktokadapter;

/** 适配库资源类 */
public final class R {
	private R() {}
}
