/*
 * Builds outgoing socket frames and handles incoming ones for the login and IM flows.
 * dispatchPacket routes each received packet by command id to a handler that decrypts or parses
 * its JSON body, updates UserSession or the local message database, and posts a result on the
 * default EventBus. encodeEvent turns ExtendedEvents whose code is 100 into bytes through the
 * builder methods. Two framings exist: Header2 frames, followed by a fixed field block, for
 * verification and login, and HeaderNew frames followed by raw JSON for the IM token and
 * heartbeat. The sequence counter is shared by both header factories.
 */
package happy.socket;

import android.os.Build;

import com.ishumei.smantifraud.SmAntiFraud;
import com.zalveren.live.R;

import app.database.LocalDatabase;

import happy.application.AppStatus;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.event.BaseEvent;
import happy.event.ExtendedEvent;
import happy.event.StringEvent;
import happy.util.CommonUtil;
import happy.util.CryptoUtil;
import happy.util.LogUtil;
import happy.util.Utility;
import happy.util.prefs.UserSession;

import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageHandler {
	/**
	 * Serial counter used by createHeader and createPacketHeader; it starts at 0 and is
	 * post-incremented, so each header they build gets the next value.
	 */
	private int sequence;

	private static final String tag = SocketMessageHandler.class.getSimpleName();

	private void handleEncryptedLogin(PacketBuffer packetBuffer) {
		int size = packetBuffer.data.length;
		// The reply is laid out as a Header2, then an ArrayPayload block, then RSA ciphertext; a
		// packet shorter than the two blocks returns without posting any event.
		int length = size - ByteCodec.Header2.blockSize - ByteCodec.ArrayPayload.blockSize;
		if (length < 0)
			return;
		byte[] data = new byte[length];
		// The source offset size - length equals the two block sizes, so only the ciphertext tail
		// is copied.
		System.arraycopy(packetBuffer.data, size - length, data, 0, length);
		String sJson = "";
		try {
			// On any failure sJson stays empty, handleLoginResponse then catches the
			// JSONException, and no login event is posted.
			sJson = cleanJson(CryptoUtil.rsaDecryptLong(data, CryptoUtil.readPublicKey(AppStatus.mContext.getAssets().open("sun"))));
			LogUtil.debug(tag, "string length: " + sJson.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		handleLoginResponse(sJson);
	}

	/**
	 * Unwraps nested JSON that arrived as strings: {"AllData":"{\"Token\":\"t\"}"} becomes
	 * {"AllData":{"Token":"t"}}; the backslash-n pair is removed before lone backslashes,
	 * otherwise a stray n would remain.
	 */
	private String cleanJson(String json) {
		return json.replace("\\n", "")
				.replace("\\", "")
				.replace("\"{", "{")
				.replace("}\"", "}");
	}

	private void handleIncomingMessage(PacketBuffer packetBuffer) {
		JSONObject jsonObject = parsePacketJson(packetBuffer);
		if (jsonObject == null)
			return;
		MessageInfo messageInfo = new MessageInfo(jsonObject);
		LogUtil.debug(tag, "receiveMessageIM messageInfo: " + messageInfo);
		String strContent = "";
		JSONArray arrayContent = messageInfo.getContentBeans();
		if (arrayContent != null && arrayContent.length() > 0) {
			for (int i = 0; i < arrayContent.length(); i++) {
				JSONObject content = arrayContent.optJSONObject(i);
				if (content != null) {
					MessageInfo.MessageContentBean mb = new MessageInfo.MessageContentBean(content);
					// Builds a preview from every object item, e.g. items "hi" and "ok" give
					// ">>>hi>>>ok"; non-object entries are skipped.
					strContent += ">>>" + mb.getContent();
				}
			}
		}
		MessageCenterType messageCenterType = LocalDatabase
				.getInstance(AppStatus.mContext).findMessageCenterType(
						messageInfo.getIdx(),
						Integer.parseInt(UserSession.getUserIdx()));
		// With no existing row for this sender and user, a new conversation row is saved with an
		// unread count of 1.
		if (messageCenterType == null) {
			LocalDatabase.getInstance(AppStatus.mContext).saveMessageCenter(
					messageInfo.getIdx(), messageInfo.getNickname(),
					messageInfo.getPhoto(), messageInfo.getIdentification(),
					Integer.parseInt(UserSession.getUserIdx()), strContent,
					messageInfo.getTimestamp(), 1);
		} else {
			int num = 0;
			// Unread drops to 0 when the conversation being read is this row's sender; otherwise
			// it is the stored count plus one.
			if (AppStatus.isMessageContentReadingFromId() != messageCenterType
					.getFrom_id()) {
				num = messageCenterType.getUnread() + 1;
			}
			LocalDatabase.getInstance(AppStatus.mContext).updateMessageCenter(
					messageInfo.getIdx(),
					Integer.parseInt(UserSession.getUserIdx()), num,
					strContent);
		}
		// Every message's full content array is stored, using "[]" when the message has none.
		LocalDatabase.getInstance(AppStatus.mContext)
				.saveMessageCenterContent(messageInfo.getIdx(),
						messageInfo.getNickname(), messageInfo.getPhoto(),
						Integer.parseInt(UserSession.getUserIdx()),
						arrayContent != null ? arrayContent.toString() : "[]", messageInfo.getTimestamp());
		// Posted after the database writes, so subscribers reading the tables see this message.
		EventBus.getDefault().post(messageInfo);
	}

	protected void dispatchPacket(PacketBuffer packetBuffer, int msgPacketId) {
		LogUtil.info(tag, "receive event.result = " + Integer.toHexString(msgPacketId));
		// Ids without a case are logged and ignored; 66117 only posts an ExtendedEvent without
		// reading the body.
		switch (msgPacketId) {
			case 66117:
				LogUtil.info(tag, "socket验证返回包");
				EventBus.getDefault().post(new ExtendedEvent(66117));
				break;
			case 66119:
				LogUtil.info(tag, "用户登录结果返回包");
				handleEncryptedLogin(packetBuffer);
				break;
			case 15728642:
				LogUtil.info(tag, "登录IM返回包");
				handleImLoginReply(packetBuffer);
				break;
			case 15728643:
				LogUtil.info(tag, "收到IM一条消息");
				handleIncomingMessage(packetBuffer);
				break;
		}
	}

	/**
	 * The JSON body is the bytes after HeaderNew up to getSize(); e.g. a size of header plus 20
	 * parses 20 bytes. It returns null when the size is smaller than the header, larger than the
	 * buffer, or the JSON is invalid.
	 */
	private JSONObject parsePacketJson(PacketBuffer packetBuffer) {
		int length = packetBuffer.getSize() - ByteCodec.HeaderNew.blockSize;
		if (length < 0 || packetBuffer.getSize() > packetBuffer.data.length)
			return null;
		byte[] json = new byte[length];
		System.arraycopy(packetBuffer.data, ByteCodec.HeaderNew.blockSize, json, 0, json.length);
		String sJson = CommonUtil.bytesToString(json);
		try {
			LogUtil.debug(tag, "sJson: " + sJson);
			return new JSONObject(sJson);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private ByteCodec.HeaderNew createHeader(int msgPacketId) {
		ByteCodec.HeaderNew header2 = new ByteCodec.HeaderNew();
		header2.commandId = msgPacketId;
		// Seconds since the epoch, truncated to int.
		header2.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
		header2.serialNumber = sequence++;
		return header2;
	}

	protected byte[] encodeEvent(ExtendedEvent event) {
		// Only events with code 100 produce bytes; unknown subCodes, and a login whose encryption
		// fails, return null.
		if (event == null || event.code != 100)
			return null;
		LogUtil.debug(tag, "send event.result = " + Integer.toHexString(event.subCode));
		switch (event.subCode) {
			case 66118:
				// The login subCode requires a StringEvent, because objArgs is read from it.
				return buildLoginPacket((StringEvent)event);
			case 15728641:
				return buildTokenPacket();
			case 15728644:
				return buildHeartbeatPacket();
			default:
				break;
		}
		return null;
	}

	private byte[] buildTokenPacket() {
		JSONObject inObj = new JSONObject();
		try {
			inObj.put("Idx", UserSession.getUserIdxInt());
			inObj.put("Token", UserSession.getEncryptedToken());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The body is Idx and Token as JSON, framed behind a HeaderNew by appendBody.
		String content = inObj.toString().trim();
		LogUtil.debug(tag, "content length: " + content.length());
		ByteCodec.HeaderNew header2 = createHeader(15728641);
		return appendBody(content, header2);
	}

	private byte[] buildLoginPacket(StringEvent event) {
		// objArgs layout: [0] account type, [1] id, [2] password; [3] open id when the type is 100
		// or positive; [4] to [6] nickname, sex and photo for other positive types. Zero or
		// negative types leave those fields empty.
		int accountType = (int)event.objArgs[0];
		String id = (String) event.objArgs[1];
		String pwdMw = (String) event.objArgs[2];
		String idMw = "";
		String memberNickname = "";
		String sex = "";
		String photo = "";
		if (accountType == 100) {
			idMw = (String)event.objArgs[3];
		}
		else if (accountType > 0) {
			idMw = (String)event.objArgs[3];
			memberNickname = (String)event.objArgs[4];
			sex = (String)event.objArgs[5];
			photo = (String)event.objArgs[6];
		}
		LogUtil.debug(tag, "loginId = " + id);
		LogUtil.debug(tag, "pwd = ***");
		LogUtil.debug(tag, "nickname = " + memberNickname);
		JSONObject sendContent = new JSONObject();
		try {
			sendContent.put("UserName", id);
			sendContent.put("PassWord", pwdMw);
			sendContent.put("OpenID", idMw);
			// The nickname is sent as Base64 of its bytes.
			sendContent.put("NickName", com.google.android.gms.common.util.Base64Utils.encode(memberNickname.getBytes()));
			sendContent.put("Sex", sex);
			sendContent.put("Pic", photo);
			sendContent.put("Language", Utility.initLanguage());
			sendContent.put("DeviceType", 7);
			sendContent.put("AccountType", accountType);
			sendContent.put("AppVer", AppStatus.versionCode);
			sendContent.put("SocketVer", AppStatus.roomSoftVersion);
			sendContent.put("MainChannel", AppStatus.ChannelCode);
			sendContent.put("ChildChannel", AppStatus.ChannelCode);
			sendContent.put("HDStr", AppStatus.MAC_ONLY);
			sendContent.put("AppID", "android_" + AppStatus.mContext.getPackageName());
			sendContent.put("InviteKey", "");
			sendContent.put("GMT", System.currentTimeMillis());
			sendContent.put("PhoneModel", Build.MODEL);
			sendContent.put("SysVer", Build.VERSION.RELEASE);
			sendContent.put("shumeiID", SmAntiFraud.getDeviceId());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		String content = sendContent.toString();
		LogUtil.debug(tag, "content length = " + content.length());
		byte[] encryData = "".getBytes();
		try {
			final RSAPublicKey publicKey = CryptoUtil.readPublicKey(AppStatus.mContext.getAssets().open("sun"));
			encryData = CryptoUtil.rsaEncryptLong(content.getBytes(), publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null here means no login frame is built.
			return null;
		}
		LogUtil.debug(tag, "sendData = " + new String(encryData));
		ByteCodec.Header2 header = new ByteCodec.Header2();
		ByteCodec.ArrayPayload packet = new ByteCodec.ArrayPayload();
		header.commandId = 66118;
		header.time = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
		// The serial is fixed at 1 and does not advance the shared sequence.
		header.serialNumber = 1;
		packet.count = encryData.length;
		// Total length is Header2 plus ArrayPayload plus ciphertext, and count carries the
		// ciphertext length; this is the layout that handleEncryptedLogin parses.
		header.messageLength = ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize + packet.count;
		byte[] messageOut = new byte[header.messageLength];
		System.arraycopy(header.serialize(), 0, messageOut, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(packet.serialize(), 0, messageOut, ByteCodec.Header2.blockSize, ByteCodec.ArrayPayload.blockSize);
		System.arraycopy(encryData, 0, messageOut, ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize, packet.count);
		return messageOut;
	}

	public byte[] buildVerifyPacket(String token) {
		String strsummyMin = "SALT_PLACEHOLDER";
		JSONObject inObj = new JSONObject();
		try {
			inObj.put("DeviceType", 7);
			inObj.put("AppVer", AppStatus.versionCode);
			inObj.put("SocketVer", 300);
			inObj.put("PhoneModel", Build.MODEL);
			inObj.put("SysVer", Build.VERSION.RELEASE);
			inObj.put("AppID", "android_" + AppStatus.mContext.getPackageName());
			inObj.put("MainChannel", AppStatus.ChannelCode);
			inObj.put("ChildChannel", AppStatus.ChannelCode);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String content = inObj.toString().trim();
		LogUtil.debug(tag, "content: " + content);
		// The header is created first because its time value is part of the digest below.
		ByteCodec.Header2 header = createPacketHeader(66116);
		ByteCodec.BlobWordsPayload block = new ByteCodec.BlobWordsPayload();
		String time = token + "_" + strsummyMin + "_" + header.time;
		LogUtil.debug(tag, "time: " + time);
		// The digest input is the token, the salt and the header time joined by underscores,
		// hashed and lowercased.
		time = CryptoUtil.digestHex(time).toLowerCase();
		LogUtil.debug(tag, "time: " + time);
		// Exactly block.data.length bytes are copied, so the hex digest must be at least that long
		// or arraycopy throws.
		System.arraycopy(time.getBytes(), 0, block.data, 0, block.data.length);
		return buildFramedPacket(header, block, content);
	}

	public void handleLoginResponse(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			int loginResult = jObject.optInt("ret");
			StringEvent event = new StringEvent(66119);
			// Any non-negative ret counts as success and is reported as subCode 1.
			if (loginResult >= 0) {
				event.subCode = 1;
				String userIdx = jObject.optString("Idx");
				JSONObject allData = jObject.optJSONObject("AllData");
				String id = null;
				String pwd = null;
				int acctT = allData.optInt("AcctT", 0);
				// When AcctT is 0 the stored credentials are reused; otherwise the server's id is
				// taken and the digest of its pwd is stored as the password.
				if (acctT == 0) {
					id = AppStatus.m_UserInfo.GetUserName();
					pwd = AppStatus.m_UserInfo.GetPassword();
				}
				else {
					id = allData.optString("id");
					pwd = CryptoUtil.digestHex(allData.optString("pwd"));
					AppStatus.m_UserInfo.SetUserName(id);
					AppStatus.m_UserInfo.SetPassword(pwd);
				}
				String token = allData.optString("Token");
				// The user index and login are saved before saveLoginInfo, which runs after them.
				UserSession.setUserIdx(userIdx);
				UserSession.saveLogin(id, pwd, token);
				MainSocketCenter.getInstance().saveLoginInfo();
			}
			else {
				// On failure subCode carries the negative ret and the session is cleared; -1 to -4
				// map to string resources in number, and any other value carries BlockReason in
				// text.
				event.subCode = loginResult;
				LogUtil.debug(tag, "登录失败");
				UserSession.clearUserSession();
				switch (loginResult) {
				case -1:
					event.number = R.string.login_error1;
					break;
				case -2:
					event.number = R.string.login_error2;
					break;
				case -3:
					event.number = R.string.login_error3;
					break;
				case -4:
					event.number = R.string.login_error4;
					break;
				default:
					event.text = jObject.optString("BlockReason");
					break;
				}
			}
			EventBus.getDefault().post(event);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as createHeader but for the Header2 framing, and it also consumes a sequence number.
	 */
	private ByteCodec.Header2 createPacketHeader(int msgPacketId) {
		ByteCodec.Header2 header = new ByteCodec.Header2();
		header.commandId = msgPacketId;
		header.time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
		header.serialNumber = sequence++;
		return header;
	}

	private byte[] appendBody(String content, ByteCodec.HeaderNew header2) {
		// Length is counted in encoded bytes, not characters, so multibyte text is sized
		// correctly; e.g. a 10-byte body gives HeaderNew.blockSize + 10.
		int bodyLength = content.getBytes().length;
		header2.messageLength = ByteCodec.HeaderNew.blockSize + bodyLength;
		byte[] message = new byte[header2.messageLength];
		System.arraycopy(header2.serialize(), 0, message, 0, ByteCodec.HeaderNew.blockSize);
		System.arraycopy(content.getBytes(), 0, message, ByteCodec.HeaderNew.blockSize, bodyLength);
		return message;
	}

	private byte[] buildEmptyPacket(ByteCodec.HeaderNew header2) {
		// A frame consisting of the header alone, with no body.
		header2.messageLength = ByteCodec.HeaderNew.blockSize;
		byte[] message = new byte[header2.messageLength];
		System.arraycopy(header2.serialize(), 0, message, 0, ByteCodec.HeaderNew.blockSize);
		return message;
	}

	//helper method with one encoded content
	private byte[] buildFramedPacket(ByteCodec.Header2 header, ByteCodec.Packable fields, String content) {
		return buildFramedPacket(header, fields, content.getBytes());
	}

	private byte[] buildFramedPacket(ByteCodec.Header2 header, ByteCodec.Packable fields, byte[] content) {
		int bodyLength = content.length;
		header.messageLength = ByteCodec.Header2.blockSize + fields.size() + bodyLength;
		byte[] messageOut = new byte[header.messageLength];
		System.arraycopy(header.serialize(), 0, messageOut, 0, ByteCodec.Header2.blockSize);
		System.arraycopy(fields.serialize(), 0, messageOut, ByteCodec.Header2.blockSize, fields.size());
		// The content starts at messageLength - bodyLength, which equals Header2.blockSize +
		// fields.size(), right after the field block.
		System.arraycopy(content, 0, messageOut, header.messageLength - bodyLength, bodyLength);
		return messageOut;
	}

	private void handleImLoginReply(PacketBuffer packetBuffer) {
		JSONObject jsonObject = parsePacketJson(packetBuffer);
		BaseEvent event = new StringEvent(15728642);
		LogUtil.debug(tag, "json: " + jsonObject);
		// An unparsable body returns before any event is posted.
		if (jsonObject == null)
			return;
		int ret = jsonObject.optInt("ret");
		// Only ret equal to 1 counts as success here, unlike the main login, which accepts any
		// non-negative value.
		if (ret == 1) {
			event.subCode = 1;
			MainSocketCenter.getInstance().saveLoginInfo();
			LogUtil.debug(tag, "登录成功");
		}
		else {
			event.subCode = ret;
			LogUtil.debug(tag, "登录失败");
		}
		EventBus.getDefault().post(event);
	}

	private byte[] buildHeartbeatPacket() {
		// The heartbeat is a bare HeaderNew frame; it still consumes a sequence number.
		ByteCodec.HeaderNew header2 = createHeader(15728644);
		return buildEmptyPacket(header2);
	}

}
