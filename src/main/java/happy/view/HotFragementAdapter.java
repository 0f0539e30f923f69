/*
 * Adapts a data list for a ListView-style widget and, once ad info is supplied, mixes ad rows in
 * at every AdDistance-th position. addADInfo stores the ads, builds a shuffled index order and
 * turns ad mode on. getCount, getItem and getView then share AdDistance and the ad count to map
 * each position either to an ad or to a shifted data index. Subclasses fill rows through convert
 * for data and convertAd for ads, both on a holder from the single item layout.
 */
package happy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveren.live.surface.dao.OperatingInfo;
import happy.util.TwoIntCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class HotFragementAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    protected LayoutInflater mInflater;
    private int layoutId;
    private String TAG = "HotFragementAdapter";
    private int AdDistance = 0;
    private ArrayList<OperatingInfo> AdInfoList;
    private int adInfoMap[];    //广告列表索引0到n的乱序数组,防止广告索引连续
    private TwoIntCallback onGetViewListener = null;
    /**
     * Stays false, so no ads are mixed in, unless addADInfo received a positive distance and a
     * non-empty list.
     */
    private boolean isJudgeAd = false;

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param mDatas        数据列表
     * @param itemLayoutID 单项布局Id
     */
    public HotFragementAdapter(Context context, List<T> mDatas, int itemLayoutID) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.layoutId = itemLayoutID;
    }


    /**
     * 添加广告信息
     */
    public void addADInfo(int distance, ArrayList<OperatingInfo> AdInfoList) {
        this.AdDistance = distance;
        this.AdInfoList = AdInfoList;
        adInfoMap = new int[AdInfoList.size()];
        for (int i = 0; i < AdInfoList.size(); i++) {
            adInfoMap[i] = i;
        }
        if (AdInfoList.size() >= 2) {
            //随机交换位置,打乱广告顺序
            Random random = new Random();
            // Each swap keeps adInfoMap a permutation of 0..n-1; the random partner comes from
            // nextInt(size - 1), the range 0 to size-2.
            for (int i = 0; i < AdInfoList.size(); i++) {
                int ran = random.nextInt(AdInfoList.size() - 1);
                if (i != ran) {
                    int tmp = adInfoMap[i];
                    adInfoMap[i] = adInfoMap[ran];
                    adInfoMap[ran] = tmp;
                }
            }
        }
        if (distance > 0 && AdInfoList != null && AdInfoList.size() > 0) {
            isJudgeAd = true;
        }

    }

    public void addItem(List<T> list) {
        // Prepends, so new items take the first positions; no change notification is issued here.
        mDatas.addAll(0, list);
    }

    public abstract void convert(CommonViewHolder holder, T data);

    public abstract void convertAd(CommonViewHolder holder, OperatingInfo data);

    @Override
    public int getCount() {
        int num = 0;
        if (!isJudgeAd) {
            return mDatas.size();
        } else {
            if (AdDistance != 0) {
                // Example: 12 items, distance 5 and 3 ads give 2 ad rows and a count of 14; the ad
                // list size caps the number of ad rows.
                num = mDatas.size() / AdDistance;
                if (num > AdInfoList.size()) {
                    num = AdInfoList.size();
                }
            }
        }
        return mDatas.size() + num;
    }

    public int getCurAdNum(int position) {
        int num = 0;
        if (isJudgeAd) {
            // Counts ads placed before position; an exact multiple is itself an ad row and is not
            // counted, so distance 5, position 10 gives 1.
            num = position / AdDistance;
            if (position % AdDistance == 0 && position != 0) {
                num--;
            }
            if (num > AdInfoList.size()) {
                num = AdInfoList.size();
            }
        }
        return num;
    }

    @Override
    public T getItem(int position) {
        if (isJudgeAd) {
            int num = position / AdDistance;
            // Subtracts the ad rows before position: with distance 5, position 6 maps to data
            // index 5 and position 11 to 9, around ad rows at 5 and 10.
            position -= num > AdInfoList.size() ? AdInfoList.size() : num;
        }
        return mDatas.get(position);
    }

    /**
     * 获取当前所有数据源
     *
     * @return 当前数据源
     */
    public List<T> getList() {
        return mDatas;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (onGetViewListener != null) {
            // Reports the position and total count to the listener before the row is bound.
            onGetViewListener.onIntPair(position, getCount());
        }
        CommonViewHolder viewHolder = CommonViewHolder.obtain(mContext, convertView, parent, layoutId, position);
        // A non-zero multiple of AdDistance within the ad count is an ad row; the k-th such slot
        // shows the ad at adInfoMap[k-1].
        if (isJudgeAd && position != 0 && (position % AdDistance == 0) && position / AdDistance <= AdInfoList.size()) {
            convertAd(viewHolder, AdInfoList.get(adInfoMap[position / AdDistance - 1]));
        } else {
            convert(viewHolder, getItem(position));
        }
        return viewHolder.getRootView();
    }

    public void setOnGetViewListener(TwoIntCallback callback) {
        this.onGetViewListener = callback;
    }
}
