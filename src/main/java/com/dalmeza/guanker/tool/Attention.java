package com.dalmeza.guanker.tool;

/**
 * One post in the attention feed: the poster (name, imUrl), when and what was posted (time, val)
 * and the watched point it belongs to (dname, dimUrl, dgz followers, browse views).
 */
public class Attention {
	private String name;
	private String imUrl;
	private String time;
	private String val;
	private String dname;
	private String dimUrl;
	private String dgz;
	private String browse;

	public Attention(String name, String imUrl, String time, String val,
			String dname, String dimUrl, String dgz, String browse) {
		this.name = name;
		this.imUrl = imUrl;
		this.time = time;
		this.val = val;
		this.dname = dname;
		this.dimUrl = dimUrl;
		this.dgz = dgz;
		this.browse = browse;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getVal() {
		return val;
	}

	public String getDname() {
		return dname;
	}

	public String getDgz() {
		return dgz;
	}

	public String getBrowse() {
		return browse;
	}
}
