/*
 * Describes a received chat message through fluent setters that each return this, so calls can be
 * chained, plus build(), which copies every field into a new instance. The ACTION_TYPE_* constants
 * are consecutive offsets from the private base 0x1212.
 */
package happy.entity;

import happy.socket.SessionState;

public class ChatContentReceived {

	private static final int ACTION_CHAT = 0x1212;
	/**
	 * Base plus 1 through 6: for example ACTION_TYPE_NORMAL is 0x1212 + 3, which is 4629.
	 */
	public static final int ACTION_TYPE_BROADCAST_INT = ACTION_CHAT + 1;
	public static final int ACTION_TYPE_BROADCAST_STRING = ACTION_CHAT + 2;
	public static final int ACTION_TYPE_NORMAL = ACTION_CHAT + 3;
	public static final int ACTION_TYPE_ATTENTION = ACTION_CHAT + 4;
	public static final int ACTION_TYPE_MULTI_USER = ACTION_CHAT + 5;
	public static final int ACTION_TYPE_URL = ACTION_CHAT + 6;

	private int contentType;
	private int actionType;
	private int fontColor;
	private int eventType;
	private int stringId;

	private String url;

	private boolean isGift;

	private SessionState font;

	private UserInfo userInfo;
	private UserInfo[] userInfos;

	private Object[] content;

	/**
	 * The copy is shallow: the content and userInfos arrays and the UserInfo and SessionState
	 * objects are shared with this instance, so changing an array element through one shows in the
	 * other.
	 */
	public ChatContentReceived build() {
		ChatContentReceived contentReceived = new ChatContentReceived();
		contentReceived.setActionType(actionType);
		contentReceived.setContent(content);
		contentReceived.setContentType(contentType);
		contentReceived.setEventType(eventType);
		contentReceived.setGift(isGift);
		contentReceived.setStringId(stringId);
		contentReceived.setUserInfo(userInfo);
		contentReceived.setUserInfos(userInfos);
		contentReceived.setUrl(url);
		contentReceived.setFontColor(fontColor);
		contentReceived.setFont(font);
		return contentReceived;
	}

	public int getActionType() {
		return actionType;
	}

	public Object[] getContent() {
		return content;
	}

	public int getContentType() {
		return contentType;
	}

	public int getEventType() {
		return eventType;
	}

	public SessionState getFont() {
		return font;
	}

	public int getFontColor() {
		return fontColor;
	}

	public int getStringId() {
		return stringId;
	}

	public String getUrl() {
		return url;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public UserInfo[] getUserInfos() {
		return userInfos;
	}

	public boolean isGift() {
		return isGift;
	}

	public ChatContentReceived setActionType(int actionType) {
		this.actionType = actionType;
		return this;
	}

	/**
	 * Varargs: setContent("a", 1) stores a new two-element array, an Object[] argument is stored
	 * as is (null included), and a call with no arguments stores an empty array rather than null.
	 */
	public ChatContentReceived setContent(Object... content) {
		this.content = content;
		return this;
	}

	public ChatContentReceived setContentType(int contentType) {
		this.contentType = contentType;
		return this;
	}

	public ChatContentReceived setEventType(int eventType) {
		this.eventType = eventType;
		return this;
	}

	public ChatContentReceived setFont(SessionState font) {
		this.font = font;
		return this;
	}

	public ChatContentReceived setFontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public ChatContentReceived setGift(boolean isGift) {
		this.isGift = isGift;
		return this;
	}

	public ChatContentReceived setStringId(int stringId) {
		this.stringId = stringId;
		return this;
	}

	public ChatContentReceived setUrl(String url) {
		this.url = url;
		return this;
	}

	public ChatContentReceived setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		return this;
	}

	/**
	 * Stores the given array reference; no copy is made.
	 */
	public ChatContentReceived setUserInfos(UserInfo[] userInfos) {
		this.userInfos = userInfos;
		return this;
	}

}
