/*
 * Holds one camera's attributes and turns a VCU_LIST XML reply into lists of these objects.
 * cameraParser walks the VCU, CAMERA and RIGHTS tags, attaches each camera's stored alarm messages
 * from the local SQLite table, and replaces the shared camerasById map. cameraParser2 does the
 * same walk without the database and requests a thumbnail URL for each camera through
 * requestThumbUrl. Both parsers clear the static parseZt flag on entry and set parseZt and CameZt
 * to true on every exit, so other code can poll them to learn that a parse has finished. Only
 * name, thumbUrl, vcuId, id and status travel through a Parcel, and CameraCompare orders cameras
 * by name and then by id.
 */
package com.dalmeza.guanker.tool;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.handler.WebDataLoadTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraModel implements Parcelable {
	/**
	 * PTZ type codes compared against ptzType; the parsers store whatever integer the PTZType
	 * attribute holds, without checking it against these values.
	 */
	public static final int PTZTYPE_FIXED_GUN = 0;
	public static final int PTZTYPE_INLAY_GUN = 1;
	public static final int PTZTYPE_OUTLAY_BALL = 2;
	
	/**
	 * Set false when a parse starts and true when cameraParser or cameraParser2 returns, including
	 * the early return for null input, so it reads false only while a parse is running or before
	 * the first one.
	 */
	public static boolean parseZt=false; 
	/**
	 * Status codes compared against status; cameraParser2 keeps only cameras whose status equals
	 * STATUS_ONLINE.
	 */
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_SLEEPING = 2;
	/**
	 * Map from camera id to camera, replaced as a whole rather than merged at the end of each
	 * cameraParser call.
	 */
	private static HashMap<String, CameraModel> camerasById=new HashMap<String,CameraModel>();
	/**
	 * Values stored in right by setRight; a camera holds a single one of these, not a set of
	 * flags.
	 */
	public static final int RIGHTS_DEVICE_MANAGE = 1;
	public static final int RIGHTS_ALARM_MANAGE = 2;
	public static final int RIGHTS_RECORD_VIEW = 3;
	public static final int RIGHTS_RECORD_MANAGE = 4;
	public static final int RIGHTS_TALK = 5;
	public static final int RIGHTS_PTZ = 6;
	public static final int RIGHTS_LIVE_VIDEO = 7;
	
	private String name;
	private String subjectId;
	private String id;
	private String vxExternalId;
	private String vcuId;
	/**
	 * Likes and Comments start as empty strings, but cameraParser2 stores whatever
	 * getAttributeValue returns, so they become null when the attribute is absent.
	 */
	private String Likes="";
	private String Comments="";
	private boolean NumZt=false;//是否有赞和评论数据数据
	public boolean bFirstPaint;
	private String manufacturer;
	private String model;
	private String address;
	private int status;
	private double longitude;
	private double latitude;
	private String description;
	/**
	 * Holds only the last RIGHTS attribute equal to 1 in setRight's call order, or 0 if none
	 * matched.
	 */
	private int right;
	private int ptzType;
	private String thumbUrl;
	private boolean xzzt=true;//下载图片状态 true已下载   false未下载
	private ImageView im;//此图片用来，所在上报，获取截图url
	/**
	 * list_message_all holds every stored alarm row for this camera, newest first; list_message_no
	 * holds the subset whose var_zt is "0". Only cameraParser fills them, so they stay null for
	 * cameras from cameraParser2 or a Parcel.
	 */
	private ArrayList<Message_gj> list_message_all ;
	private ArrayList<Message_gj> list_message_no ;
	
	/**
	 * Set true together with parseZt at the end of each parse; nothing in this class sets it back
	 * to false.
	 */
	public static boolean CameZt=false;
	/**
	 * thumbUrl starts empty rather than null, so a camera whose thumbnail request fails still has
	 * a non-null URL.
	 */
	public CameraModel () {
		thumbUrl = "";
		bFirstPaint = true;
	}
	
	public String getVcuId() {
		return vcuId;
	}
	
	public boolean isNumZt() {
		return NumZt;
	}


	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public String getLikes() {
		return Likes;
	}

	public void setLikes(String likes) {
		Likes = likes;
	}

	public void setNumZt(boolean numZt) {
		NumZt = numZt;
	}

	public void setVcuId(String vcuId) {
		this.vcuId = vcuId;
	}
	
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getVxExternalId() {
		return vxExternalId;
	}
	public void setVxExternalId(String vxExternalId) {
		this.vxExternalId = vxExternalId;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public int getPtzType() {
		return ptzType;
	}
	public void setPtzType(int ptzType) {
		this.ptzType = ptzType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = right;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	
	
	/**
	 * Returns every CAMERA in document order, or null when xml is null or the XML cannot be read.
	 * camerasById is still replaced on a read error, holding the cameras finished before it.
	 */
	public static ArrayList<CameraModel> cameraParser(String xml) {
		// Collects id-to-camera pairs; when two cameras share an Id, the later one replaces the
		// earlier.
		HashMap<String, CameraModel> byId = new HashMap<String, CameraModel>();
		ArrayList<CameraModel> cameraList = null;
		parseZt=false;
		if(xml==null) {
			CameZt = true;
			parseZt=true;
			return null;
		}
		CameraModel camera = null;
		// vcuId and vcuStatus come from the most recent VCU tag and apply to every CAMERA after it
		// until the next VCU tag.
		String vcuId = null;
		String vcuStatus = null;
		String id=null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag.equals("VCU_LIST")) {
						cameraList = new ArrayList<CameraModel>();
					} else if (tag.equals("VCU")) {
						vcuId = xmlPullParser.getAttributeValue(null, "VcuId");
						vcuStatus = xmlPullParser.getAttributeValue(null, "Status");
					} else if (tag.equals("CAMERA")) {
						camera = new CameraModel();
						camera.setVcuId(vcuId);
						camera.setSubjectId(xmlPullParser.getAttributeValue(
								null, "SubjectId"));
						camera.setId(xmlPullParser
								.getAttributeValue(null, "Id"));
						// id is kept separately so the END_TAG branch can key byId with it.
						id=xmlPullParser.getAttributeValue(null, "Id");
						camera.setName(xmlPullParser.getAttributeValue(null,
								"Name"));
						xmlPullParser.getAttributeValue(null,
								"Name");
						camera.setVxExternalId(xmlPullParser.getAttributeValue(
								null, "VxExternalId"));
						camera.setManufacturer(xmlPullParser.getAttributeValue(
								null, "Manufacturer"));
						camera.setModel(xmlPullParser.getAttributeValue(null,
								"Model"));
						camera.setAddress(xmlPullParser.getAttributeValue(null,
								"Address"));
						// Status comes from the enclosing VCU's Status attribute, not from the
						// CAMERA tag; for example VCU Status="1" makes every camera inside it
						// STATUS_ONLINE.
						if (vcuStatus != null)
							camera.setStatus(Integer.parseInt(vcuStatus));
						// Optional numeric attributes: when one is absent, the field keeps its
						// default of 0 or 0.0.
						String longitude = xmlPullParser.getAttributeValue(
								null, "Longitude");
						if (longitude != null)
							camera.setLongitude(Double.parseDouble(longitude));
						String latitude = xmlPullParser.getAttributeValue(null,
								"Latitude");
						if (latitude != null)
							camera.setLatitude(Double.parseDouble(latitude));
						String ptzType = xmlPullParser.getAttributeValue(null,
								"PTZType");
						if (ptzType != null)
							camera.setPtzType(Integer.parseInt(ptzType));
						camera.setDescription(xmlPullParser.getAttributeValue(
								null, "Description"));
					} else if (tag.equals("RIGHTS")) {
						// A RIGHTS tag before any CAMERA is ignored; after that, it applies to the
						// most recently opened camera.
						if (camera == null)
							break;
						// Order matters because each attribute equal to 1 overwrites right; with
						// DeviceManage="1" and PTZ="1" the camera ends with right 6 (RIGHTS_PTZ).
						setRight(camera, xmlPullParser, "DeviceManage",
								RIGHTS_DEVICE_MANAGE);
						setRight(camera, xmlPullParser, "AlarmManage",
								RIGHTS_ALARM_MANAGE);
						setRight(camera, xmlPullParser, "RecordView",
								RIGHTS_RECORD_VIEW);
						setRight(camera, xmlPullParser, "RecordManage",
								RIGHTS_RECORD_MANAGE);
						setRight(camera, xmlPullParser, "TALK", RIGHTS_TALK);
						setRight(camera, xmlPullParser, "PTZ", RIGHTS_PTZ);
						setRight(camera, xmlPullParser, "LiveVideo",
								RIGHTS_LIVE_VIDEO);
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xmlPullParser.getName();
					if (tag.equals("CAMERA")) {
						// The camera goes into the map and the list only at its closing tag, after
						// any RIGHTS child has set its right.
						byId.put(id, camera);
						// A database helper is opened and closed for each camera;
						// MyApplication.yName serves as both the database name and the table name.
						DatabaseHelper dbHelper = new DatabaseHelper(MyApplication
								.getContext(), MyApplication.yName, 1, MyApplication.yName);
						SQLiteDatabase sqliteDatabase = dbHelper
								.getReadableDatabase();
						// Selects every row whose message_deviceid equals this camera's id,
						// ordered by message_alarmtime descending, so both lists built below are
						// newest first by the stored time's string order.
						Cursor cursor = sqliteDatabase
								.query(
										MyApplication.yName,null, "message_deviceid=?", new String[]{camera.getId()}, null, null, "message_alarmtime desc");
						
						ArrayList<Message_gj> arr = new ArrayList<Message_gj>();
						ArrayList<Message_gj> arr_zt = new ArrayList<Message_gj>();
						while (cursor.moveToNext()) {
							String var_zt = cursor.getString(cursor
									.getColumnIndex("var_zt"));
							// Each message is stamped with the camera's name as parsed from the
							// CAMERA tag.
							String CaName = camera.getName();
							String deviceid = cursor.getString(cursor
									.getColumnIndex("message_deviceid"));
							String vcuid = cursor.getString(cursor
									.getColumnIndex("message_vcuid"));
							String alarmtype = cursor.getString(cursor
									.getColumnIndex("message_alarmtype"));
							String alarmtime = cursor.getString(cursor
									.getColumnIndex("message_alarmtime"));
							String action = cursor.getString(cursor
									.getColumnIndex("message_action"));
							String alarmid = cursor.getString(cursor
									.getColumnIndex("message_alarmid"));
							String addition = cursor.getString(cursor
									.getColumnIndex("message_addition"));
							Message_gj mess = new Message_gj();
							mess.setMessage_action(action);
							mess.setMessage_addition(addition);
							mess.setMessage_alarmid(alarmid);
							mess.setMessage_alarmtime(alarmtime);
							mess.setMessage_alarmtype(alarmtype);
							mess.setMessage_deviceid(deviceid);
							mess.setMessage_var_zt(var_zt);
							mess.setMessage_vcuid(vcuid);
							mess.setName(CaName);
							arr.add(mess);
							// A var_zt of "0" also puts the row in the second list; any other
							// value puts it only in the full list.
							if(var_zt.equals("0")) {
								arr_zt.add(mess);
							}
						}// while结束
						camera.setList_message_all(arr);
						camera.setList_message_no(arr_zt);
						// Cursor and helper are closed before the next camera opens its own.
						cursor.close();
						dbHelper.close();
						cameraList.add(camera);

					} else if (tag.equals("CAMERA_LIST")) {

					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			cameraList = null;
		} catch (IOException e) {
			e.printStackTrace();
			cameraList = null;
		}
		// Both flags are set after the try, so they become true whether parsing succeeded or
		// failed.
		parseZt=true;
		CameZt=true;
		// Replaces the shared map, so a caller still holding the map from an earlier
		// getCamerasById call keeps seeing the old entries.
		setCamerasById(byId);
		return cameraList;
	}

	
	
	// 为列表补充缩略图
	public static ArrayList<CameraModel> cameraParser2(String xml) {
		// Same walk as cameraParser, with these differences: no database lookup, camerasById is left
		// alone, Likes and Comments are read, one thumbnail request starts per camera, and only
		// online cameras are returned.
		ArrayList<CameraModel> cameraList = null;
		parseZt=false;
		if(xml==null) {
			CameZt = true;
			parseZt=true;
			return null;
		}
		CameraModel camera = null;
		String vcuId = null;
		String vcuStatus = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag.equals("VCU_LIST")) {
						cameraList = new ArrayList<CameraModel>();
					} else if (tag.equals("VCU")) {
						vcuId = xmlPullParser.getAttributeValue(null, "VcuId");
						vcuStatus = xmlPullParser.getAttributeValue(null, "Status");
					} else if (tag.equals("CAMERA")) {
						camera = new CameraModel();
						camera.setVcuId(vcuId);
						camera.setSubjectId(xmlPullParser.getAttributeValue(
								null, "SubjectId"));
						xmlPullParser.getAttributeValue(null, "Id");
						camera.setId(xmlPullParser
								.getAttributeValue(null, "Id"));
						xmlPullParser.getAttributeValue(null, "Name");
						camera.setName(xmlPullParser.getAttributeValue(null,
								"Name"));
						camera.setVxExternalId(xmlPullParser.getAttributeValue(
								null, "VxExternalId"));
						camera.setManufacturer(xmlPullParser.getAttributeValue(
								null, "Manufacturer"));
						camera.setModel(xmlPullParser.getAttributeValue(null,
								"Model"));
						camera.setAddress(xmlPullParser.getAttributeValue(null,
								"Address"));
						// Must follow setId, because the request carries this camera's id; the URL
						// arrives later through the callback, possibly after this parser has
						// returned.
						camera.requestThumbUrl(camera);
						camera.setLikes(xmlPullParser.getAttributeValue(null,
								"Likes"));
						camera.setComments(xmlPullParser.getAttributeValue("",
								"Comments"));
						if (vcuStatus != null)
							camera.setStatus(Integer.parseInt(vcuStatus));
						String longitude = xmlPullParser.getAttributeValue(
								null, "Longitude");
						if (longitude != null)
							camera.setLongitude(Double.parseDouble(longitude));
						String latitude = xmlPullParser.getAttributeValue(null,
								"Latitude");
						if (latitude != null)
							camera.setLatitude(Double.parseDouble(latitude));
						String ptzType = xmlPullParser.getAttributeValue(null,
								"PTZType");
						if (ptzType != null)
							camera.setPtzType(Integer.parseInt(ptzType));
						camera.setDescription(xmlPullParser.getAttributeValue(
								null, "Description"));
					} else if (tag.equals("RIGHTS")) {
						if (camera == null)
							break;
						setRight(camera, xmlPullParser, "DeviceManage",
								RIGHTS_DEVICE_MANAGE);
						setRight(camera, xmlPullParser, "AlarmManage",
								RIGHTS_ALARM_MANAGE);
						setRight(camera, xmlPullParser, "RecordView",
								RIGHTS_RECORD_VIEW);
						setRight(camera, xmlPullParser, "RecordManage",
								RIGHTS_RECORD_MANAGE);
						setRight(camera, xmlPullParser, "TALK", RIGHTS_TALK);
						setRight(camera, xmlPullParser, "PTZ", RIGHTS_PTZ);
						setRight(camera, xmlPullParser, "LiveVideo",
								RIGHTS_LIVE_VIDEO);
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xmlPullParser.getName();
					if (tag.equals("CAMERA")) {
						// Status was copied from the VCU tag, so all cameras of one VCU are kept
						// or dropped together according to its Status.
						if(camera.getStatus()==CameraModel.STATUS_ONLINE) {
							cameraList.add(camera);	
						}
					} else if (tag.equals("CAMERA_LIST")) {

					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			cameraList = null;
		} catch (IOException e) {
			e.printStackTrace();
			cameraList = null;
		}
		parseZt=true;
		CameZt=true;
		return cameraList;
	}
	
	
	
	/**
	 * Posts a thumbnail request for caModel to the URL from personalManagement, with the ScId and
	 * the camera id in the XML body. It returns at once, and the callback stores the result when
	 * the reply arrives.
	 */
	public void requestThumbUrl(final CameraModel caModel) {
		// 请求缩略图地址
		String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<MESSAGE Version=\"1.0\">"
				+ "<CV_HEADER MsgType=\"MSG_GET_IMAGE_URL_REQ\" MsgSeq=\"1\" />"
				+ "<SC_INFO ScId=\""
				+ MyApplication.personalManagement.getScId()
				+ "\" />"
				+ "<IMAGE_INFO CameraId=\""
				+ caModel.getId()
				+ "\" ContentId=\"&lt;THUMBNAIL&gt;\" Location=\"PLATFORM\" />" + "</MESSAGE>";
		String url = MyApplication.personalManagement.getUrl();
		WebDataLoadTask
				.request(
						url,
						str,
						new WebDataLoadTask.OnWebDataLoadCallback() {
							public void onPreExecute() {
							}

							public void onPostExecute(String result,
									boolean isError) {
								// On error nothing changes, so thumbUrl keeps its earlier value
								// ("" for a new camera) and xzzt keeps its value.
								if (!isError) {
									XmlPullParser xmlPullParser = Xml
											.newPullParser();
									try {
										xmlPullParser
												.setInput(new StringReader(
														result));
										int eventType = xmlPullParser
												.getEventType();
										while (eventType != XmlPullParser.END_DOCUMENT) {
											switch (eventType) {
											case XmlPullParser.START_TAG:
												String tag = xmlPullParser
														.getName();
												// The text of each URL element becomes the thumbnail
												// address; if several appear, the last one wins.
												if (tag.equals("URL")) {
													String imageUrl = xmlPullParser
															.nextText();
													caModel
															.setThumbUrl(imageUrl);
													caModel.setXzzt(true);
													// The image is shown only if an ImageView was
													// attached with setIm before the reply arrived;
													// otherwise only the URL is kept.
													if(im!=null) {
														  ImageLoader.getInstance().displayImage(imageUrl, getIm(), MyApplication.options,
															MyApplication.thumbnailListener(caModel));
													}
												}
												break;
											}
											eventType = xmlPullParser.next();
										}
									} catch (XmlPullParserException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

							}
						}, AsyncTask.THREAD_POOL_EXECUTOR, MyApplication.getContext());
	}

	/**
	 * Sets camera.right to val only when the attribute is present and parses to exactly 1; "0" or
	 * a missing attribute leaves right unchanged.
	 */
	public static void setRight(CameraModel camera, XmlPullParser xmlPullParser, String item, int val) {
		String rightString = xmlPullParser.getAttributeValue(null, item);
		if (rightString == null) return;
		if (Integer.parseInt(rightString) !=  1)
			return;
		camera.setRight(val);
	}

	public boolean isXzzt() {
		return xzzt;
	}

	public void setXzzt(boolean xzzt) {
		this.xzzt = xzzt;
	}

	public ImageView getIm() {
		return im;
	}

	public void setIm(ImageView im) {
		this.im = im;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes five fields; createFromParcel must read them back in this same order: name, thumbUrl,
	 * vcuId, id, status.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(thumbUrl);
		dest.writeString(vcuId);
		dest.writeString(id);
		dest.writeInt(status);
	}
	
	public static final Creator<CameraModel> CREATOR = new Creator<CameraModel>() {
		// A rebuilt camera gets defaults for every field not in the parcel, for example right 0,
		// coordinates 0.0, null message lists and xzzt true.
		public CameraModel createFromParcel(Parcel source) {
			CameraModel camera = new CameraModel();
			camera.name = source.readString();
			camera.thumbUrl = source.readString();
			camera.vcuId = source.readString();
			camera.id = source.readString();
			camera.status = source.readInt();
			return camera;
		}

		public CameraModel[] newArray(int size) {
			return new CameraModel[size];
		}
	};
	/**
	 * Orders cameras by name ignoring case, then by id with case; for example "cam2" and "Cam2"
	 * tie on name and are ordered by their ids.
	 */
	public static class CameraCompare implements Comparator<CameraModel> {

		public int compare(CameraModel lhs, CameraModel rhs) {
			int result = lhs.getName().toLowerCase()
					.compareTo(rhs.getName().toLowerCase());
			if (result == 0) {
				result = lhs.getId().compareTo(rhs.getId());
			}
			return result;
		}

	}

	/**
	 * Returns the stored map itself, so changes made through it are seen by every caller until the
	 * next cameraParser call replaces it.
	 */
	public static HashMap<String, CameraModel> getCamerasById() {
		return camerasById;
	}

	public static void setCamerasById(HashMap<String, CameraModel> camerasById) {
		CameraModel.camerasById = camerasById;
	}
	
	public ArrayList<Message_gj> getList_message_all() {
		return list_message_all;
	}

	public void setList_message_all(ArrayList<Message_gj> list_message_all) {
		this.list_message_all = list_message_all;
	}

	public ArrayList<Message_gj> getList_message_no() {
		return list_message_no;
	}

	public void setList_message_no(ArrayList<Message_gj> list_message_no) {
		this.list_message_no = list_message_no;
	}

}
