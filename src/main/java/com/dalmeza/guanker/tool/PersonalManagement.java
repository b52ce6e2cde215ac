/*
 * Supplies a sample list of Attention items ordered by time, along with the date comparison that
 * ordering uses. sampleList builds six fixed items, then bubble-sorts them by calling getTimeDX on
 * each item's getTime() value. getTimeDX turns two Chinese-style date strings into yyyyMMddHHmm
 * numbers and compares them. Neither static method uses ScId or url, which are plain stored
 * values.
 */
package com.dalmeza.guanker.tool;

import java.util.ArrayList;
import java.util.List;

public class PersonalManagement{
	private String ScId;
	private String nickname;
	private String url;
	private List<AttentionsPersonal> list;
	
	class AttentionsPersonal{
		List<com.dalmeza.guanker.tool.Attention> attentions;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getScId() {
		return ScId;
	}

	public void setScId(String scId) {
		ScId = scId;
	}

	// 假数据
	public static ArrayList<Attention> sampleList() {
		ArrayList<Attention> alist = new ArrayList<Attention>();
		Attention a = new Attention("小明", "www.", "2014年3月3日14:12", "这真漂亮",
				"宇宙1", "www.", "关注：9999", "浏览：2222");
		Attention a1 = new Attention("小明", "www.", "2011年3月3日14:12", "这真漂亮",
				"宇宙2", "www.", "关注：9999", "浏览：22232");
		Attention a2 = new Attention("小王", "www.", "2014年3月4日14:12", "这真漂亮",
				"宇宙3", "www.", "关注：99119", "浏览：222");
		Attention a3 = new Attention("小绿", "www.", "2014年3月3日14:12", "这真漂亮",
				"宇宙44", "www.", "关注：999", "浏览：22221");
		Attention a4 = new Attention("小明啊", "www.", "2014年3月3日16:12", "这真漂亮",
				"宇宙42", "www.", "关注：99992", "浏览：22");
		Attention a5 = new Attention("小明啊", "www.", "2014年3月3日14:11", "这真漂亮",
				"宇宙11", "www.", "关注：9992", "浏览：522");

		alist.add(a);
		alist.add(a1);
		alist.add(a2);
		alist.add(a3);
		alist.add(a4);
		alist.add(a5);
		// A pair swaps when the left item's time is strictly earlier, so later times move to the
		// front and the list ends newest first; equal times never swap and keep their insertion
		// order.
		for (int i = 0; i < alist.size(); i++) {
			for (int j = 0; j < alist.size() - i - 1; j++) {
				if (PersonalManagement.getTimeDX(alist.get(j).getTime(), alist
						.get(j + 1).getTime())) {
					Attention earlier = alist.get(j);
					alist.set(j, alist.get(j + 1));
					alist.set(j + 1, earlier);
				}
			}
		}
		return alist;
	}

	/**
	 * date 时间小于date2 则返回true
	 */
	public static boolean getTimeDX(String date, String date2) {
		// Precondition: the text has the form year年month月day日hour:minute with no spaces, such as
		// 2014年3月3日14:12. A missing separator throws ArrayIndexOutOfBoundsException, and non-digit
		// text throws NumberFormatException.
		String q1;
		String[] s = date.split("年");
		// The year is copied without padding, so the numeric comparison holds only when both years
		// have the same digit count.
		q1 = s[0];

		String[] s1 = s[1].split("月");
		q1 += String.format("%02d", Integer.valueOf(s1[0]));

		String[] s2 = s1[1].split("日");
		q1 += String.format("%02d", Integer.valueOf(s2[0]));

		String[] s3 = s2[1].split(":");
		q1 += String.format("%02d", Integer.valueOf(s3[0]));
		q1 += String.format("%02d", Integer.valueOf(s3[1]));

		String q2;
		String[] ss = date2.split("年");
		q2 = ss[0];

		String[] ss1 = ss[1].split("月");
		q2 += String.format("%02d", Integer.valueOf(ss1[0]));

		String[] ss2 = ss1[1].split("日");
		q2 += String.format("%02d", Integer.valueOf(ss2[0]));

		String[] ss3 = ss2[1].split(":");
		q2 += String.format("%02d", Integer.valueOf(ss3[0]));
		q2 += String.format("%02d", Integer.valueOf(ss3[1]));

		// Each field after the year is padded to two digits, so "2014年3月3日14:12" becomes
		// 201403031412, which needs a long.
		long i1 = Long.valueOf(q1);
		long i2 = Long.valueOf(q2);
		// Example: 2011年3月3日14:12 gives 201103031412 and 2014年3月3日14:12 gives 201403031412, so the
		// result is true; identical times give false.
		if (i1 < i2) {
			return true;
		}
		return false;
	}
}
