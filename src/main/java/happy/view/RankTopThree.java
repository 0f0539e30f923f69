/*
 * Shows the top three entries of a ranking list in three fixed slots of a caller-supplied layout,
 * each with avatar, nickname, level, sex icon, ID and a formatted score. setData must run first:
 * it stores the list, inflates the layout into this view, then binds the slot views and their
 * click handlers through initViews. update then hides the whole view for a null or empty list, or
 * fills the slot whose rank matches each entry, with the score label chosen by leaderType. Tapping
 * a slot opens OtherPersonInfoActivity for the user at that list index.
 */
package happy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import happy.entity.HallRankInfo;
import happy.ui.OtherPersonInfoActivity;
import happy.util.Utility;

import java.util.List;

/**
 * 说明：前三名View，用于魅力总榜或消费总榜
 */
public class RankTopThree extends FrameLayout {

	/**
	 * Kept for inflation, string lookups and starting the profile activity.
	 */
	private Context context = null;
	/**
	 * Set by setData and read by update and openUserProfile; null until setData runs.
	 */
	private List<HallRankInfo> rankList = null;
	/**
	 * Result of inflate with attachToRoot true, which is this view itself, so hiding rootView
	 * hides the whole component.
	 */
	private View rootView = null;
	
	private TextView firstNameText = null;
	private SelectableRoundedImageView firstHeadImg = null;
	private LevelView firstLevelView = null;
	private ImageView firstSexImg = null;
	private TextView firstIdText = null;
	private TextView firstCharmNumText = null;
	private TextView firstCharmText = null;
	
	private TextView secondNameText = null;
	private SelectableRoundedImageView secondHeadImg = null;
	private LevelView secondLevelView = null;
	private ImageView secondSexImg = null;
	private TextView secondIdText = null;
	private TextView secondCharmNumText = null;
	private TextView secondCharmText = null;
	
	private TextView thirdNameText = null;
	private SelectableRoundedImageView thirdHeadImg = null;
	private LevelView thirdLevelView = null;
	private ImageView thirdSexImg = null;
	private TextView thirdIdText = null;
	private TextView thirdCharmNumText = null;
	private TextView thirdCharmText = null;

