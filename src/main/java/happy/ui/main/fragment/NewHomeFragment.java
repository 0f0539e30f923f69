/*
 * Builds the home screen: a top bar with search, ranking, message and secret buttons, and a
 * TabLayout linked both ways to a ViewPager whose pages are built in setupTabs. Views are bound
 * with ButterKnife in onCreateView, and tab data is requested from NewHomeViewModel in
 * onViewCreated. onResume and every MessageInfo event from EventBus refresh the unread dot from
 * the local database. The secret button flips the shared AVConfig.isSecret flag and gets a
 * listener only when AppStatus.isCanSecret is set. onDestroyView unbinds the views and unregisters
 * from EventBus, and onDestroy clears the page objects.
 */
package happy.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.zalveren.live.R;

import app.database.LocalDatabase;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.entity.TabTitleInfo;
import happy.ui.MessageCenterActivity;
import happy.ui.SearchActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.base.BaseActivity;
import happy.ui.base.BaseFragment;
import happy.ui.main.HomeSimplePage;
import happy.ui.main.HomeViewPagers;
import happy.util.ApiUrls;
import happy.util.GlideUtilsKt;
import happy.util.LogUtil;
import happy.util.prefs.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.home_vp)
    ViewPager homeVp;
    @BindView(R.id.home_search)
    ImageView homeSearch;
    @BindView(R.id.home_rank)
    ImageView homeRank;
    @BindView(R.id.home_message)
    ImageView homeMessage;
    @BindView(R.id.home_message_dot)
    ImageView homeMessageDot;
    @BindView(R.id.tabTitle1)
    TabLayout tabTitle1;
    @BindView(R.id.secret)
    ImageView vSecret;
    Unbinder unbinder;
    /**
     * Replaced on each setupTabs call; the pages are created as its inner classes.
     */
    private HomeViewPagers viewPagers;
    private NewHomeViewModel viewModel;
    /**
     * Indexed like the tabs, so tab i and pager position i refer to the same page.
     */
    private List<HomeSimplePage> homePages;

    private void initView() {
        homeSearch.setOnClickListener(this);
        homeRank.setOnClickListener(this);
        homeMessage.setOnClickListener(this);
        LogUtil.debug(TAG, "initView isCanSecret: " + AppStatus.isCanSecret);
        // When secret mode is not allowed, the button gets no listener and the shared flag is
        // forced off, so the flag cannot stay on while the button does nothing.
        if (AppStatus.isCanSecret) {
            vSecret.setOnClickListener(this);
        } else {
            AVConfig.isSecret = false;
        }
    }

    private void updateMessageDot() {
        // The user index is parsed as an integer, so a non-numeric value throws
        // NumberFormatException here. The dot shows if any message type has an unread count above
        // zero, and an empty list hides it.
        List<MessageCenterType> list = LocalDatabase.getInstance(getActivity()).listMessageCenterTypes(Integer.parseInt(UserSession.getUserIdx()));
        boolean flagUnread = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUnread() > 0) {
                flagUnread = true;
                break;
            }
        }

        homeMessageDot.setVisibility(flagUnread ? View.VISIBLE : View.GONE);
    }

    public void updateSecretState() {
        // Called on every resume. While secret mode is off, it restarts the ready animation and
        // reattaches the listener; an active secret state is left untouched.
        if (AppStatus.isCanSecret) {
            if (!AVConfig.isSecret) {
                GlideUtilsKt.startLocalWebp(vSecret, R.drawable.secret_ready);
                vSecret.setOnClickListener(this);
            }
        } else {
            AVConfig.isSecret = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.home_rank:
                Intent intent = new Intent(getActivity(), WebViewBannerActivity.class);
                intent.putExtra("isShowTitle", false);
                intent.putExtra("weburl", ApiUrls.getRankH5Url());
                startActivity(intent);
                break;

            case R.id.home_message:
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case R.id.secret:
                // Each tap flips the shared flag and swaps the animation to match; the first tap
                // from the ready state shows the doing animation.
                AVConfig.isSecret = !AVConfig.isSecret;
                GlideUtilsKt.startLocalWebp(vSecret, AVConfig.isSecret ? R.drawable.secret_doing : R.drawable.secret_ready);
                break;
            default:
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_new_home, container, false);
        // The Unbinder is kept for onDestroyView. The view model is created here so it already
        // exists when onViewCreated requests the tabs.
        unbinder = ButterKnife.bind(this, view);
        viewModel = new NewHomeViewModel(this);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Runs after onDestroyView, so it touches only the page objects, not bound views.
        super.onDestroy();
        if (viewPagers != null) {
            viewPagers.refreshVersion++;
        }
        if (homePages != null) {
            for (int i = 0; i < homePages.size(); i++) {
                if (homePages.get(i) != null) {
                    homePages.get(i).clearData();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation is only started when secret mode is allowed, so it is stopped under the
        // same condition.
        if (AppStatus.isCanSecret) {
            GlideUtilsKt.stopWebp(vSecret);
        }
        // unbind nulls the bound views, so setupTabs returns early if tab data arrives after this
        // point.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because updateMessageDot changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageInfo event) {
        updateMessageDot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessageDot();
        updateSecretState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Must follow initView, and it relies on the viewModel created in onCreateView.
        viewModel.getTabData();
    }

    /**
     * A null list leaves the current tabs and pages untouched. The page type is chosen by tab id:
     * 1 gives a HotPage, 4 a NearbyPage, and any other id an AnchorListPage.
     */
    public void setupTabs(@Nullable List<TabTitleInfo> tabTitleInfos) {
        if (tabTitleInfos == null || tabTitle1 == null) {
            return;
        }
        // Each call builds a fresh HomeViewPagers and a fresh page list, both used by the pager
        // adapter below.
        viewPagers = new HomeViewPagers(getActivity(), LayoutInflater.from(mContext));
        homePages = new ArrayList<>();
        LayoutInflater vi = LayoutInflater.from(mContext);
        //设置tabLayout
        for (int i = 0; i < tabTitleInfos.size(); i++) {
            TabTitleInfo info = tabTitleInfos.get(i);
            TabLayout.Tab tab = tabTitle1.newTab();
            tab.setText(info.getTabTitle());
            tab.setCustomView(R.layout.custom_tab);
            tabTitle1.addTab(tab);
            LogUtil.debug(TAG, "info: " + info);
            if (info.getTabId() == 1) {
                homePages.add(viewPagers.new HotPage((BaseActivity) getActivity(), vi, info.getTabAction(),info.getTabCount()));
            } else if (info.getTabId() == 4) {
                homePages.add(viewPagers.new NearbyPage((BaseActivity) getActivity(), vi, info.getTabId(), info.getTabAction(),info.getTabCount()));
            } else {
                homePages.add(viewPagers.new AnchorListPage((BaseActivity) getActivity(), vi, info.getTabId(), info.getTabAction(),info.getTabCount()));
            }
        }
        // Selecting a tab moves the pager here, and onPageSelected in setupViewPager selects the
        // tab back, so the two stay in step.
        tabTitle1.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(homeVp));
        // The page count is fixed to the size of the tab list, which matches the number of pages
        // just added.
        setupViewPager(tabTitleInfos.size());
    }

    private void setupViewPager(final int count) {
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page object stays in homePages and only its root view is detached, so
                // instantiateItem can add the same view again later.
                if (homePages.get(position) == null) {
                    return;
                }
                container.removeView(homePages.get(position).getRootView());
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The root view itself is the key object, which isViewFromObject compares by
                // identity.
                View view = homePages.get(position).getRootView();
                if (view != null) {
                    container.addView(view);
                }
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        };
        homeVp.setAdapter(adapter);
        homeVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // tabAt is found because the pager count equals the number of tabs added in
                // setupTabs.
                TabLayout.Tab tabAt = tabTitle1.getTabAt(position);
                tabAt.select();
            }
        });
    }
}
