/*
 * A sticker picker with two tabs, "图片" for picture stickers and "文字" for text stickers. Picture
 * stickers show in a three-column grid and text stickers in a two-column grid. initView runs init
 * first, which builds the tabs, the adapter and both layout managers, and then loadStickers. This
 * order is needed because parsing cached data calls refreshStickerList, which uses those objects.
 * Sticker JSON cached in prefs is shown at once, and the server list is always fetched, cached and
 * parsed again. parseStickers fills both lists, and refreshStickerList picks the list and grid for
 * selectedTab.
 */
package happy.ui.live;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalveren.live.R;

import happy.entity.Sticker;
import happy.https.HttpManager;
import happy.ui.base.BaseDialogFragment;
import happy.util.ApiUrls;
import happy.util.PixValue;
import happy.util.prefs.PrefsHelper;
import happy.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicStickerDialog extends BaseDialogFragment {
    private RecyclerView contents;
    private TabLayout tabs;

    /**
     * A list is replaced only when the parsed JSON has a non-empty array for it. Otherwise it
     * keeps its earlier contents.
     */
    private List<Sticker> pictureStickers = new ArrayList<>();
    private List<Sticker> textStickers = new ArrayList<>();
    private StickerAdapter stickerAdapter;
    private LoadingDialog loadingDialog;
    private GridLayoutManager threeColumnManager;
    private GridLayoutManager twoColumnManager;
    /**
     * 0 is the picture tab and 1 is the text tab. These match the tags that init puts on the tabs.
     */
    private int selectedTab = 0;

    private void loadStickers(){
        String sticker = PrefsHelper.getString2("data", "sticker", "");
        // The loading dialog appears only when nothing is cached. With a cached copy, the list
        // shows right away and the network result refreshes it later.
        if (TextUtils.isEmpty(sticker)){
            loadingDialog = new LoadingDialog(getContext(), "加载贴纸...");
            loadingDialog.show();
        }else {
            parseStickers(sticker);
        }
        // The response's "data" string has the shape parseStickers reads. It is cached before
        // parsing, so the next time the dialog opens it can show the list immediately.
        HttpManager.getJSONObject(ApiUrls.getStickersUrl()).subscribe(data -> {
            LogUtil.info(TAG , "sticker list onSuccess = " + data);
            if(data.has("data")){
                String json = data.optString("data");
                PrefsHelper.putString2("data", "sticker", json);
                parseStickers(json);
            }
            // loadingDialog is non-null only when there was no cache. It is hidden even when the
            // response has no "data" field.
            if(loadingDialog != null){
                loadingDialog.hide();
            }
        });
    }

    private void refreshStickerList(){
        GridLayoutManager layoutManager = selectedTab == 0 ? threeColumnManager : twoColumnManager;
        contents.setLayoutManager(layoutManager);
        List<Sticker> stickers = selectedTab == 0 ? pictureStickers : textStickers;
        // The second argument tells the adapter whether the list holds picture stickers.
        stickerAdapter.setList(stickers, selectedTab==0);
    }

    protected void init(View view) {
        tabs = view.findViewById(R.id.tabs);
        contents = view.findViewById(R.id.contents);
        //添加选项卡
        TabLayout.Tab pictureTab = tabs.newTab();
        pictureTab.setText("图片");
        // onTabSelected casts this tag to Integer to set selectedTab, so each tab's tag must be
        // the Integer 0 or 1.
        pictureTab.setTag(0);
        tabs.addTab(pictureTab);
        TabLayout.Tab textTab = tabs.newTab();
        textTab.setText("文字");
        textTab.setTag(1);
        tabs.addTab(textTab);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = (Integer) tab.getTag();
                LogUtil.debug(TAG,"获取的tag=====>"+selectedTab);
                refreshStickerList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        stickerAdapter = new StickerAdapter(getActivity());
        contents.setAdapter(stickerAdapter);
        // Both grids are created once and swapped on each tab change, so no new layout manager is
        // made per switch.
        threeColumnManager = new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false);
        twoColumnManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false);
        contents.setLayoutManager(threeColumnManager);
        contents.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 3 dp gap below every sticker cell.
                outRect.bottom = PixValue.dip.valueOf(3);
            }
        });
    }

    @NonNull
    @Override
    protected void initView(View view) {
        init(view);
        loadStickers();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.tracker_dialog1;
    }

    /**
     * 解析贴纸
     *
     * @param json 解析的数据
     */
    private void parseStickers(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray imgArrays = jsonObject.optJSONArray("paster_img");
            // A missing or empty array leaves the current list unchanged, so the tab does not go
            // blank.
            if (imgArrays != null && imgArrays.length() > 0) {
                pictureStickers.clear();
                for (int i = 0; i < imgArrays.length(); i++) {
                    JSONObject o = imgArrays.optJSONObject(i);
                    if (o != null) {
                        Sticker sticker = new Sticker(o);
                        pictureStickers.add(sticker);
                    }
                }
            }
            JSONArray textArrays = jsonObject.optJSONArray("paster_text");
            if (textArrays != null && textArrays.length() > 0) {
                textStickers.clear();
                for (int i = 0; i < textArrays.length(); i++) {
                    JSONObject o = textArrays.optJSONObject(i);
                    if (o != null) {
                        Sticker sticker = new Sticker(o);
                        textStickers.add(sticker);
                    }
                }
            }
            // Runs once, after both lists are rebuilt, and refreshes whichever tab is showing.
            refreshStickerList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