	/**
	 * Shared ImageLoader singleton used by loadHeadImage for the avatars.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	public RankTopThree(Context context) {
		this(context, null);
	}
	
	public RankTopThree(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here; only the context is kept, because the layout id is not known
	 * until setData supplies it.
	 */
	public RankTopThree(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/** 执行初始化View
	 * 
	 */
	private void initViews(){
		// Needs rootView, so this runs only from setData after inflation; each slot binds the same
		// seven views plus a click handler on its container, rank one using the first_ ids.
		firstHeadImg = (SelectableRoundedImageView) rootView.findViewById(R.id.first_head_img);
		firstNameText = (TextView) rootView.findViewById(R.id.first_name);
		firstSexImg = (ImageView) rootView.findViewById(R.id.first_sex);
		firstLevelView = (LevelView) rootView.findViewById(R.id.first_levelview);
		firstIdText = (TextView) rootView.findViewById(R.id.first_id);
		firstCharmNumText = (TextView) rootView.findViewById(R.id.first_charm_num);
		firstCharmText = (TextView) rootView.findViewById(R.id.first_charm);
		// The whole slot container is clickable and passes list index 0; the second and third
		// slots pass 1 and 2.
		rootView.findViewById(R.id.rl_first).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUserProfile(0);
			}
		});
		
		secondHeadImg = (SelectableRoundedImageView) rootView.findViewById(R.id.second_head_img);
		secondNameText = (TextView) rootView.findViewById(R.id.second_name);
		secondSexImg = (ImageView) rootView.findViewById(R.id.second_sex);
		secondLevelView = (LevelView) rootView.findViewById(R.id.second_levelview);
		secondIdText = (TextView) rootView.findViewById(R.id.second_id);
		secondCharmNumText = (TextView) rootView.findViewById(R.id.second_charm_num);
		secondCharmText = (TextView) rootView.findViewById(R.id.second_charm);
		rootView.findViewById(R.id.rl_second).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUserProfile(1);
			}
		});
		
		// The third slot's resource ids use the thred_ spelling, which the layout passed to
		// setData must match.
		thirdHeadImg = (SelectableRoundedImageView) rootView.findViewById(R.id.thred_head_img);
		thirdNameText = (TextView) rootView.findViewById(R.id.thred_name);
		thirdSexImg = (ImageView) rootView.findViewById(R.id.thred_sex);
		thirdLevelView = (LevelView) rootView.findViewById(R.id.thred_levelview);
		thirdIdText = (TextView) rootView.findViewById(R.id.thred_id);
		thirdCharmNumText = (TextView) rootView.findViewById(R.id.thred_charm_num);
		thirdCharmText = (TextView) rootView.findViewById(R.id.thred_charm);
		rootView.findViewById(R.id.rl_thred).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUserProfile(2);
			}
		});
		
	}
	
	/**
	 * 魅力总榜或消费总榜（前三名）
	 * @param rankList
	 * @param layoutId
	 */
	public void setData(List<HallRankInfo> rankList,int layoutId){
		LayoutInflater.from(context);
		
		this.rankList = rankList;
		
		// With attachToRoot true the layout's children are added to this FrameLayout, and the
		// return value is this view.
		rootView = LayoutInflater.from(context).inflate(layoutId, this, true);
		
		// Binding must follow inflation, because the findViewById calls look inside the layout
		// just inflated.
		initViews();
	}
	
	/**点击头像即可查看个人主页
	 * @param position
	 */
	private void openUserProfile(int position){
		// Nothing opens unless the list holds at least three entries, which keeps indexes 0 to 2
		// in range; with only two entries no slot responds to taps.
		if(rankList.size() < 3) return;

		Intent intent = new Intent(context, OtherPersonInfoActivity.class);
		// The index is a list position, not a rank, so the tapped slot and the opened profile
		// match only when the list is ordered by rank.
		intent.putExtra("uid",rankList.get(position).getUseridx());
		context.startActivity(intent);
	}
	
	/**当消费总榜和魅力总榜中视图更新时，调用该方法！！！！
	 * 
	 */
	public void update(int leaderType){
		
		// Requires setData to have run, since rootView is used here; a null or empty list
		// collapses the view with GONE so it takes no space.
		if(rankList==null || rankList.size()<=0){
			rootView.setVisibility(View.GONE);
			return;
		}
		rootView.setVisibility(View.VISIBLE);
		String str = null;
		// leaderType 3 selects the rank_amount label, 1 the rank_consumption label, and any other
		// value the charm-value label; the same label goes under every slot.
		if(leaderType == 3)
			str = context.getString(R.string.rank_amount);
		else if(leaderType == 1)
			str = context.getString(R.string.rank_consumption);
		else
			str = context.getString(R.string.rank_charm_value);
		
		// All slots are reset to INVISIBLE before filling, so a slot with no matching entry stays
		// hidden but keeps its space; for a list holding only ranks 1 and 2, the third slot stays
		// blank.
		rootView.findViewById(R.id.rl_first).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.rl_second).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.rl_thred).setVisibility(View.INVISIBLE);
		for (int i = 0; i < rankList.size(); i++) {
			HallRankInfo info = rankList.get(i);
			// Entries are placed by getRank, not by list order; ranks outside 1 to 3 fall to
			// default and are skipped, and a repeated rank overwrites the earlier entry in that
			// slot.
			switch (rankList.get(i).getRank()) {
			case 1:				
				//设置头像
				rootView.findViewById(R.id.rl_first).setVisibility(View.VISIBLE);
				loadHeadImage(firstHeadImg, info.getHeadimg());
				//设置名字
				firstNameText.setText(info.getNickname());
				// 设置等级
				firstLevelView.setLevelInfo(info.getLevel(),info.getConsumptionLevel());
				//设置性别
				if("1".equals(info.getSex()))
					firstSexImg.setImageResource(R.drawable.profile_male);
				else
					firstSexImg.setImageResource(R.drawable.profile_female);
				
				//显示id
				firstCharmText.setText(str);
				// A positive cute level shows the person_beautiful_id prefix before the user id;
				// otherwise the plain form with rank_id_color is used, so user 1234 reads ID:1234.
				if (info.getCutelevel() > 0) {
					firstIdText.setText(getResources().getString(R.string.person_beautiful_id)+info.getUseridx());
					// A cute colour of 0 leaves the text colour as it was, so the slot may keep
					// the colour set for a previous entry.
					if(info.getCutecolor()!=0)
						firstIdText.setTextColor(info.getCutecolor());
				}else {
					firstIdText.setText("ID:"+ info.getUseridx());
					firstIdText.setTextColor(getResources().getColor(R.color.rank_id_color));
				}
				// The number shown is always getLoveliness formatted by Utility.formatNumberFixed,
				// whichever label leaderType chose.
				firstCharmNumText.setText(Utility.formatNumberFixed(context, info.getLoveliness()));
				
				break;
			// Rank two repeats the rank-one steps on the second_ views.
			case 2:
				
				//设置头像
				rootView.findViewById(R.id.rl_second).setVisibility(View.VISIBLE);
				loadHeadImage(secondHeadImg, info.getHeadimg());
				//设置名字
				secondNameText.setText(rankList.get(i).getNickname());
				// 设置等级
				secondLevelView.setLevelInfo(info.getLevel(),info.getConsumptionLevel());
				//设置性别
				if("1".equals(info.getSex()))
					secondSexImg.setImageResource(R.drawable.profile_male);
				else
					secondSexImg.setImageResource(R.drawable.profile_female);
				//显示id
				secondCharmText.setText(str);
				if (info.getCutelevel() > 0) {
					secondIdText.setText(getResources().getString(R.string.person_beautiful_id)+info.getUseridx());
					if(info.getCutecolor()!=0)
						secondIdText.setTextColor(info.getCutecolor());
				}else {
					secondIdText.setText("ID:"+ info.getUseridx());
					secondIdText.setTextColor(getResources().getColor(R.color.rank_id_color));
				}
				secondCharmNumText.setText(Utility.formatNumberFixed(context, info.getLoveliness()));
				
				break;
			// Rank three repeats the same steps on the thred_ views.
			case 3:
				
				//设置头像
				rootView.findViewById(R.id.rl_thred).setVisibility(View.VISIBLE);
				loadHeadImage(thirdHeadImg, info.getHeadimg());
				//设置名字
				thirdNameText.setText(rankList.get(i).getNickname());
				// 设置等级
				thirdLevelView.setLevelInfo(info.getLevel(),info.getConsumptionLevel());
				//设置性别
				if("1".equals(info.getSex()))
					thirdSexImg.setImageResource(R.drawable.profile_male);
				else
					thirdSexImg.setImageResource(R.drawable.profile_female);
				
				//显示id
				thirdCharmText.setText(str);
				if (info.getCutelevel() > 0) {
					thirdIdText.setText(getResources().getString(R.string.person_beautiful_id)+info.getUseridx());
					if(info.getCutecolor()!=0)
						thirdIdText.setTextColor(info.getCutecolor());
				}else {
					thirdIdText.setText("ID:"+ info.getUseridx());
					thirdIdText.setTextColor(getResources().getColor(R.color.rank_id_color));
				}
				thirdCharmNumText.setText(Utility.formatNumberFixed(context, info.getLoveliness()));
				
				break;

			default:
				break;
			}
		}
	}

	/**加载头像
	 * @param headImage
	 * @param imageUrl
	 */
	private void loadHeadImage(final SelectableRoundedImageView headImage, String imageUrl) {
		if (!imageUrl.startsWith("http")){
			imageUrl = "http://" + imageUrl;
		}

		// The listener reacts only to failure; start, completion and cancellation leave the view
		// as the loader sets it.
		imageLoader.displayImage(imageUrl, headImage, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failed download shows the defaulthead drawable, so the slot shows a
				// placeholder instead of whatever image it held.
				headImage.setImageResource(R.drawable.defaulthead);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

}
