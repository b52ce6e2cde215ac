/*
 * Parses a record-list XML string into RecordInfo objects, one per RECORD_INFO element, as the
 * pull parser walks the tags in document order. A PAGE_INFO element must come first, because it
 * reads TotalNum and creates the result list that later RECORD_INFO elements are added to. Each
 * record keeps its attributes as strings and, where they parse, also as a Date and as millisecond
 * times.
 */
package com.dalmeza.guanker.tool;

import android.util.Xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordInfo implements Serializable {
	public static final String EVENT_MANUAL = "MANUAL";
	public static final String EVENT_ALARM = "ALARM";
	public static final String EVENT_TIMING = "TIMING";
	public int contentSize = 0;
	public String type = null;
	public String contentId = null;
	public String cameraId = null;

	public String beginTime = null;
	public String endTime = null;
	public Date beginDate = null;
	/**
	 * These hold milliseconds since the epoch for beginTime and endTime, read in the default time
	 * zone; each stays 0 when its time string fails to parse.
	 */
	public long startTimeMs;
	public long endTimeMs;

	public RecordInfo(String cameraId, String contentId) {
		this.cameraId = cameraId;
		this.contentId = contentId;
	}

	/**
	 * Returns null for null input or a TotalNum of 0. After an XmlPullParserException or
	 * IOException it returns the records collected so far, or null if no PAGE_INFO was reached. A
	 * missing or non-numeric TotalNum or ContentSize throws NumberFormatException to the caller.
	 */
	public static ArrayList<RecordInfo> parserRecordResult(String xml) {
		if (xml == null) {
			return null;
		}
		RecordInfo info = null;
		ArrayList<RecordInfo> recordInfos = null;
		int totalNum = 0;
		/** 解析XML字符串,先将字符串转为流，然后再用XmlPullParser解析 **/
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xml));
			int eventType = pullParser.getEventType();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if (name.equals("PAGE_INFO")) {
						pullParser.getAttributeValue(null, "EndIndex");
						totalNum = Integer.parseInt(pullParser
								.getAttributeValue(null, "TotalNum"));
						pullParser.getAttributeValue(null,
								"BeginIndex");
						if (totalNum == 0) {
							return null;
						}
						recordInfos = new ArrayList<RecordInfo>();
					} else if (name.equals("RECORD_INFO")) {
						info = new RecordInfo(
								pullParser.getAttributeValue(null,
										"CameraId"),
								pullParser.getAttributeValue(null,
										"ContentId"));
						info.contentSize = Integer
								.parseInt(pullParser.getAttributeValue(
										null, "ContentSize"));
						info.type = pullParser.getAttributeValue(null,
								"Event");
						info.beginTime = pullParser.getAttributeValue(
								null, "BeginTime");
						info.endTime = pullParser.getAttributeValue(
								null, "EndTime");
						// If BeginTime is missing or not in the form 2014-03-03 14:12:00,
						// beginDate and both millisecond fields stay unset; if only EndTime fails,
						// endTimeMs alone stays 0.
						try {
							info.beginDate = simpleDateFormat
									.parse(info.beginTime);
							info.startTimeMs = info.beginDate.getTime();
							info.endTimeMs = (simpleDateFormat
									.parse(info.endTime)).getTime();
						} catch (Exception e) {
							// 时间格式无法解析时忽略
						}

						recordInfos.add(info);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return recordInfos;
	}
}
