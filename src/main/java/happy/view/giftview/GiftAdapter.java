/*
 * Builds and shows the selectable gift cells of a gift panel. At construction and on changeData,
 * it filters AppStatus.phoneGiftList into data, sorts it with Utility.sortGiftList and replaces it
 * with the list GiftTransformUtils returns. Each bound cell shows the price, a lock icon when the
 * user's consumption level is below the gift's brushMobLevel, and a highlight when its sIndex
 * equals clickId. Selection state lives in clickId, lastItemPostion and lastNum. Clicks update
 * that state, step the count through getNextNum on repeated taps of the same cell, redraw the
 * previous cell and report to the OnGiftClickListener.
 */
package happy.view.giftview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.GiftItemEntity;
import happy.entity.UserInformation;
import happy.util.EmptyUtils;
import happy.util.GlideHelper;
import happy.util.GlideUtilsKt;
import happy.util.LogUtil;
import happy.util.Utility;
import happy.view.giftview.transform.TwoRowDataTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
    /**
     * Replaced by a new list in transform, so positions always refer to the transformed order.
     */
    private List<GiftItemEntity> data = new ArrayList<>();
    private int itemWidth;
    private Context context;
    private OnGiftClickListener clickListener = null;
    /**
     * Count steps for ordinary gifts: each repeat tap moves to the next value, and after 99999 it
     * wraps back to 1.
     */
    private List<Integer> giftNum;
    /**
     * Count steps for TypeDB 180 gifts: 1 → 5 → 20 → 1.
     */
    private List<Integer> bagNum;
    /**
     * Count of the currently selected gift, shown as "x" plus the number; 0 after clearTagData.
     */
    private int lastNum;
    //与礼物的 PhoneType 匹配
    private String type;
    //== 0 按 PhoneType 筛选，否则按 getDraw() 筛选；== 1 时不显示数量
    private int giftIndex;

    public final static int BELOW_50 = -1;
    public final static int BELOW_99 = -2;
    /**
     * Adapter position of the selected cell, or -1 when nothing is selected.
     */
    private int lastItemPostion = -1;
    /**
     * Formats a count such as 18 as "x18".
     */
    private String numTextFormat = "x%1$d";
    /**
     * sIndex of the last clicked gift; bind compares each entity's sIndex to it to decide which
     * cell is highlighted.
     */
    private String clickId;

    public GiftAdapter(Context context, int itemWidth) {
        // Uses giftIndex 0, so gifts are filtered by PhoneType against AppStatus.DEFAULT_TYPE.
        this(context, itemWidth, AppStatus.DEFAULT_TYPE,0);
    }

    public GiftAdapter(Context context, int itemWidth,String type, int giftIndex) {
        giftNum = Arrays.asList(1, 18, 66, 168, 520, 666, 888, 1314, 9999, 99999);
        bagNum = Arrays.asList(1,5, 20);
        this.context = context;
        this.itemWidth = itemWidth;
        this.type = type;
        this.giftIndex = giftIndex;
        // Runs in the constructor, so the adapter already holds its items before it is attached.
        initGift();
    }

    /**
     * sType 为 "2" 的礼物排在后面，其余按 sType 排序
     */
    private void compareItemList() {
        Collections.sort(data, new Comparator<GiftItemEntity>() {
            @Override
            public int compare(GiftItemEntity lhs, GiftItemEntity rhs) {
                int i = 0;
                if (TextUtils.equals(lhs.sType, "2") && TextUtils.equals(rhs.sType, "2")){
                    i = 0;
                }else {
                    if (TextUtils.equals(lhs.sType, "2")){
                        i = 1;
                    }else if (TextUtils.equals(rhs.sType, "2")){
                        i = -1;
                    }else {
                        i = 0;
                    }
                }
                if (i != 0) {
                    return i;
                }

                i = lhs.sType.compareTo(rhs.sType);
                if (i != 0) {
                    return i;
                }
                return lhs.sType.compareTo(rhs.sType);
            }
        });
    }

    /**
     * 获取符合条件的礼物
     */
    private void getGiftItemData() {
        // Clearing first keeps repeated calls from changeData from appending duplicates.
        if (!data.isEmpty()) {
            data.clear();
        }
        for (GiftItemEntity entity : AppStatus.phoneGiftList) {
            if (EmptyUtils.isEmpty(entity)) {
                continue;
            }

            if (giftIndex == 0) {
                // With giftIndex 0, a gift must be a mobile gift whose PhoneType equals type.
                // Otherwise, its getDraw() must equal giftIndex as text (for example, "1" when
                // giftIndex is 1).
                if (entity.isMobileGift() && entity.PhoneType.equals(type)) {
                    LogUtil.debug("符合的礼物idx===>" + entity.getIndex());
                    data.add(entity);
                }
            } else {
                if (entity.isMobileGift() && entity.getDraw().equals(String.valueOf(giftIndex))) {
                    LogUtil.debug("符合自绘礼物的idx===>" + entity.getIndex());
                    data.add(entity);
                }
            }
        }
        // Sorting and transform run only on a non-empty result; an empty result leaves data empty
        // and getItemCount returns 0.
        if (EmptyUtils.isNotEmpty(data)) {
            Utility.sortGiftList(data);
            transform();
        } else {
            LogUtil.debug("没有符合的礼物");
        }
    }

    /**
     * 初始化礼物
     */
    private void initGift() {
        getGiftItemData();
    }


    /**
     * 切换礼物类型并刷新
     */
    public void changeData(String type) {
        // Re-selecting the current type keeps the list and the selection unchanged.
        if (this.type.equals(type)) {
            return;
        }
        this.type = type;
        // The old position belongs to the previous list. clickId and lastNum are not reset, so a
        // gift with the same sIndex in the new list is still drawn as selected.
        lastItemPostion = -1;

        initGift();
        notifyDataSetChanged();
    }

    /**
     * 未选中数据
     */
    public void clearTagData() {
        clickId = null;
        // The previously selected cell is redrawn before lastItemPostion is cleared, so its
        // highlight and count disappear. clickId is already null, so that cell no longer matches.
        if (lastItemPostion != -1) notifyItemChanged(lastItemPostion);
        lastItemPostion = -1;
        lastNum = 0;
    }

    public String getClickId() {
        return clickId;
    }

    public interface OnGiftClickListener {
        void onGiftSelected(View v, GiftItemEntity entity, int count);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gift_new_item, viewGroup, false);
        // The holder forces each cell's width to itemWidth.
        return new GiftViewHolder(view, itemWidth);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder viewHolder, int i) {
        // The position is passed on so the click listener built in bind knows which cell it
        // belongs to.
        viewHolder.bind(i, data.get(i));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView icon;
        TextView numText;
        ImageView lockIcon;
        TextView priceText;

        GiftViewHolder(View itemView, int width) {
            super(itemView);
            // Relies on the layout params that inflate(…, parent, false) attaches. The width is
            // overwritten and the height is left as the layout declares it.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = width;
            icon = (ImageView) itemView.findViewById(R.id.gift1);
            priceText = (TextView) itemView.findViewById(R.id.gift_price_txt1);
            numText = (TextView) itemView.findViewById(R.id.gift_num);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.gift_item);
            lockIcon = (ImageView) itemView.findViewById(R.id.gift_lock);
        }

        void bind(final int pos, final GiftItemEntity entity) {
            // A null slot in data is hidden rather than drawn.
            if (entity == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                LogUtil.info("GiftImg: " + entity.GiftImg);
                priceText.setText(entity.sItemvalue);
                // The price is hidden but keeps its space for sIndex "701".
                priceText.setVisibility("701".equals(entity.sIndex) ? View.INVISIBLE : View.VISIBLE);


                int level = UserInformation.getInstance().getConsumptionLevel();
                // Integer.valueOf throws NumberFormatException if sItemvalue or brushMobLevel is
                // not a decimal integer.
                int price = Integer.valueOf(entity.sItemvalue);
                int needLevel = Integer.valueOf(entity.brushMobLevel);
                int lockLevel;
                // For example, level 3 and needLevel 5 give lockLevel 5 and a visible lock. Level
                // 5 gives -1, and the click listener treats that as unlocked.
                if (level >= needLevel) {
                    lockLevel = -1;//没锁
                    lockIcon.setVisibility(View.GONE);

                } else {
                    lockLevel = needLevel;//锁
                    lockIcon.setVisibility(View.VISIBLE);
                }
                // A fresh listener per bind captures the current position and lock state, so a
                // recycled view never reports a stale position.
                itemView.setOnClickListener(new GiftClickListener(pos, lockLevel, entity, this));
                if (TextUtils.equals(entity.sIndex, clickId)) {
                    // A locked selected gift is highlighted but shows no count.
                    if (lockLevel <= 0) {
                        numText.setText(String.format(numTextFormat, lastNum));
                        numText.setVisibility(View.VISIBLE);
                    } else {
                        numText.setVisibility(View.GONE);
                    }
                    priceText.setTextColor(0xFFFEC621);
                    itemLayout.setBackgroundResource(R.drawable.dialog_giftitem_bg_shape);
                    // The selected cell plays the gift's animated image; unselected cells get a
                    // still image below.
                    GiftAdapter.this.startGiftWeb(icon, entity);
                } else {
                    numText.setVisibility(View.GONE);
                    itemLayout.setBackgroundResource(0);
                    priceText.setTextColor(context.getResources().getColor(R.color.white));
                    if (!EmptyUtils.isEmpty(entity.GiftImg)) {
                        GlideHelper.withContext(context)
                                .load(entity.GiftImg)
                                .into(icon);
                    }else {
                        // The rootUrl prefix is written back into the entity once, so later binds
                        // and startGiftWeb do not prefix it twice.
                        if (!entity.webp.startsWith(entity.rootUrl)) {
                            entity.webp = entity.rootUrl + entity.webp;
                        }
                        // asBitmap makes Glide decode the webp as a single still bitmap.
                        GlideHelper.withContext(context)
                                .asBitmap()
                                .load(entity.webp)
                                .into(icon);
                    }
                }
                // With giftIndex 1, counts and highlight backgrounds are never shown, even for the
                // selected gift.
                if (giftIndex == 1){
                    numText.setVisibility(View.GONE);
                    itemLayout.setBackgroundResource(0);
                }
            }
        }
    }


    class GiftClickListener implements View.OnClickListener {
        int position = 0;
        int lockLevel = 0;
        GiftItemEntity entity;
        GiftViewHolder holder;

        public GiftClickListener(int index, int level, GiftItemEntity data, GiftViewHolder holder) {
            this.position = index;
            this.lockLevel = level;
            this.entity = data;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // clickId is set even for a locked gift, so the next bind highlights that cell.
            clickId = entity.sIndex;
            // Redraws the previously selected cell so bind removes its highlight now that clickId
            // points elsewhere.
            if (lastItemPostion != -1 && lastItemPostion != position) {
                notifyItemChanged(lastItemPostion);
            }

            // Only locked cells have lockLevel ≥ 0 (unlocked is -1). The listener then gets a null
            // entity and the required level in place of a count.
            if (lockLevel >= 0) {//有锁
                lastNum = 1;
                lastItemPostion = position;
                holder.numText.setVisibility(View.GONE);
                if (clickListener != null) clickListener.onGiftSelected(view, null, lockLevel);
                return;
            }

            // A repeat tap on the same cell advances the count, for example 18 → 66. Moving to
            // another cell restarts at 1.
            if (position == lastItemPostion) {
                lastNum = getNextNum(entity, lastNum);

            } else {
                lastNum = 1;
            }
            if (giftIndex == 1) {
                holder.numText.setVisibility(View.GONE);
            } else {
                holder.numText.setVisibility(View.VISIBLE);
                holder.numText.setText(String.format(numTextFormat, lastNum));
                holder.itemLayout.setBackgroundResource(R.drawable.dialog_giftitem_bg_shape);
                // The animation starts only when the selection moves to this cell, so repeat taps
                // do not restart it.
                if (lastItemPostion != position) {
                    GiftAdapter.this.startGiftWeb(holder.icon, entity);
                }
            }
            lastItemPostion = position;

            if (clickListener != null) {
                clickListener.onGiftSelected(view, entity, lastNum);
            }
        }
    }

    /**
     * 再次点击同一礼物时的下一个数量，不能递增时回到 1
     */
    public int getNextNum(GiftItemEntity entity, int lastNum) {
        // sItemvalue must parse as an int. An empty TypeDB, EffectId or EffNum counts as 0.
        int price = Integer.parseInt(entity.sItemvalue);
        int type = 0;
        if(TextUtils.isEmpty(entity.TypeDB) == false){
            type = Integer.parseInt(entity.TypeDB);
        }
        int effId = 0;
        if(TextUtils.isEmpty(entity.EffectId) == false){
            effId = Integer.parseInt(entity.EffectId);
        }
        int effNum = 0;
        if(TextUtils.isEmpty(entity.EffNum) == false){
            effNum = Integer.parseInt(entity.EffNum);
        }
        // All of these conditions reset the count to 1: TypeDB 610, 400 or 410, EffectId > 0 with
        // EffNum 1, sIndex "701", or a price cap. A price between 10000 and 250000 (both
        // exclusive) stops at 9999, and a price from 250000 to 500000 stops at 1314. For example,
        // price 300000 with lastNum 1314 goes back to 1.
        if (type != 610
                && type != 400
                && type != 410
                && !(effId > 0 && effNum == 1)
                && !"701".equals(entity.sIndex)
                && !(lastNum >= 9999 && price > 10000 && price < 250000)
                && !(lastNum >= 1314 && price >= 250000 && price <= 500000)) {
            if (type == 160) {
                // Counts 1 through 10, then wraps: 10 → 1.
                if (lastNum < 10) {
                    lastNum++;
                } else {
                    lastNum = 1;
                }
            } else if(type == 180) {
                int findIdx = bagNum.indexOf(lastNum);
                // A count not in bagNum (for example, 3) or its last value 20 goes back to 1.
                if (findIdx != -1 && findIdx < bagNum.size() - 1) {
                    lastNum = bagNum.get(findIdx + 1);
                } else {
                    lastNum = 1;
                }
            } else {
                // Gift index 202 only alternates 1 → 18 → 1.
                if (lastNum >= 18 && entity.getIndex() == 202){
                    lastNum = 1;
                }else{
                    int findIdx = giftNum.indexOf(lastNum);
                    // For example, 9999 → 99999, while 99999 or a value outside giftNum such as 5
                    // → 1.
                    if (findIdx != -1 && findIdx < giftNum.size() - 1) {
                        lastNum = giftNum.get(findIdx + 1);
                    } else {
                        lastNum = 1;
                    }
                }
            }
        } else {
            lastNum = 1;
        }
        return lastNum;
    }

    private void startGiftWeb(ImageView iv, GiftItemEntity entity) {
        // Without a webp, GiftImg is loaded through Glide. Otherwise, the rootUrl-prefixed webp is
        // passed to GlideUtilsKt.startWebp.
        if (EmptyUtils.isEmpty(entity.webp)) {
            GlideHelper.withContext(context)
                    .load(entity.GiftImg)
                    .into(iv);
        } else {
            if (!entity.webp.startsWith(entity.rootUrl)) {
                entity.webp = entity.rootUrl + entity.webp;
            }
            GlideUtilsKt.startWebp(iv, entity.webp);
        }
    }


    public void setClickListener(OnGiftClickListener clickl) {
        clickListener = clickl;
    }

    private void transform() {
        // TwoRowDataTransform is built with 4, and data is swapped for the list GiftTransformUtils
        // returns from it.
        TwoRowDataTransform<GiftItemEntity> dataTransform = new TwoRowDataTransform<>(4);
        data = GiftTransformUtils.apply(dataTransform, data);
    }
}
