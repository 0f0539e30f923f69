/*
 * Provides a bottom popup grid of room actions in two modes chosen by type. Type 0 shows fixed
 * tiles for settings, share, an optional shop and messages, then appends server-supplied link
 * tiles when a request succeeds. Any other type shows a settings grid built from the live state,
 * the voice-room flag, a stored gift-number preference and the user level. Items are paged eight
 * to a page into four-column grids inside a ViewPager, with row holders shared across pages and
 * addressed by absolute index. Taps dispatch on item ID to a LiveSessionHandler, dialogs, web
 * screens or an event bus post, then dismiss the window; the settings tile opens a lazily created
 * type 1 instance of this class.
 */
package happy.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalveren.live.R;

import happy.dialog.InputDialog;
import happy.entity.AVConfig;
import happy.entity.MoreItemEntity;
import happy.entity.UserInformation;
import happy.event.RefreshEvent;
import happy.https.LoginFailureHandler;
import happy.socket.RoomBufferWorker;
import happy.ui.OldWebViewActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.live.DynamicStickerDialog;
import happy.ui.live.LiveSessionHandler;
import happy.ui.live.RoomActivity;
import happy.ui.live.RoomBottomToolsController;
import happy.ui.voice.df.WebViewDF;
import happy.util.ApiUrls;
import happy.util.EmptyUtils;
import happy.util.GlideHelper;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.util.ViewUtil;
import happy.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MorePopupWindow extends PopupWindow {

    /**
     * Replaced wholesale by initViews or buildItems; remote tiles are appended to it later.
     */
    List<MoreItemEntity> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * 0 selects the main grid; any other value selects the settings grid.
     */
    private int type;
    ViewPager viewPager;
    private List<MoreItemHolder> holders;
    private GridView[] gridViews;
    private DotView dotView;
    private View anchorView;
    /**
     * Settings popup created on the first settings tap and reused afterwards.
     */
    private MorePopupWindow subWindow;
    Context context;
    /**
     * May be null; every dispatch through it is null-checked.
     */
    private LiveSessionHandler listener;
    private boolean isLive;
    /**
     * Zero shows the "gift number visible" label, any positive value the "invisible" label; taps
     * toggle it between 0 and 20000.
     */
    private int presentCount;
    private SearchUserDialog searchDialog;

    /**
     * Defaults to the main grid (type 0).
     */
    public MorePopupWindow(Context context, boolean isLive) {
        this(context, isLive, 0);
    }

    /**
     * Height is fixed at 200 dp. initViews runs last because it reads type and context and needs
     * the content view already inflated.
     */
    public MorePopupWindow(Context context, boolean isLive, int type) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(200.0F));
        this.type = type;
        this.context = context;
        this.isLive = isLive;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.more_dialog, null);
        setContentView(view);
        // An empty drawable gives the window a background, which PopupWindow relies on to dismiss
        // on outside touches on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        initViews(view, isLive);
    }

    /**
     * Appends server-defined link tiles to items and rebuilds the pages only when the response has
     * code 1 and a non-empty data array; any other outcome leaves the grid as it was.
     */
    private void loadRemoteItems() {

        try {
            // The live key is URL-encoded before going into the query; a UTF-8 encoding failure is
            // only logged and no request is sent.
            String token = URLEncoder.encode(LiveSettings.getLiveKey(), "UTF-8");
            String url = ApiUrls.getMoreButtonListUrl(token, AVConfig.m_nRoomID);
            HttpHelper.httpGet(url, new LoginFailureHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (EmptyUtils.isEmpty(response)) {
                        return;
                    }
                    int code = response.optInt("code");
                    if (code == 1) {
                        JSONArray array = response.optJSONArray("data");
                        if (EmptyUtils.isEmpty(array))
                            return;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            // ID -1 marks a remote link tile; optString yields an empty string for
                            // missing keys.
                            MoreItemEntity itemEntity = new MoreItemEntity(-1, obj.optString("name"), obj.optString("img"), obj.optString("link"));
                            items.add(itemEntity);
                        }
                        // Rebuilds every page and the holder list from scratch so the appended
                        // tiles get holders at matching indexes.
                        setupPages();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the settings grid. The live non-voice case gets camera-related tiles, the non-live
     * case gets the gift-number toggle, and the sound, optional search and help tiles are appended
     * last in every case.
     */
    private void buildItems() {

        items = new ArrayList<>();
        if (isLive) {
            if (!AVConfig.isVoiceRoom) {
                items.add(new MoreItemEntity(2, R.string.beauty, R.drawable.bigflower));
                items.add(new MoreItemEntity(4, R.string.flash, R.drawable.offflash));
                items.add(new MoreItemEntity(5, R.string.camera, R.drawable.randon));
                if (!TextUtils.isEmpty(AVConfig.userInputPassword)) {
                    items.add(new MoreItemEntity(8, R.string.login_password, R.drawable.key));
                }
                items.add(new MoreItemEntity(14, R.string.sticker, R.drawable.tie));
            }
        } else {
            SharedPreferences sp = context.getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);
            int presentCount = 0;
            // Migrates the old boolean key: visible true becomes 0 and false becomes 20000 under
            // the int key, and the boolean is removed so this runs once. For example, a saved
            // false gives presentCount 20000 and the "invisible" label.
            if (sp.contains("show_present")) {
                boolean presentVisible = sp.getBoolean("show_present", true);
                presentCount = presentVisible ? 0 : 20000;
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("show_present");
                editor.putInt("show_present_num", presentCount);
                editor.apply();
            } else if (sp.contains("show_present_num")) {
                presentCount = sp.getInt("show_present_num", 0);
            }
            // Copied to the field so the ID 11 tap can toggle it later.
            this.presentCount = presentCount;
            items.add(new MoreItemEntity(11, presentCount > 0 ? R.string.gift_number_invisible : R.string.gift_number_visible, R.drawable.present_on));
        }
        items.add(new MoreItemEntity(9, R.string.grand_prize_sound, R.drawable.liwu_audio));
        if (UserInformation.getInstance().getBaseLevel() == 500) {
            items.add(new MoreItemEntity(10, R.string.search_user, R.drawable.room_search));
        }
        items.add(new MoreItemEntity(3, R.string.help, R.drawable.help));
    }

    /**
     * Called from initViews and again after remote tiles arrive. It rebuilds gridViews, holders
     * and the pager adapter each time; with 4 local and 6 remote tiles, the second call makes 2
     * pages, the second holding items 8 and 9.
     */
    private void setupPages() {
        int pagerCount = (int) Math.ceil(items.size() / 8.0);
        gridViews = new GridView[pagerCount];
        holders = new ArrayList<>();
        for (int i = 0; i < pagerCount; i++) {
            GridView gridview = new GridView(context);
            gridview.setGravity(Gravity.CENTER);
            gridview.setClickable(true);
            gridview.setFocusable(true);
            gridview.setVerticalSpacing(PixValue.dip.valueOf(9.0F));
            gridview.setNumColumns(4);
            gridview.setSelector(R.color.transparent);
            // Page i covers items [i*8, (i+1)*8), clamped to the list end.
            int startIndex = i * 8;
            int endIndex = (i + 1) * 8;
            if (endIndex > items.size()) {
                endIndex = items.size();
            }
            List<MoreItemEntity> itemEntities;
            if (startIndex == endIndex) {
                itemEntities = new ArrayList<>();
                itemEntities.add(items.get(startIndex));
            } else {
                itemEntities = items.subList(startIndex, endIndex);
            }
            // startIndex is the adapter offset that maps page positions to absolute holder
            // indexes.
            MoreGridAdapter adapter = new MoreGridAdapter(startIndex, itemEntities);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new MoreItemClickListener(itemEntities, adapter));
            gridViews[i] = gridview;
        }
        // Each page object is its prebuilt GridView, so identity is enough for isViewFromObject.
        androidx.viewpager.widget.PagerAdapter viewPagerAdapter = new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (gridViews == null) {
                    return;
                }
                container.removeView(gridViews[position]);
            }

            @Override
            public int getCount() {
                if (gridViews == null) {
                    return 0;
                }
                return gridViews.length;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (gridViews == null) {
                    return null;
                }
                container.addView(gridViews[position]);
                return gridViews[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        };
        viewPager.setAdapter(viewPagerAdapter);
        // Dots are only initialised and synced when there are at least two pages.
        if (pagerCount > 1) {
            dotView.init(pagerCount);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    dotView.setSelection(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Creates the search dialog once and reuses it on later taps.
     */
    private void showSearchDialog() {
        if (searchDialog == null) {
            searchDialog = new SearchUserDialog(context);
        }
        searchDialog.show();
    }

    /**
     * Must be set before the settings tile is tapped, because the sub-window is shown at the
     * bottom of this view.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Null until the settings tile has been tapped once.
     */
    public MorePopupWindow getSubWindow() {
        return subWindow;
    }

    private void initViews(View view, boolean isLive) {
        TextView textView = view.findViewById(R.id.tracker_tv);
        viewPager = view.findViewById(R.id.tracker_pager);
        dotView = view.findViewById(R.id.dots);
        if (type == 0) {
            textView.setText(R.string.more);
            items = new ArrayList<>();
            items.add(new MoreItemEntity(0, "设置", R.drawable.setting_new));//0设置
            items.add(new MoreItemEntity(1, "分享", R.drawable.share_new));//1分享
            if (!TextUtils.isEmpty(AVConfig.Shop_Url)) {
                items.add(new MoreItemEntity(12, "购物车", R.drawable.icon_shop));
            }
            items.add(new MoreItemEntity(13, "私信", R.drawable.massage));

            // The request callback appends to items and calls setupPages itself; the setupPages
            // call below builds the pages from the local tiles.
            loadRemoteItems();
        } else {
            textView.setText(R.string.string_setting);
            buildItems();
        }
        setupPages();
    }

    public void setListener(LiveSessionHandler listener) {
        this.listener = listener;
    }

    class MoreItemHolder {
        View itemView;
        ImageView icon;
        CircleRedDotView redDot;
        TextView name;

        public MoreItemHolder() {
            // Inflated against viewPager for layout params only, without being attached to it.
            itemView = inflater.inflate(R.layout.item_morelist, viewPager, false);
            icon = itemView.findViewById(R.id.tracker_img);
            redDot = itemView.findViewById(R.id.red_dot);
            name = itemView.findViewById(R.id.tracker_name);
        }

        void bind(MoreItemEntity itemEntity) {
            // A non-empty link marks a remote tile. The link is normalised in place, so the later
            // tap opens the prefixed URL, and the icon is loaded from ImageStr at a 40 dp square.
            if (!EmptyUtils.isEmpty(itemEntity.link)) {
                if (!itemEntity.link.startsWith("http")) {
                    itemEntity.link = "http://" + itemEntity.link;
                }
                int widthSize = PixValue.dip.valueOf(40.0F);
                GlideHelper.withView(icon)
                        .load(itemEntity.ImageStr)
                        .override(widthSize, widthSize)
                        .into(icon);


            } else {
                icon.setImageResource(itemEntity.ImageID);
            }
            if (!TextUtils.isEmpty(itemEntity.T_Name)) {
                name.setText(itemEntity.T_Name);
            } else {
                name.setText(itemEntity.T_Name_id);
            }
            // Hidden first; only the messages tile (ID 13) shows it, driven by the unread flag at
            // bind time.
            ViewUtil.setViewVisible(redDot, false);
            if (itemEntity.ID == 13) {
                ViewUtil.setViewVisible(redDot, RoomBottomToolsController.hasUnreadMessages);
            }
        }
    }

    class MoreGridAdapter extends BaseAdapter {
        MoreItemEntity[] entities;
        int offset;

        /**
         * Appends one holder per entity to the outer list, so adapters must be constructed in page
         * order for offset + position to land on the right holder.
         */
        MoreGridAdapter(int offset, List<MoreItemEntity> entities) {
            if (entities != null && !entities.isEmpty()) {
                this.entities = new MoreItemEntity[entities.size()];
                for (int i = 0; i < entities.size(); i++) {
                    MoreItemEntity entity = entities.get(i);
                    this.entities[i] = entity;
                    holders.add(new MoreItemHolder());
                }
            }
            this.offset = offset;
        }

        @Override
        public int getCount() {
            return entities == null ? 0 : entities.length;
        }

        @Override
        public Object getItem(int position) {
            return entities == null ? null : entities[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Absolute index: on page 1 (offset 8), position 2 uses holder 10.
            MoreItemHolder holder = holders.get(offset + position);
            if (convertView == null) {
                convertView = holder.itemView;
                convertView.setTag(offset + position);
            }
            holder.bind(entities[position]);
            return convertView;
        }
    }

    /**
     * Keeps the page's own slice for position lookup and its adapter so a renamed tile can be
     * redrawn.
     */
    class MoreItemClickListener implements AdapterView.OnItemClickListener {
        List<MoreItemEntity> entities;
        MoreGridAdapter adapter;

        public MoreItemClickListener(List<MoreItemEntity> entities, MoreGridAdapter adapter) {
            this.entities = entities;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MoreItemEntity entity = entities.get(position);
            switch (entity.ID) {
                case 0://设置
                    // The sub-window is built from the global live flag rather than this window's
                    // isLive; the listener is handed over on every tap.
                    if (subWindow == null) {
                        subWindow = new MorePopupWindow(context, AVConfig.isLive, 1);
                    }
                    subWindow.setListener(listener);
                    subWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                    break;
                case 1:
                    if (listener != null) {
                        listener.onSessionStart();
                    }
                    break;
                case 2://美颜
                    if (listener != null) {
                        listener.onSessionStop();
                    }
                    break;
                case 3: {
                    Intent webHelp = new Intent(context, OldWebViewActivity.class);
                    webHelp.putExtra("webtitle", context.getString(R.string.start_broadcasting_help));
                    webHelp.putExtra("weburl", ApiUrls.getHelpUrl());
                    webHelp.putExtra("type", "help");
                    webHelp.putExtra("share", false);
                    context.startActivity(webHelp);
                    break;
                }
                case 4:
                    if (listener != null) {
                        listener.onSessionResume();
                    }
                    break;
                case 5:
                    if (listener != null) {
                        listener.onSessionPause();
                    }
                    break;
                case 8://显示密码
                    ToastUtil.showToast(context.getString(R.string.pwd_is, AVConfig.userInputPassword));
                    break;
                case 9://语音礼物
                    if (listener != null) {
                        listener.onSessionRelease();
                    }
                    break;
                case 10://用户搜索
                    showSearchDialog();
                    break;
                case 11://隐藏礼物数字
                    // Toggles between 0 and 20000: a current 0 becomes 20000 with the "send to
                    // part" toast, anything positive becomes 0 with the "send to all" toast.
                    if (presentCount > 0) {
                        presentCount = 0;
                        ToastUtil.showResource(R.string.string_gift_send_to_all);
                    } else {
                        presentCount = 20000;
                        ToastUtil.showResource(R.string.string_gift_send_to_part);
                    }
                    // Renames the tile in place and notifies the adapter so the new label is
                    // rebound, then persists the value under the int key.
                    entity.T_Name = context.getString(presentCount > 0 ? R.string.gift_number_invisible : R.string.gift_number_visible);
                    adapter.notifyDataSetChanged();
                    SharedPreferences sp = context.getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("show_present_num", presentCount);
                    editor.apply();
                    break;
                case 12://购物车
                    // Only a RoomActivity can host the fragment dialog; any other context just
                    // dismisses.
                    if (context instanceof RoomActivity) {
                        WebViewDF.createWithUrl(AVConfig.Shop_Url)
                                .showDialog(((RoomActivity) context).getSupportFragmentManager());
                    }
                    break;
                case 13:
                    EventBus.getDefault().post(new RefreshEvent(131076));
                    break;
                case 14:
                    if (context instanceof RoomActivity) {
                        new DynamicStickerDialog().showDialog(((RoomActivity) context).getSupportFragmentManager());
                    }
                    break;
                // An empty link returns before dismiss, so the popup stays open.
                case -1: {
                    if (EmptyUtils.isEmpty(entity.link)) {
                        return;
                    }
                    Intent webBanner = new Intent(context, WebViewBannerActivity.class);
                    webBanner.putExtra("weburl", entity.link);
                    webBanner.putExtra("webtitle", entity.T_Name);
                    context.startActivity(webBanner);
                    break;
                }
            }
            // Reached by every other case, including unknown IDs.
            dismiss();
        }
    }

    /**
     * Input dialog that looks up a room user by numeric ID and reports a match through the outer
     * listener.
     */
    class SearchUserDialog extends InputDialog {
        SearchUserDialog(Context context) {
            super(context);
        }

        @Override
        public void clickSure(CharSequence text) {
            if (TextUtils.isEmpty(text))
                return;
            String iStr = text.toString().trim();
            if (!TextUtils.isDigitsOnly(iStr)) {
                return;
            }
            int userIdx;
            try {
                userIdx = Integer.parseInt(iStr);
            } catch (NumberFormatException e) {
                ToastUtil.showResource(R.string.user_not_in);
                return;
            }
            // A found user is reported to the listener; otherwise the "user not in" toast shows.
            if (RoomBufferWorker.getInstance().findUserById(userIdx) != null) {
                if (MorePopupWindow.this.listener != null) {
                    MorePopupWindow.this.listener.onSessionStatus(userIdx);
                }
            } else {
                ToastUtil.showResource(R.string.user_not_in);
            }
        }

        @Override
        public DialogInfo setDialogInfo() {
            DialogInfo info = dialogInfo;
            if (info == null) {
                info = new DialogInfo();
            }
            info.title = MorePopupWindow.this.context.getString(R.string.user_search_title);
            info.content = MorePopupWindow.this.context.getString(R.string.user_search_content);
            info.hint = "";
            return info;
        }
    }


}
