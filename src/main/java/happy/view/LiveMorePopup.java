/*
 * Builds and immediately shows a bottom popup of action tiles for the live show screen. The tiles
 * depend on whether the session is personal, the locale, a stored password, the user's base level
 * and a stored gift-visibility flag. The constructor fills the item list, then buildPages splits
 * it into pages of eight, each shown as a four-column grid inside a ViewPager, with page dots only
 * when there is more than one page. Each grid adapter takes its row views from one shared holder
 * list by absolute item index, so pages must be built in order. Tapping a tile dispatches on the
 * item ID to the owning activity and then dismisses the popup.
 */
package happy.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.MoreItemEntity;
import happy.entity.UserInformation;
import happy.ui.OldWebViewActivity;
import happy.ui.live.LiveShowActivity;
import happy.util.ApiUrls;
import happy.util.PixValue;
import happy.util.ToastUtil;
import happy.util.Utility;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LiveMorePopup {
    /**
     * Tiles in display order; an item's index in this list is also the index of its holder in
     * holders.
     */
    List<MoreItemEntity> items = new ArrayList<>();
    PopupWindow popup;
    ViewPager viewPager;
    LiveShowActivity activity;
    private LayoutInflater inflater;
    /**
     * One holder per item across all pages, appended page by page as each adapter is constructed,
     * so holder i belongs to items.get(i).
     */
    private List<LiveMoreItemHolder> holders;
    private GridView[] gridViews;
    private DotView dotView;
    /**
     * Read only in the non-personal branch, which defaults it to true when nothing is saved; in
     * the personal branch it stays false and no ID 11 tile is added.
     */
    private boolean presentVisible;

    /**
     * Filling the items, building the pages and showing the window all happen here, so the
     * activity's layout must already contain liveshow_main when this runs.
     */
    public LiveMorePopup(LiveShowActivity activity, boolean isPersonal) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.more_dialog, null);
        TextView textView = view.findViewById(R.id.tracker_tv);
        if (isPersonal) {
            textView.setText(R.string.person_setting);
            items.add(new MoreItemEntity(2, "美颜", R.drawable.bigflower));
            items.add(new MoreItemEntity(3, R.string.help, R.drawable.help));
            items.add(new MoreItemEntity(4, R.string.flash, R.drawable.offflash));
            items.add(new MoreItemEntity(5, R.string.camera, R.drawable.randon));
            // The line-choice tile is only offered under a Chinese locale; the password tile needs
            // a non-empty stored password, and user search needs base level exactly 500.
            if (Utility.isChineseLocale()) {
                items.add(new MoreItemEntity(1, R.string.line, R.drawable.xianlu));
            }
            items.add(new MoreItemEntity(9, R.string.grand_prize_sound, R.drawable.liwu_audio));
            if (!TextUtils.isEmpty(AVConfig.userInputPassword)) {
                items.add(new MoreItemEntity(8, R.string.login_password, R.drawable.key));
            }
            if (UserInformation.getInstance().getBaseLevel() == 500) {
                items.add(new MoreItemEntity(10, R.string.search_user, R.drawable.room_search));
            }
        } else {
            textView.setText(R.string.more);
            if (Utility.isChineseLocale()) {
                items.add(new MoreItemEntity(1, R.string.line, R.drawable.xianlu));
            }
            items.add(new MoreItemEntity(9, R.string.grand_prize_sound, R.drawable.liwu_audio));
            // Same preferences file and key that the ID 11 tap writes, so the label reflects the
            // last toggle.
            SharedPreferences sp = activity.getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);
            presentVisible = sp.getBoolean("show_present", true);
            String txt = presentVisible ? "礼物开放" : "礼物关闭";
            items.add(new MoreItemEntity(11, txt, R.drawable.present_on));
            if (UserInformation.getInstance().getBaseLevel() == 500) {
                items.add(new MoreItemEntity(10, R.string.search_user, R.drawable.room_search));
            }
        }
        viewPager = view.findViewById(R.id.tracker_pager);
        dotView = view.findViewById(R.id.dots);
        buildPages();
        // Full width, height wrapped to the grid content.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // ARGB with alpha 0xb0, a semi-transparent black behind the tiles.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Shown as soon as it is constructed, pinned to the bottom of the activity's main view.
        popup.showAtLocation((View) activity.findViewById(R.id.liveshow_main), Gravity.BOTTOM, 0, 0);
    }

    private void buildPages() {
        // Eight tiles per page, rounded up: 6 items give ceil(0.75) = 1 page, 9 items give
        // ceil(1.125) = 2 pages.
        int pagerCount = (int) Math.ceil(items.size() / 8.0);
        gridViews = new GridView[pagerCount];
        holders = new ArrayList<>();
        for (int i = 0; i < pagerCount; i++) {
            GridView gridview = new GridView(activity);
            gridview.setGravity(Gravity.CENTER);
            gridview.setClickable(true);
            gridview.setFocusable(true);
            gridview.setVerticalSpacing(PixValue.dip.valueOf(9.0F));
            gridview.setNumColumns(4);
            gridview.setSelector(R.color.transparent);
            // Page i covers items [i*8, (i+1)*8), clamped to the list end; with 9 items, page 1
            // covers only index 8.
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
                // A subList is a view backed by items, so the page sees the same entity objects.
                itemEntities = items.subList(startIndex, endIndex);
            }
            // startIndex becomes the adapter offset so page-relative positions map back to
            // absolute holder indexes.
            LiveMoreGridAdapter adapter = new LiveMoreGridAdapter(startIndex, itemEntities);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // itemEntities is the page's own slice, so the page-relative position selects
                    // the tapped entity directly.
                    switch (itemEntities.get(position).ID) {
                        case 1:
                            activity.showLineDialog();
                            break;
                        case 2://美颜
                            activity.showBeauty();
                            break;
                        case 3: {
                            Intent webHelp = new Intent(activity, OldWebViewActivity.class);
                            webHelp.putExtra("webtitle", activity.getString(R.string.start_broadcasting_help));
                            webHelp.putExtra("weburl", ApiUrls.getHelpUrl());
                            webHelp.putExtra("type", "help");
                            webHelp.putExtra("share", false);
                            activity.startActivity(webHelp);
                            break;
                        }
                        case 4:
                            activity.setFlash();
                            break;
                        case 5:
                            activity.setCamera();
                            break;
                        case 8://显示密码
                            ToastUtil.showToast(activity.getString(R.string.pwd_is, AVConfig.userInputPassword));
                            break;
                        case 9://语音礼物
                            activity.setGiftAudio();
                            break;
                        case 10://用户搜索
                            activity.showSearchUserDialog();
                            break;
                        case 11://隐藏礼物数字
                            // Stores the opposite of the flag read when this popup was built; the
                            // toast is picked from that same flag.
                            SharedPreferences.Editor editor =
                                    activity.getSharedPreferences("happy88Properties", Context.MODE_PRIVATE).edit();
                            if (presentVisible) {
                                ToastUtil.showToast("刷出的礼物仅对自己和主播显示");
                            } else {
                                ToastUtil.showToast("刷出的礼物全体显示");
                            }
                            editor.putBoolean("show_present", !presentVisible);
                            editor.apply();
                            break;
                    }
                    // Reached after every tile, including IDs with no case, so any tap closes the
                    // popup.
                    popup.dismiss();
                }
            });
            gridViews[i] = gridview;
        }
        // Hands out the grids built above; each page object is the GridView itself, which is why
        // isViewFromObject compares by identity.
        PagerAdapter viewPagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (gridViews == null) return;
                container.removeView(gridViews[position]);
            }

            @Override
            public int getCount() {
                if (gridViews == null) return 0;
                return gridViews.length;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (gridViews == null) return null;
                container.addView(gridViews[position]);
                return gridViews[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        };
        viewPager.setAdapter(viewPagerAdapter);
        // A single page needs no dots, so dotView is only initialised and synced for two or more
        // pages.
        if (pagerCount > 1) {
            dotView.init(pagerCount);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
     * Does nothing when the popup is absent or already dismissed, so it can be called repeatedly.
     */
    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Row view for one tile, inflated without a parent and owned by a single item position.
     */
    class LiveMoreItemHolder {
        View itemView;
        ImageView icon;
        TextView name;

        public LiveMoreItemHolder() {
            itemView = inflater.inflate(R.layout.item_morelist, null);
            icon = itemView.findViewById(R.id.tracker_img);
            name = itemView.findViewById(R.id.tracker_name);
        }

        /**
         * A literal name wins; otherwise the string resource ID is used for the label.
         */
        void bind(MoreItemEntity itemEntity) {
            icon.setImageResource(itemEntity.ImageID);
            if (!TextUtils.isEmpty(itemEntity.T_Name)) {
                name.setText(itemEntity.T_Name);
            } else {
                name.setText(itemEntity.T_Name_id);
            }
        }
    }

    class LiveMoreGridAdapter extends BaseAdapter {
        MoreItemEntity[] entities;
        int offset;

        /**
         * Copies the slice into an array and appends one holder per entity to the outer holders
         * list; an empty or null slice leaves entities null, so getCount returns 0 and no holders
         * are added.
         */
        public LiveMoreGridAdapter(int offset, List<MoreItemEntity> entities) {
            if (entities != null && !entities.isEmpty()) {
                this.entities = new MoreItemEntity[entities.size()];
                for (int i = 0; i < entities.size(); i++) {
                    MoreItemEntity entity = entities.get(i);
                    this.entities[i] = entity;
                    holders.add(new LiveMoreItemHolder());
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
            // Absolute index: on page 1 (offset 8), position 1 uses holder 9.
            LiveMoreItemHolder holder = holders.get(offset + position);
            // The tag is set only the first time a row view is created; it holds the absolute item
            // index.
            if (convertView == null) {
                convertView = holder.itemView;
                convertView.setTag(offset + position);
            }
            holder.bind(entities[position]);
            return convertView;
        }
    }
}
