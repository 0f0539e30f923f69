/*
 * Holds one chat message as a Serializable bean with plain getters and setters. It keeps the
 * sender and receiver names, an int uid, a long level, the text, and three int fields (hat, type,
 * identification), all stored exactly as given.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

public class ChatContentBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized messages readable after a recompile, as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = -6006897372751763709L;
	/**
	 * These fields are package-private, so classes in this package can read or set them without
	 * the accessors.
	 */
	String fromusername;
	String tousername;
	int uid ;
	long level;
	String content;
	int hat;
	int type;
    int identification;
    
	public String getContent() {
		return content;
	}
	public String getFromusername() {
		return fromusername;
	}
	public int getHat() {
		return hat;
	}
	public int getIdentification() {
		return identification;
	}
	public long getLevel() {
		return level;
	}
	public String getTousername() {
		return tousername;
	}
	public int getType() {
		return type;
	}
	public int getUid() {
		return uid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}
	public void setHat(int hat) {
		this.hat = hat;
	}
	public void setIdentification(int identification) {
		this.identification = identification;
	}
	public void setLevel(long level) {
		this.level = level;
	}
	public void setTousername(String tousername) {
		this.tousername = tousername;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
}
