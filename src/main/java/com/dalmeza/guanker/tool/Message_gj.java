/*
 * Holds one alarm message as nine String fields, each stored and returned unchanged through a
 * getter and setter pair with no checks or conversion. Implementing Serializable lets instances go
 * through Java serialization, which requires every field type, here String, to be serializable
 * too.
 */
package com.dalmeza.guanker.tool;

import java.io.Serializable;

public class Message_gj implements Serializable {
	/**
	 * Every field starts as null and stays null until its setter is called; getters never supply a
	 * default, so callers must handle null.
	 */
	private String message_deviceid;
	private String message_vcuid;
	private String message_alarmtype;
	private String message_alarmtime;
	private String message_action;
	private String message_alarmid;
	private String message_addition;
	private String message_var_zt;
	/**
	 * Unlike the other fields, this one has no message_ prefix, so its accessors are getName and
	 * setName.
	 */
	private String name;

	public String getMessage_deviceid() {
		return message_deviceid;
	}

	public void setMessage_deviceid(String message_deviceid) {
		this.message_deviceid = message_deviceid;
	}

	public String getMessage_vcuid() {
		return message_vcuid;
	}

	public void setMessage_vcuid(String message_vcuid) {
		this.message_vcuid = message_vcuid;
	}

	public String getMessage_alarmtype() {
		return message_alarmtype;
	}

	public void setMessage_alarmtype(String message_alarmtype) {
		this.message_alarmtype = message_alarmtype;
	}

	public String getMessage_alarmtime() {
		return message_alarmtime;
	}

	public void setMessage_alarmtime(String message_alarmtime) {
		this.message_alarmtime = message_alarmtime;
	}

	public String getMessage_action() {
		return message_action;
	}

	public void setMessage_action(String message_action) {
		this.message_action = message_action;
	}

	public String getMessage_alarmid() {
		return message_alarmid;
	}

	public void setMessage_alarmid(String message_alarmid) {
		this.message_alarmid = message_alarmid;
	}

	public String getMessage_addition() {
		return message_addition;
	}

	public void setMessage_addition(String message_addition) {
		this.message_addition = message_addition;
	}

	public String getMessage_var_zt() {
		return message_var_zt;
	}

	public void setMessage_var_zt(String message_var_zt) {
		this.message_var_zt = message_var_zt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
