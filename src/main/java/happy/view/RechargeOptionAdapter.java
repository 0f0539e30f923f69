/*
 * List adapter that shows payment options from a list of UserPayInfor and highlights one selected
 * row, position 0 by default. It keeps the caller's list object itself, so changes to that list
 * appear after notifyDataSetChanged. setSelectedPosition moves the highlight, and getSelectedInfo
 * returns the entry behind it.
 */
package happy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.UserPayInfor;
import happy.util.DeviceInfo;

import java.util.List;

public class RechargeOptionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UserPayInfor> infos;
	private int selectedPosition = 0;

	public RechargeOptionAdapter(Context c, List<UserPayInfor> v) {
		this.context = c;
		this.infos = v;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		if (infos != null) {
			return infos.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (infos != null) {
			return infos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated with no parent and reused through a ViewHolder kept in the view's tag,
		// so bindItem must reset every visual property it touches on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recharge_option_item, null);
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.recharge_relativeLayout);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.recharge_opt_select);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.recharge_opt_content);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.recharge_opt_price);
			holder.actIcon = (ImageView) convertView
					.findViewById(R.id.recharge_opt_act);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindItem(position, holder);
		return convertView;
	}

	private void bindItem(int position, ViewHolder holder) {

		UserPayInfor entity = infos.get(position);
		if (entity == null) {
			return;
		}
		int realHeight = DeviceInfo.dpToPx(43.0F);
		// A freshly inflated row has no layout params, so new ones are made; either way the row is
		// forced to 43 dp tall.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.rootLayout.getLayoutParams();
		if (params != null) {
			params.height = realHeight;
		} else {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
		}
		holder.rootLayout.setLayoutParams(params);
		// Both branches set the icon and the background, because a recycled row may have been the
		// selected one.
		if (selectedPosition == position) {
			holder.selectIcon.setVisibility(View.VISIBLE);
			holder.rootLayout.setBackgroundColor(0xfff7ffe9);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
			holder.rootLayout.setBackgroundColor(0xffffffff);
		}
		// Type 1 rows show a red subject and price plus the activity icon; every other type uses
		// black text and no icon.
		if (entity.type == 1) // 活动
		{
			holder.contentText.setText(entity.subject);
			holder.contentText.setTextColor(0xffeb2f2f);
			holder.priceText.setTextColor(0xffeb2f2f);
			holder.actIcon.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setText(entity.subject);
			holder.contentText.setTextColor(0xff000000);
			holder.priceText.setTextColor(0xff000000);
			holder.actIcon.setVisibility(View.GONE);
		}
		
		holder.priceText.setText(entity.desc);
	}

	/**
	 * No range check is done here; notifyDataSetChanged rebinds all visible rows, so the old
	 * highlight is cleared.
	 */
	public void setSelectedPosition(int p) {
		selectedPosition = p;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null only when the list is null; an empty list or a position past its end makes get
	 * throw IndexOutOfBoundsException.
	 */
	public UserPayInfor getSelectedInfo() {
		if(infos == null) {
			return null;
		}
		return infos.get(selectedPosition);
	}

	private class ViewHolder {
		RelativeLayout rootLayout;
		ImageView selectIcon;
		TextView contentText;
		TextView priceText;
		ImageView actIcon;
	}
}
