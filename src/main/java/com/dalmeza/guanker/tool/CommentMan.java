/*
 * Holds one comment with its author and the paging info of the reply it came in, and builds a list
 * of these from a JSON reply. parseComments reads pageinfo once, copies it into each top-level
 * comment, and passes any nested replyComment to setZipl. setZipl links each replied-to comment
 * through cm, one level for each nested object.
 */
package com.dalmeza.guanker.tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMan implements Serializable {
	private String id;
	private int totalNumber;
	/**
	 * totalNumber, maybeMore and nextIndex carry the page info of the reply and are set only on
	 * top-level comments.
	 */
	private boolean maybeMore;
	private int nextIndex;
	private String oid;
	private String otype;
	private String im;
	private String username;
	private String uid;
	private String displayName;
	private String val;
	/**
	 * The comment this one replies to, or null; setZipl builds and links it.
	 */
	private CommentMan cm;
	private String time;
	/**
	 * Starts true, and nothing in this class changes it.
	 */
	private boolean zt=true;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	public boolean isMaybeMore() {
		return maybeMore;
	}
	public void setMaybeMore(boolean maybeMore) {
		this.maybeMore = maybeMore;
	}
	public int getNextIndex() {
		return nextIndex;
	}
	public void setNextIndex(int nextIndex) {
		this.nextIndex = nextIndex;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getOtype() {
		return otype;
	}
	public void setOtype(String otype) {
		this.otype = otype;
	}
	
	public boolean isZt() {
		return zt;
	}
	public void setZt(boolean zt) {
		this.zt = zt;
	}
	public String getIm() {
		return im;
	}
	public void setIm(String im) {
		this.im = im;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
	public CommentMan getCm() {
		return cm;
	}
	public void setCm(CommentMan cm) {
		this.cm = cm;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Returns comments in array order. On a JSONException it returns those finished before the
	 * failure, so a reply missing pageinfo gives an empty list.
	 */
	public static List<CommentMan> parseComments(String json) {
		List<CommentMan> lis=new ArrayList<CommentMan>();
		List<CommentMan> mans=new ArrayList<CommentMan>();
		try {
			JSONObject jo=new JSONObject(json);
			JSONObject js=jo.getJSONObject("pageinfo");
			String totalNumber=js.getString("totalNumber");
			String maybeMore=js.getString("maybeMore");
			String nextIndex=js.getString("nextIndex");
			JSONArray j2 = jo.getJSONArray("comments");
			for(int i=0;i<j2.length();i++) {
				 JSONObject jo2=j2.getJSONObject(i);
				 CommentMan com1=new CommentMan();
				 com1.setTotalNumber(Integer.valueOf(totalNumber));
				 // Boolean.valueOf yields true only for "true" in any letter case; every other
				 // string gives false.
				 com1.setMaybeMore(Boolean.valueOf(maybeMore));
				 com1.setNextIndex(Integer.valueOf(nextIndex));
				 com1.setTime(jo2.getString("createdAt"));
				 com1.setVal(jo2.getString("content"));
				 com1.setId(jo2.getString("id"));
				 com1.setOtype(jo2.getString("otype"));
				 com1.setOid(jo2.getString("oid"));
				 JSONObject jos=jo2.getJSONObject("user");
				 com1.setUid(jos.getString("id"));
				 com1.setUsername(jos.getString("username"));
				 com1.setDisplayName(jos.getString("displayName"));
				 JSONObject jons2 = null;
				 // A missing replyComment makes getJSONObject throw; catching it here leaves jons2
				 // null, so the comment is kept without a reply.
				 try {
					jons2=jo2.getJSONObject("replyComment");
				} catch (Exception e) {
				}
				if(jons2!=null) {
					setZipl(jons2,com1);
				}
				mans.add(com1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	     return mans;
	}
	
	
	/**
	 * Builds the replied-to comment from jos2, links it as com1.cm, then recurses, so if A replies
	 * to B and B replies to C, then A.cm is B and B.cm is C. Reply objects get no otype, oid or
	 * page info. A JSONException here propagates, so parseComments stops and drops the current
	 * comment.
	 */
	public static void setZipl(JSONObject jos2,CommentMan com1) throws JSONException {
		 CommentMan com2=new CommentMan();
		 com2.setTime(jos2.getString("createdAt"));
		 com2.setVal(jos2.getString("content"));
		 com2.setId(jos2.getString("id"));
		 JSONObject jos2_1=jos2.getJSONObject("user");
		 com2.setUid(jos2_1.getString("id"));
		 com2.setUsername(jos2_1.getString("username"));
		 com2.setDisplayName(jos2_1.getString("displayName"));
		 com1.setCm(com2);
		 JSONObject jos3 = null;
		 try {
			 jos3=jos2.getJSONObject("replyComment");
		} catch (Exception e) {
		}
		 if(jos3!=null) {
			 setZipl(jos3,com2);
		 }
	}
	
}
