/*
 * Shows an anchor list page from HomeViewPagers inside an inflated vertical layout, using the
 * title and type from the intent extras.
 */
package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveren.live.R;

import happy.ui.base.BaseActivity;
import happy.ui.main.HomeViewPagers;

public class OtherAnchorListActivity extends BaseActivity implements View.OnClickListener {
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.other_anchor_list, null);

        setContentView(contentView);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
        setTitle(title);
        HomeViewPagers vp = new HomeViewPagers(this, getLayoutInflater());
        // Type 4 maps to page type 5, and every other type, including the default 0, maps to 4.
        HomeViewPagers.AnchorListPage adapter = vp.new AnchorListPage(this, getLayoutInflater(), type == 4 ? 5 : 4);

        // The page's root view is added to fill the inflated layout in both directions.
        contentView.addView(adapter.getRootView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    }

}
