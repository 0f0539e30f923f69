/*
 * Holds configuration data: two string lists and two strings, each with a getter and setter.
 * Getters return the stored references, so changes to a returned list change this object's list.
 * Fields never set stay null.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;
import java.util.List;

public class ConfigBean implements Serializable {
	private static final long serialVersionUID = 1965800697467036528L;

	List<String> SensitiveWords;

	List<String> Expression;

	String markjJsonObject;

	String hotJsonObject;

	public List<String> getExpression() {
		return Expression;
	}

	public String getHotJsonObject() {
		return hotJsonObject;
	}

	public String getMarkjJsonObject() {
		return markjJsonObject;
	}

	public List<String> getSensitiveWords() {
		return SensitiveWords;
	}

	public void setExpression(List<String> expression) {
		Expression = expression;
	}

	public void setHotJsonObject(String hotJsonObject) {
		this.hotJsonObject = hotJsonObject;
	}

	public void setMarkjJsonObject(String markjJsonObject) {
		this.markjJsonObject = markjJsonObject;
	}

	public void setSensitiveWords(List<String> sensitiveWords) {
		SensitiveWords = sensitiveWords;
	}

}
