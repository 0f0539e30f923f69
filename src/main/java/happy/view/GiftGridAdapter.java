/*
 * Shows one page of a gift grid. The constructor keeps the gifts from the page's first index to
 * the end of the data. getCount limits how many cells the grid shows: a full page, or the
 * remainder on the last page. Each cell's GiftItemHolder binds the image, the price and a lock for
 * gifts above the user's consumption level. Through setSelection it also binds a count badge and a
 * highlight for the chosen gift.
 */
package happy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.GiftItemEntity;
import happy.entity.UserInformation;
import happy.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
    private Context context;
    private List<GiftItemEntity> gifts;
    private int total;
    private int page;
    private int pageSize;

    ImageLoader imageLoader = ImageLoader.getInstance();
    PairInt selection;

    @SuppressWarnings("unchecked")
    public GiftGridAdapter(Context context, List<?> data, int page, int pageSize) {
        this.context = context;
        this.page = page;
        this.pageSize = pageSize;
        this.gifts = new ArrayList<GiftItemEntity>();

        // Every entry of data must be a GiftItemEntity, or the cast fails. total counts the whole
        // list, not just this page.
        this.total = data.size();
        for (int i = (page * pageSize); i < data.size(); i++) {
            this.gifts.add(((GiftItemEntity) data.get(i)));
        }
    }

    @Override
    public int getCount() {
        // pageSize must be non-zero. With total 20 and pageSize 8, totalPage is 2, so pages 0 and
        // 1 show 8 cells and page 2 shows 20 - 16 = 4.
        int totalPage = total / pageSize;
        return (page == totalPage) ? total - (pageSize * page) : pageSize;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftItemHolder holder;
        View view;
        if (convertView == null) {
            holder = new GiftItemHolder();
            // A new holder inflates its own root and tags it with itself, so the view and holder
            // are always created together.
            view = holder.root;
        } else {
            holder = (GiftItemHolder) convertView.getTag();
            view = convertView;
        }

        GiftItemEntity gift = gifts.get(position);
        if (gift != null)
            holder.bind(gift);

        return view;
    }

    class GiftItemHolder {
        ImageView giftImage;
        ImageView lockIcon;
        TextView priceText;
        TextView numText;
        View root;
        int index;
        boolean bound;
        LinearLayout itemLayout;

        public GiftItemHolder() {
            this.root = LayoutInflater.from(context).inflate(R.layout.gift_new_item, null);

            giftImage = (ImageView) root.findViewById(R.id.gift1);
            lockIcon = (ImageView) root.findViewById(R.id.gift_lock);
            priceText = (TextView) root.findViewById(R.id.gift_price_txt1);
            numText = (TextView) root.findViewById(R.id.gift_num);
            itemLayout = (LinearLayout) root.findViewById(R.id.gift_item);

            root.setTag(this);
        }

        protected void bind(GiftItemEntity gift) {
            // The image and price are reloaded only when the holder shows a different gift index,
            // so a rebind after setSelection does not restart image loads. The lock and selection
            // state are applied on every bind.
            if (!bound || index != gift.getIndex()) {
                bound = true;
                index = gift.getIndex();
                imageLoader.displayImage(gift.GiftImg, giftImage,
                        AppStatus.options);
                priceText.setText(formatPrice(gift.sItemvalue));
            }
            // A level of 0 or less never locks.
            if (gift.level > 0 && UserInformation.getInstance().getConsumptionLevel() < gift.level) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }
            // selection.first is matched against the gift index, and selection.second is shown as
            // the count. Cells that are not selected get an empty, invisible count and no
            // background, which resets a recycled cell.
            if (selection != null && selection.first == gift.getIndex()) {
                numText.setText("x" + selection.second);
                numText.setVisibility(View.VISIBLE);
                itemLayout.setBackgroundResource(R.drawable.dialog_giftitem_bg_shape);
            } else {
                numText.setText("");
                numText.setVisibility(View.INVISIBLE);
                itemLayout.setBackgroundResource(0);
            }
        }

        /**
         * price must be a string of decimal digits. In a Chinese locale, up to five digits pass
         * unchanged; "123456" becomes "12.3w" and "1200000" becomes "120w". Other locales use
         * Utility.formatNumberFixed on the parsed long.
         */
        String formatPrice(String price) {
            final float UNIT = 10000.0f;
            if (Utility.isChineseLocale()) {
                if (price.length() > 5) {
                    // Only the digit just past the ten-thousands cut is tested, so "1200500" also
                    // becomes "120w". The %.1f format follows the default locale.
                    if (price.charAt(price.length() - 4) != '0') {
                        String p = String.format("%.1f", Float.valueOf(price) / UNIT);
                        return p + "w";
                    }
                    price = price.substring(0, price.length() - 4) + "w";
                }
                return price;
            }
            return Utility.formatNumberFixed(context, Long.parseLong(price));
        }
    }

    public void setSelection(PairInt pairInt) {
        this.selection = pairInt;
        // Rebinds the visible cells so the badge and highlight move to the new selection.
        notifyDataSetChanged();
    }

}
