/*
 * Shows a room user's profile as a bottom sheet, filled from the user-detail endpoint, and turns
 * its buttons into calls on a PersonalActionListener. The admin entry opens AuthorityDialog, which
 * leads on to MuteDialog, DisorderDialog or an EventBus post, and showManagerInfo opens
 * SuperManagerDialog with network and device details for the same user. The nested dialogs share
 * the outer userInfo, muted, myUserId, myBaseLevel and leaderLevel fields. onCreate must run
 * initViews before loadUserInfo, because the response handler writes into the bound views. Actions
 * that need userInfo show a toast until a successful response has set it.
 */
package happy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.RoomUserSimpleInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.event.BaseEvent;
import happy.event.ExtendedEvent;
import happy.socket.RoomBufferWorker;
import happy.util.ApiUrls;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;
import happy.util.GlideHelper;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.LogUtil;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.view.CircularImage;
import happy.view.LevelView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoDialog2 extends Dialog implements View.OnClickListener {

	/**
	 * Image loader singleton that draws the avatar from the URL in the response.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private PersonalActionListener listener;

	private final Activity activity;
	/**
	 * Both values are read from UserInformation in initViews, so they stay 0 until the sheet is
	 * first created.
	 */
	int myUserId = 0;
	int myBaseLevel = 0;
	/**
	 * Set only in updateButtons, and only when the viewed user is someone else; it stays 0 when
	 * viewing oneself.
	 */
	int leaderLevel = 0;
	private int userId;
	/**
	 * When true, the authority button is enabled for any other user, whatever the viewer's levels.
	 */
	final boolean isAdmin;

	private ImageView sexIcon, identifyIcon;
	private LevelView levelView;
	private TextView whisperButton;

	TextView nicknameText, concernCountText, fansCountText, userNumberText;
	TextView outCrystalText, receiveCrystalText, signText;
	private TextView locationText;
	private TextView concernButton, authorityButton;

	CircularImage headImage;
	private LinearLayout adminLayout;

	public PersonalInfoDialog2(Activity context, int userId, boolean isAdmin) {
		super(context, R.style.Dialog_Tip);
		activity = context;
		this.userId = userId;
		this.isAdmin = isAdmin;
	}

	/**
	 * Stays null until a successful detail response arrives; onClick, showMuteDialog and
	 * showReasonDialog check it before using it.
	 */
	RoomUserSimpleInfo userInfo;

	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch (v.getId()) {
			case R.id.iv_head_pic:
				listener.onAvatarClick(userId);
				break;
			case R.id.bt_sendgift:
				// An empty userInfo returns before the dismiss at the end, so the sheet stays open
				// after the toast.
				if (EmptyUtils.isEmpty(userInfo)) {
					ToastUtil.showToast("用户信息不存在");
					return;
				}
				listener.onSendGift(userInfo);
				break;
			case R.id.bt_authority:
				// The authority menu is a separate dialog, so it stays usable after this sheet is
				// dismissed below.
				showAuthorityDialog();
				break;
			case R.id.bt_concern:
				listener.onConcern(userId);
				break;
			case R.id.bt_whisper:
				if (EmptyUtils.isEmpty(userInfo)) {
					ToastUtil.showToast("用户信息不存在");
					return;
				}
				listener.onWhisper(userInfo);
				break;
			case R.id.administration_ll:
				listener.onAdminAction(1, userId);
				break;
			}
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the response callbacks write into fields that initViews binds.
		initViews();
		loadUserInfo();
	}

	/**
	 * Fetches the user's details for the current room with the live key. Any HTTP failure, non-1
	 * code or JSON error closes the sheet and shows the get-info-fail toast.
	 */
	private void loadUserInfo() {
		RequestParams params = new RequestParams();
		HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(userId, AVConfig.m_nRoomID),
				LiveSettings.getLiveKey(), params, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						dismiss();
						ToastUtil.showResource(R.string.get_info_fail);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// The response can arrive after the host activity has gone; returning
							// here skips all view updates.
							if (activity.isFinishing() || activity.isDestroyed())
								return;
							if (response.getInt("code") == 1) {
								JSONObject object = response.getJSONObject("data");
								LogUtil.debug("personInfo", "data == " + object);

								userInfo = new RoomUserSimpleInfo(object);

								concernCountText.setText(object.optInt("Follow") + "");
								// muted is only ever set to true here, either from the server's
								// talk status or from the room buffer's local stop-text flag for
								// this user.
								if (userInfo.talkStatus == 1) {
									muted = true;
								} else {
									// This local variable shadows the userInfo field and only
									// holds the room buffer's record for the flag check.
									UserInfo userInfo = RoomBufferWorker.getInstance().findUserById(userId);
									if (userInfo != null && userInfo.GetStopTextTalk()) {
										muted = true;
									}
								}

								// A positive IsMyFriend locks the button as followed; otherwise
								// follow is offered unless the target is the logged-in user.
								if (object.optInt("IsMyFriend") > 0) {
									concernButton.setText(R.string.followed);
									concernButton.setEnabled(false);
									concernButton.setTextColor(Color.parseColor("#e0e0e0"));
								} else {
									concernButton.setText(R.string.follow);
									if (userId == AVConfig.m_nUserID) {
										concernButton.setEnabled(false);
										concernButton.setTextColor(0xffe0e0e0);
									} else {
										concernButton.setEnabled(true);
										concernButton.setTextColor(Color.parseColor("#000000"));
									}
								}

								// getInt throws JSONException when the key is missing. That skips
								// every field set after this point and closes the sheet with
								// a toast. Values other than 1 and 2 leave the sex icon
								// unchanged.
								if (object.getInt("userSex") == 2) {
									sexIcon.setBackgroundResource(R.drawable.profile_female);
								} else if (object.getInt("userSex") == 1) {
									sexIcon.setBackgroundResource(R.drawable.profile_male);
								}

								levelView.setLevelInfo(object.getInt("BaseLevel"), object.getInt("consumptionLevel"));
								nicknameText.setText(userInfo.nickname);

								userNumberText.setText(activity.getString(R.string.user_id,userInfo.uid));
								// A non-zero cutecolor takes priority over sale: the number is
								// tinted and the liang badge shown; otherwise sale > 0 shows the
								// sale badge, and only when both are zero is the number greyed and
								// the badge hidden.
								if (userInfo.cutecolor != 0) {
									userNumberText.setTextColor(userInfo.cutecolor);
									identifyIcon.setVisibility(View.VISIBLE);
									identifyIcon.setImageResource(R.drawable.liang);
								} else {
									if (userInfo.sale > 0) {
										identifyIcon.setVisibility(View.VISIBLE);
										identifyIcon.setImageResource(R.drawable.sale_person);
									} else {
										userNumberText.setTextColor(0xffa1a1a1);
										identifyIcon.setVisibility(View.GONE);
									}
								}
								String location = object.optString("userLocation");
								if (TextUtils.isEmpty(location)) {
									location = "来自火星";
								}
								locationText.setText(location);

								LogUtil.debug("NewPersonalInfoDialog", "user.headurl = " + userInfo.headurl);
								imageLoader.displayImage(userInfo.headurl, headImage, AppStatus.options);
								fansCountText.setText(object.optInt("Fans") + "");
								// When userTrueName is empty the sign text keeps the layout's
								// default.
								if (!TextUtils.isEmpty(object.optString("userTrueName"))) {
									signText.setText(object.optString("userTrueName") + "");
								}

								receiveCrystalText.setText(Utility.formatNumberFixed(activity, object.optLong("GetWafer")));
								outCrystalText.setText(Utility.formatNumberFixed(activity, object.optLong("GiveCrystal")));
								// BaseLevel is read again with optInt, which returns 0 instead of
								// throwing. Exactly 500 shows kuang2, and any other value of 200
								// or more shows kuang1: 300 gives kuang1, and 600 also gives
								// kuang1 because the first test is for equality.
								int baseLevel = object.optInt("BaseLevel");
								if (baseLevel == 500) {
									kuang2.setVisibility(View.VISIBLE);
									GlideHelper.withActivity(activity)
											.load(R.drawable.kuang2).into(kuang2);
									kuang1.setVisibility(View.GONE);
								} else if (baseLevel >= 200) {
									kuang1.setVisibility(View.VISIBLE);
									GlideHelper.withActivity(activity).load(R.drawable.kuang1).into(kuang1);
									kuang2.setVisibility(View.GONE);
								} else {
									kuang1.setVisibility(View.GONE);
									kuang2.setVisibility(View.GONE);
								}

							} else {
								dismiss();
								ToastUtil.showResource(R.string.get_info_fail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismiss();
							ToastUtil.showResource(R.string.get_info_fail);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
						super.onFailure(statusCode, headers, throwable, object);
						dismiss();
						ToastUtil.showResource(R.string.get_info_fail);
					}

				});
	}

	/**
	 * Inflates the layout with no parent, pins the window to the bottom at full width, binds every
	 * view and click target, reads the viewer's id and level, then sets the initial button state.
	 */
	private void initViews() {
		this.setContentView(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.newdlg_personal_info, null));
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.person_anim_style);

		sexIcon = (ImageView) findViewById(R.id.tv_usersex);
		levelView = (LevelView) findViewById(R.id.levelview);
		nicknameText = (TextView) findViewById(R.id.tv_username);
		userNumberText = (TextView) findViewById(R.id.tv_user_number);

		concernCountText = (TextView) findViewById(R.id.tv_concern_count);
		fansCountText = (TextView) findViewById(R.id.tv_fans_count);
		receiveCrystalText = (TextView) findViewById(R.id.tv_receive_crystal_count);
		outCrystalText = (TextView) findViewById(R.id.tv_out_crystal_count);

		headImage = (CircularImage) findViewById(R.id.iv_head_pic);
		headImage.setOnClickListener(this);

		concernButton = (TextView) findViewById(R.id.bt_concern);
		// Follow starts disabled and grey; updateButtons re-enables it for other users, and the
		// detail response later sets its final state.
		concernButton.setEnabled(false);
		concernButton.setTextColor(0xffe0e0e0);
		concernButton.setOnClickListener(this);
		whisperButton = (TextView) findViewById(R.id.bt_whisper);
		whisperButton.setOnClickListener(this);
		whisperButton.setText("@TA");

		authorityButton = (TextView) findViewById(R.id.bt_authority);
		authorityButton.setOnClickListener(this);
		((TextView)findViewById(R.id.bt_sendgift)).setOnClickListener(this);
		signText = (TextView) findViewById(R.id.tv_sigh);

		adminLayout = (LinearLayout) findViewById(R.id.administration_ll);
		adminLayout.setOnClickListener(this);
		identifyIcon = (ImageView) findViewById(R.id.iv_identify);
		locationText = (TextView) findViewById(R.id.tv_location);
		// Both frames start hidden and are only shown once the response supplies a BaseLevel.
		kuang1 = (ImageView) findViewById(R.id.kuang1);
		kuang1.setVisibility(View.GONE);
		kuang2 = (ImageView) findViewById(R.id.kuang2);
		kuang2.setVisibility(View.GONE);
		myUserId = UserInformation.getInstance().getUserId();
		myBaseLevel = UserInformation.getInstance().getBaseLevel();

		updateButtons();
	}

	public ImageView kuang1, kuang2;

	/**
	 * The authority menu is created once and cached, so its option list reflects muted,
	 * leaderLevel and myBaseLevel as they were on first creation; showWithRefresh only updates the
	 * first item's text on later openings.
	 */
	void showAuthorityDialog() {
		if (authorityDialog == null) {
			authorityDialog = new AuthorityDialog(activity);
		}
		authorityDialog.showWithRefresh();
	}

	/**
	 * Shown from menu item 0; it needs userInfo because the confirmation text uses the nickname.
	 */
	void showMuteDialog() {
		if (EmptyUtils.isEmpty(userInfo)) {
			ToastUtil.showToast("用户信息不存在");
			return;
		}
		if (muteDialog == null) {
			muteDialog = new MuteDialog(activity);
		}
		muteDialog.show();
	}

	/**
	 * Posts an ExtendedEvent on the default EventBus with int args [viewer id, viewed user id, 0];
	 * this class does not handle that event itself.
	 */
	void sendPersonEvent() {
		BaseEvent baseEvent = new ExtendedEvent(100, 34669160);
		baseEvent.setIntArgs(new int[] { myUserId, userId, 0 });
		EventBus.getDefault().post(baseEvent);
	}

	AuthorityDialog authorityDialog;
	MuteDialog muteDialog;
	DisorderDialog disorderDialog;

	public void setListener(PersonalActionListener listener) {
		this.listener = listener;
	}

	private boolean muted;

	/**
	 * Admin menu for the viewed user. Its option list is built in the constructor from the room
	 * type and the viewer's levels, and item positions decide the action in clickItem.
	 */
	class AuthorityDialog extends ItemsDialog {
		String[] options;

		public AuthorityDialog(Context context) {
			super(context);
			// In a voice room only leaderLevel counts: 100 or more gives three options, otherwise
			// mute only. Elsewhere myBaseLevel 500 or more gives four options, 300 or more (or
			// being the room's peerid) gives two, and anything else gives one.
			String muteString = muted ? "取消禁言" : "禁言";
			if (AVConfig.isVoiceRoom) {
				if (leaderLevel >= 100) {
					options = new String[] { muteString, "踢出房间", "踢出大厅并封号" };
				} else {
					options = new String[] { muteString };
				}
			} else {
				if (myBaseLevel >= 500) {
					options = new String[] { muteString, "踢出房间", "踢出大厅并封号", "巡管工具箱" };
				} else if (myBaseLevel >= 300 || myUserId == AVConfig.peerid) {
					options = new String[] { muteString, "踢出房间" };
				} else {
					options = new String[] { muteString };
				}
			}
		}

		@Override
		public void clickItem(int index) {
			switch (index) {
			case 0:
				showMuteDialog();
				break;
			case 3:
				sendPersonEvent();
				break;
			default:
				showReasonDialog(index - 1, options[index]);
				break;
			}

		}

		@Override
		public ItemsInfo getDialogInfo() {
			ItemsInfo itemsInfo = new ItemsInfo();
			itemsInfo.title = "权限";
			itemsInfo.items = options;
			return itemsInfo;
		}

		public void showWithRefresh() {
			super.show();
			refreshMuteText();
		}

		/**
		 * itemViews comes from ItemsDialog; the null checks cover calls made before its views
		 * exist.
		 */
		public void refreshMuteText() {
			if (itemViews != null && itemViews[0] != null) {
				itemViews[0].setText(muted ? "取消禁言" : "禁言");
			}
		}
	}

	public interface PersonalActionListener {
		void onAvatarClick(int userId);

		void onAdminAction(int vison, int userId);

		void onSendGift(RoomUserSimpleInfo userInfo);

		void onDisorder(RoomUserSimpleInfo userInfo, String text, int type);

		void onMute(RoomUserSimpleInfo userInfo, boolean isMute);

		void onConcern(int userId);

		void onWhisper(RoomUserSimpleInfo userInfo);
	}

	/**
	 * Confirmation before toggling mute. Its title and text are rebuilt from muted each time
	 * getInfo is asked.
	 */
	class MuteDialog extends BaseMessageDialog {
		public MuteDialog(Context context) {
			super(context);
		}

		@Override
		public DialogInfo getInfo() {
			// Reuses the base dialog's info object when there is one, so only the title and
			// content are overwritten.
			DialogInfo confirmInfo = info;
			if (confirmInfo == null) {
				confirmInfo = new DialogInfo();
			}
			confirmInfo.title = muted ? "取消禁言" : "禁言";
			confirmInfo.content = "您要将" + userInfo.nickname + confirmInfo.title + "吗？";
			return confirmInfo;
		}

		@Override
		public void onConfirm() {
			if (listener != null) {
				// Asks the listener for the opposite of the current state; muted itself is not
				// changed here.
				listener.onMute(userInfo, !muted);
			}
		}
	}

	/**
	 * Uses the same null guard as the other actions, then reuses one cached DisorderDialog for
	 * every kick type.
	 */
	void showReasonDialog(int type, String title) {
		if (EmptyUtils.isEmpty(userInfo)) {
			ToastUtil.showToast("用户信息不存在");
			return;
		}
		if (disorderDialog == null) {
			disorderDialog = new DisorderDialog(activity);
		}
		disorderDialog.showDialog(type, title);
	}

	/**
	 * Input dialog that collects a short reason for the kick action chosen in the authority menu.
	 */
	class DisorderDialog extends InputDialog {
		public DisorderDialog(Context context) {
			super(context);
		}

		int type = 0;
		String title;

		/**
		 * Stores type and title before show() so that setDialogInfo builds the matching text.
		 */
		public void showDialog(int type, String title) {
			this.type = type;
			this.title = title;
			show();
		}

		@Override
		public void clickSure(CharSequence text) {
			// Empty input uses the default reason. Non-empty input is trimmed and cut to 6
			// characters, so a 10-character reason keeps its first 6, and whitespace-only input
			// becomes an empty string.
			String reason = "扰乱房间秩序";
			if (!TextUtils.isEmpty(text)) {
				reason = text.toString().trim();
			}
			if (reason.length() > 6) {
				reason = reason.substring(0, 6);
			}
			if (listener != null) {
				listener.onDisorder(userInfo, reason, type);
			}
		}

		@Override
		public DialogInfo setDialogInfo() {
			DialogInfo info = this.dialogInfo;
			if (info == null) {
				info = new DialogInfo();
			}
			info.title = title;
			info.hint = "默认原因：扰乱房间秩序";
			// The confirmation content is only set when a nickname is present; otherwise whatever
			// content the info object already had stays.
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				info.content = "您要将" + userInfo.nickname + title + "吗？";
			}
			return info;
		}
	}

	/**
	 * Sets button state from who is being viewed. For oneself every action is greyed and the admin
	 * row hidden; for others, whisper and follow are enabled and the authority button depends on
	 * the viewer's rights.
	 */
	void updateButtons() {
		if (userId == UserInformation.getInstance().getUserId()) {
			whisperButton.setEnabled(false);
			whisperButton.setTextColor(0xffe0e0e0);
			concernButton.setEnabled(false);
			concernButton.setTextColor(0xffe0e0e0);
			authorityButton.setEnabled(false);
			authorityButton.setTextColor(0xffe0e0e0);
			adminLayout.setVisibility(View.GONE);
		} else {
			whisperButton.setEnabled(true);
			whisperButton.setTextColor(0xff000000);
			concernButton.setEnabled(true);
			concernButton.setTextColor(0xff000000);
			adminLayout.setVisibility(View.VISIBLE);

			// Reads the viewer's leader level from the room buffer's own user record.
			leaderLevel = RoomBufferWorker.getInstance().userInfo.GetLeader();
			if (isAdmin) {
				authorityButton.setEnabled(true);
				authorityButton.setTextColor(0xff000000);
			} else {
				if (leaderLevel >= 100) {
					authorityButton.setEnabled(true);
					authorityButton.setTextColor(0xff000000);
				} else if (myBaseLevel >= 500) {
					authorityButton.setEnabled(true);
					authorityButton.setTextColor(0xff000000);
				} else {
					// Without admin, leader 100+ or base 500+, base 200+ still qualifies only
					// outside a secret room and when the target is not the peerid. For example,
					// base 250 viewing the peerid leaves the button disabled.
					if (myBaseLevel >= 200 && !AVConfig.isSecret && userId != AVConfig.peerid) {
						authorityButton.setEnabled(true);
						authorityButton.setTextColor(0xff000000);
					} else {
						authorityButton.setEnabled(false);
						authorityButton.setTextColor(0xffe0e0e0);
					}
				}
			}
		}
	}

	/**
	 * Read-only table of a user's network, connection and device details. It also offers a refresh
	 * that asks the room socket for that data again and a confirm that posts a video IP for the
	 * user.
	 */
	class SuperManagerDialog extends Dialog implements View.OnClickListener {
		ListView listView;
		EditText ipEdit;

		public SuperManagerDialog() {
			super(activity, R.style.ShareDialog);
		}

		void bindViews() {
			TextView confirmBtn = (TextView) findViewById(R.id.tv_sure);
			TextView cancelBtn = (TextView) findViewById(R.id.tv_cancle);
			TextView refreshBtn = (TextView) findViewById(R.id.tv_refresh);
			confirmBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			refreshBtn.setOnClickListener(this);
			listView = (ListView) findViewById(R.id.lv_info);
			ipEdit = (EditText) findViewById(R.id.ed_ip);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The views are bound here, and Dialog.show() runs onCreate the first time it is
			// called, so listView exists before show() calls refreshList.
			setContentView(R.layout.dialog_super_manager);
			bindViews();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_refresh:
				RoomBufferWorker worker = RoomBufferWorker.getInstance();
				if (worker != null) {
					// Sends a lookup packet through the room socket for the viewed user; this
					// dialog itself does not read a reply.
					worker.buildLookUserNetInfoPacket("", myUserId, userId, 0);
				}
				break;
			case R.id.tv_cancle:
				dismiss();
				break;
			case R.id.tv_sure: {
				// Only a non-empty IP is posted, as JSON {"VideoIp": ip} together with both user
				// ids. The dialog closes either way.
				String ip = ipEdit.getText().toString();
				if (!TextUtils.isEmpty(ip) && RoomBufferWorker.getInstance() != null) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("VideoIp", ip);
						EventBus.getDefault().post(
								new ExtendedEvent(100, 34706021, jsonObject.toString(),
										Integer.valueOf(myUserId), Integer.valueOf(userId)));
					} catch (JSONException e) {
						LogUtil.logException(e);
					}
				}
				dismiss();
			}
				break;
			}
		}

		/**
		 * Rows shown by InfoAdapter; fillInfo clears and rebuilds it before each display.
		 */
		final ArrayList<ManagerItemInfo> items = new ArrayList<ManagerItemInfo>();

		class ManagerItemInfo {
			public ManagerItemInfo(String key, Object value) {
				this.key = key;
				this.value = value;
			}

			final String key;
			final Object value;

			@Override
			public String toString() {
				return "SuperManagerItemInfo [key=" + key + ", value=" + value + "]";
			}
		}

		InfoAdapter adapter;

		@Override
		public void show() {
			// If the activity is finishing, nothing is shown, even though fillInfo has already
			// rebuilt the rows.
			if (!activity.isFinishing()) {
				super.show();
				refreshList();
			}
		}

		/**
		 * The adapter is created on first display and reused afterwards; later fills only notify
		 * it that items changed.
		 */
		void refreshList() {
			if (adapter == null) {
				adapter = new InfoAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Rebuilds the rows in a fixed order: user id, room id, WAN IP details, proxy details,
		 * then app fields. It ends by showing the dialog through fillAppInfo.
		 */
		public void fillInfo(JSONObject jsonObject) {
			if (jsonObject == null)
				return;
			LogUtil.info("巡管工具箱", jsonObject.toString());
			items.clear();
			items.add(new ManagerItemInfo("用户ID", userId));
			addInfo(jsonObject, "roomID", "房间ID");
			JSONObject ipObject = jsonObject.optJSONObject("WanIpInfo");
			if (ipObject != null) {
				addInfo(ipObject, "ip", "用户IP");
				// Region, city and ISP are joined and trimmed. If all three are empty the trim
				// leaves "", so the label comes from matching mainIp against the configured hosts
				// instead.
				String location = (ipObject.optString("region", "") + ipObject.optString("city", "") + " " + ipObject.optString("isp", "")).trim();
				if (!TextUtils.isEmpty(location)) {
					items.add(new ManagerItemInfo("IP归属地", location));
				} else {
					String mainIp = jsonObject.optString("mainIp");
					String ispName = getIspName(mainIp);
					items.add(new ManagerItemInfo("IP归属地", ispName));
				}
			}
			String dns = jsonObject.optString("dns");
			// The proxy rows are added only when dns is non-empty; port falls back to 0 through
			// optInt.
			if (!TextUtils.isEmpty(dns)) {
				String dnsip = jsonObject.optString("dnsip");
				String cip = jsonObject.optString("cip");
				int port = jsonObject.optInt("port");
				items.add(new ManagerItemInfo("代理域名", dns));
				items.add(new ManagerItemInfo("代理ip", dnsip));
				items.add(new ManagerItemInfo("现连ip", cip));
				items.add(new ManagerItemInfo("端口", port));
			}
			fillAppInfo(jsonObject);
		}

		void fillAppInfo(JSONObject json) {
			// The key and label arrays are paired by index, so both must keep the same length and
			// order.
			final String[] ORIGIN_KEYS = new String[] { "firstVideoIp", "rate", "roomIp", "resolution" };
			final String[] NEW_KEYS = new String[] { "第一次视频IP", "丢包率", "房间IP", "分辨率" };
			for (int i = 0; i < ORIGIN_KEYS.length; i++) {
				addInfo(json, ORIGIN_KEYS[i], NEW_KEYS[i]);
			}
			JSONObject object = json.optJSONObject("appInfo");
			if (object != null) {
				final String[] APP_ORIGIN_KEYS = new String[] { "pName", "pModel", "ptype", "pVer", "appName", "appVersion",
						"appBuildVersion", };
				final String[] APP_NEW_KEYS = new String[] { "手机名", "手机型号", "手机系统", "系统版本", "应用名", "应用版本", "编译版本", };
				for (int i = 0; i < APP_ORIGIN_KEYS.length; i++) {
					addInfo(object, APP_ORIGIN_KEYS[i], APP_NEW_KEYS[i]);
				}
			}
			show();
		}

		/**
		 * Keys missing from the JSON are skipped. A JSON null value is JSONObject.NULL, which is
		 * not Java null, so it still adds a row.
		 */
		void addInfo(JSONObject json, String origin, String changed) {
			Object object = json.opt(origin);
			if (object != null) {
				items.add(new ManagerItemInfo(changed, object));
			}
		}

		/**
		 * Adapter over items; each row is built in code by ItemHolder.
		 */
		class InfoAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder = null;
				// A new row is built only when no recycled view is passed in; the holder travels
				// as the row's tag.
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = holder.row;
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}
				if (position < items.size()) {
					ManagerItemInfo object = items.get(position);
					holder.bind(object);
				}
				return convertView;
			}
		}

		/**
		 * Builds one row with the label pinned left in dark 14sp text and the value pinned right
		 * in lighter 12sp text.
		 */
		class ItemHolder {
			final RelativeLayout row;
			final TextView titleText, valueText;

			public ItemHolder() {
				row = new RelativeLayout(activity);
				row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				titleText = new TextView(activity);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				row.addView(titleText, layoutParams);
				titleText.setTextColor(0xff2d2d2d);
				titleText.setTextSize(14);
				valueText = new TextView(activity);
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				row.addView(valueText, layoutParams);
				valueText.setTextColor(0x882d2d2d);
				valueText.setTextSize(12);
			}

			void bind(ManagerItemInfo item) {
				if (item == null)
					return;
				titleText.setText(item.key);
				// Values can be Integer, String or any JSON value, so they are shown through
				// toString.
				valueText.setText(item.value.toString());
			}
		}
	}

	SuperManagerDialog managerDialog;

	/**
	 * Ignores data for any user other than the one this sheet shows. It then creates the manager
	 * dialog once and refills it.
	 */
	public void showManagerInfo(JSONObject jsonObject, int lookUserId) {
		if (lookUserId != userId)
			return;
		if (managerDialog == null) {
			managerDialog = new SuperManagerDialog();
		}
		managerDialog.fillInfo(jsonObject);
	}

	/**
	 * Maps mainIp to a carrier label by comparing it, in order, with the host values in the
	 * HostCheack config; the first equal value wins. With no config, or no match, it returns the
	 * default label.
	 */
	public String getIspName(String mainIp) {
		JSONObject jsonObject = BaseConfigNew.getConfigObject(activity, "HostCheack");
		if (jsonObject == null) {
			return "其他";
		}
		String systemDX = jsonObject.optString("Dianxin");
		String systemWT = jsonObject.optString("WangTong");
		String systemYD = jsonObject.optString("YiDong");
		String systemBGP = jsonObject.optString("BGP");
		String name = "其他";
		if (mainIp.equals(systemDX)) {
			name = "电信";
		} else if (mainIp.equals(systemWT)) {
			name = "网通";
		} else if (mainIp.equals(systemYD)) {
			name = "移动";
		} else if (mainIp.equals(systemBGP)) {
			name = "BGP小网络";
		}
		return name;
	}

}
