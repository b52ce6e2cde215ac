/*
 * Plain holder for a name, an attention value kept as text and an image URL, plus a factory that
 * builds a fixed in-memory list of sample entries.
 */
package com.dalmeza.guanker.tool;

import java.util.ArrayList;
import java.util.List;

public class AttentionMan {
	private String name;
	private String attention;
	/**
	 * sampleList never sets this field, so getImUrl returns null for those entries.
	 */
	private String ImUrl;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImUrl() {
		return ImUrl;
	}
	public void setImUrl(String imUrl) {
		ImUrl = imUrl;
	}
	public String getAttention() {
		return attention;
	}
	public void setAttention(String attention) {
		this.attention = attention;
	}

	/**
	 * Builds new objects on every call; because attention values are strings, comparing them as
	 * text would put "2" after "111999".
	 */
	public static List<AttentionMan> sampleList() {
		List<AttentionMan> maxs = new ArrayList<AttentionMan>();
		AttentionMan aa = new AttentionMan();
		aa.setName("小王");
		aa.setAttention("999");
		
		AttentionMan bb = new AttentionMan();
		bb.setName("狼王");
		bb.setAttention("9991");
		
		AttentionMan cc = new AttentionMan();
		cc.setName("哆啦A梦");
		cc.setAttention("111999");
		
		AttentionMan dd = new AttentionMan();
		dd.setName("星星");
		dd.setAttention("999111");
		
		AttentionMan ee = new AttentionMan();
		ee.setName("咪咪");
		ee.setAttention("999999");
		
		AttentionMan ff = new AttentionMan();
		ff.setName("阿飞");
		ff.setAttention("2");
		
		maxs.add(aa);
		maxs.add(bb);
		maxs.add(cc);
		maxs.add(dd);
		maxs.add(ee);
		maxs.add(ff);
		
		maxs.add(aa);
		return maxs;
	}
	
	
	
}
