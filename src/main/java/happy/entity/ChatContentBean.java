/*
 * Describes one chat line: its text, a type fixed by the constructor used, optional user
 * references with matching click spans, and style and event values set afterwards.
 */
package happy.entity;

import android.text.style.ClickableSpan;

import java.util.Arrays;

public class ChatContentBean {

    private String content;

    private int type;

    private int contentType;

    private int event;

    public boolean isGetGuardInfo;

    private int fontColor;

    private ClickableSpan[] clickSpans;

    private UserInfo[] users;

    private Object otherInfo;

    /**
     * Text-only line: type 1, and users stays null.
     */
    public ChatContentBean(String content) {
	this.content = content;
	type = 1;
    }

    /**
     * Line naming several users: type 3, storing the given array reference.
     */
    public ChatContentBean(String content, UserInfo[] users) {
	this.content = content;
	this.users = users;
	type = 3;
    }

    /**
     * Line naming one user: type 2, with the user wrapped in a one-element array.
     */
    public ChatContentBean(String content, UserInfo userInfo) {
	this.content = content;
	users = new UserInfo[] { userInfo };
	type = 2;
    }

    /**
     * Allocates clickSpans on the first call with one slot per user, so users must be non-null by
     * then and index must be below users.length; with two users, index 0 and 1 are valid and 2
     * throws. A later setUsers with a different length does not resize the array.
     */
    public void addClicableSpan(int index, ClickableSpan span) {
	if (this.clickSpans == null) {
	    clickSpans = new ClickableSpan[users.length];
	}
	clickSpans[index] = span;
    }

    public ClickableSpan[] getClickSpans() {
	return clickSpans;
    }

    public String getContent() {
	return content;
    }

    public int getContentType() {
	return contentType;
    }

    public int getEvent() {
	return event;
    }

    public int getFontColor() {
	return fontColor;
    }

    public Object getOtherInfo() {
	return otherInfo;
    }

    public int getType() {
	return type;
    }

    public UserInfo[] getUsers() {
	return users;
    }

    public boolean isGetGuardInfo() {
	return isGetGuardInfo;
    }

    public void setClickSpans(ClickableSpan[] clickSpans) {
	this.clickSpans = clickSpans;
    }

    public void setContent(String content) {
	this.content = content;
    }

    public void setContentType(int contentType) {
	this.contentType = contentType;
    }

    public void setEvent(int event) {
	this.event = event;
    }

    public void setFontColor(int fontColor) {
	this.fontColor = fontColor;
    }

    public void setGetGuardInfo(boolean isGetGuard) {
	isGetGuardInfo = isGetGuard;
    }

    public void setOtherInfo(Object otherInfo) {
	this.otherInfo = otherInfo;
    }

    public void setType(int type) {
	this.type = type;
    }

    public void setUsers(UserInfo[] users) {
	this.users = users;
    }

    @Override
    public String toString() {
	return "ChatContentBean [content=" + content + ", type=" + type
		+ ", contentType=" + contentType + ", event=" + event
		+ ", clickSpans=" + Arrays.toString(clickSpans) + ", users="
		+ Arrays.toString(users) + "]";
    }

}
