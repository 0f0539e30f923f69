/*
 * Binds a list of chat messages to rows holding a level badge and a styled text line. getView
 * inflates or recycles a row, then picks colours and spans by message type, 1 to 6. Types 1, 2, 4,
 * 5 and 6 colour the leading sender name and make it tappable, and a tap hands the message's uid
 * to the UserClickCallback stored through UserClickCallback(...). Type 3 instead highlights the
 * text before the first colon and ignores taps, and type 5 adds a whisper prefix before styling.
 */
package com.zalveren.live.surface.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveren.live.R;
import com.zalveren.live.readpool.UserClickCallback;
import com.zalveren.live.surface.dao.ChatContentBean;

import java.util.List;

public class ChatContentAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: getCount and getItem read it on each call, so it must be
	 * non-null and the caller's edits show up after the next refresh.
	 */
	public List<ChatContentBean> list;
	LayoutInflater infater = null;
	Context context;

	public ChatContentAdapter(Context context, List<ChatContentBean> list) {
		this.context = context;
		this.list = list;
		infater = LayoutInflater.from(context);
	}

	/**
	 * Returns whatever callback was last stored, or null if none was.
	 */
	public UserClickCallback ClickAction() {

		return userclickCallbck;
	}

	/**
	 * Must be called before any name is tapped, because the click handlers call the stored
	 * callback directly.
	 */
	public void UserClickCallback(UserClickCallback userClickCallback) {
		userclickCallbck = userClickCallback;
	}

	private UserClickCallback userclickCallbck;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow row order rather than the message.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder hold;
		final ChatContentBean item = list.get(position);
		// Inflate and look up the two TextViews only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = infater.inflate(R.layout.chart_content_view, parent,
					false);

			hold.chatcon = (TextView) convertView
					.findViewById(R.id.chart_user_content);
			hold.level = (TextView) convertView
					.findViewById(R.id.chart_user_level);

			convertView.setTag(hold);

		} else {

			hold = (ViewHolder) convertView.getTag();

		}

		// Every case that shows the badge sets its visibility again, because a recycled row may
		// come from a type 3 message that hid it.
		switch (item.getType()) {

		case 1:
			hold.level.setVisibility(View.VISIBLE);
			hold.level.setText(item.getLevel() + "");
			// Levels above 10 get the high badge shape, so 11 is high and 10 is plain.
			if (item.getLevel() > 10) {

				hold.level.setBackgroundResource(R.drawable.highlab_shape);
			} else {

				hold.level.setBackgroundResource(R.drawable.lab_shape);
			}
			hold.chatcon.setTextColor(Color.parseColor("#ffffff"));
			// The span covers the first N characters, with N the sender name's length clamped to
			// the content length so setSpan never gets an end past the text; content "Hi" from
			// sender "Alice" gives 0..2 instead of 0..5. It marks the name only when the content
			// starts with it.
			int flnum = item.getFromusername().length();
			if (flnum > item.getContent().length()) {

				flnum = item.getContent().length();

			}

			SpannableString textSpan = new SpannableString(item.getContent());
			textSpan.setSpan(
					new ForegroundColorSpan(
							Color.parseColor("#f0b74f")),
					0, flnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The clickable span over the same range recolours the text while drawing and removes
			// the underline that links normally get.
			textSpan.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ffba22"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					// Uses the uid of the item captured for this binding, so a recycled row
					// reports the message it now shows.
					ChatContentAdapter.this.userclickCallbck
							.UserClick(item.getUid());
				}
			}, 0, flnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
			hold.chatcon.setMovementMethod(LinkMovementMethod.getInstance());
			hold.chatcon.setText(textSpan);

			break;
		// Same as type 1 but with pink body text.
		case 2:
			hold.level.setVisibility(View.VISIBLE);
			hold.level.setText(item.getLevel() + "");
			if (item.getLevel() > 10) {

				hold.level.setBackgroundResource(R.drawable.highlab_shape);
			} else {

				hold.level.setBackgroundResource(R.drawable.lab_shape);
			}
			hold.chatcon.setTextColor(Color.parseColor("#ff457a"));
			int cnum = item.getFromusername().length();
			if (cnum > item.getContent().length()) {

				cnum = item.getContent().length();

			}

			SpannableString textSpanc = new SpannableString(item.getContent());
			textSpanc.setSpan(
					new ForegroundColorSpan(
							Color.parseColor("#f0b74f")),
					0, cnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSpanc.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ffba22"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

					ChatContentAdapter.this.userclickCallbck
					.UserClick(item.getUid());

				}

			}, 0, cnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.chatcon.setMovementMethod(LinkMovementMethod.getInstance());
			hold.chatcon.setText(textSpanc);

			break;
		// No badge here: the highlight runs up to the first colon, so "Bob:hi" marks 0..3, which
		// is "Bob". With no colon the end becomes 0, an empty range, and taps do nothing.
		case 3:
			hold.level.setVisibility(View.GONE);
			hold.chatcon.setTextColor(Color.parseColor("#b370ff"));
			int sendex = item.getContent().indexOf(":");
			if (sendex < 0) {

				sendex = 0;

			}
			SpannableString textSpanr = new SpannableString(item.getContent());
			textSpanr.setSpan(
					new ForegroundColorSpan(
							Color.parseColor("#f0b74f")),
					0, sendex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSpanr.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ffba22"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}

			}, 0, sendex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.chatcon.setMovementMethod(LinkMovementMethod.getInstance());
			hold.chatcon.setText(textSpanr);

			break;
		// Styled exactly like type 1, with white body text.
		case 4:
			hold.level.setVisibility(View.VISIBLE);
			hold.level.setText(item.getLevel() + "");
			if (item.getLevel() > 10) {

				hold.level.setBackgroundResource(R.drawable.highlab_shape);
			} else {

				hold.level.setBackgroundResource(R.drawable.lab_shape);
			}
			hold.chatcon.setTextColor(Color.parseColor("#ffffff"));
			int excellnum = item.getFromusername().length();
			if (excellnum > item.getContent().length()) {

				excellnum = item.getContent().length();

			}

			SpannableString excellentSpanc = new SpannableString(
					item.getContent());
			excellentSpanc
			.setSpan(
					new ForegroundColorSpan(
							Color.parseColor("#f0b74f")),
					0, excellnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			excellentSpanc.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ffba22"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

					ChatContentAdapter.this.userclickCallbck
					.UserClick(item.getUid());

				}

			}, 0, excellnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.chatcon.setMovementMethod(LinkMovementMethod.getInstance());
			hold.chatcon.setText(excellentSpanc);

			break;
		// 悄悄话消息
		case 5:
			hold.level.setVisibility(View.VISIBLE);
			hold.level.setText(item.getLevel() + "");
			if (item.getLevel() > 10) {

				hold.level.setBackgroundResource(R.drawable.highlab_shape);
			} else {

				hold.level.setBackgroundResource(R.drawable.lab_shape);
			}
			hold.chatcon.setTextColor(Color.parseColor("#ffffff"));
			// The prefix "(悄悄)" is four characters, so sender "Bob" gives a range of 7 covering
			// prefix and name; the tappable range here draws in pink rather than the gold used by
			// the other types.
			int senddenum = ("(悄悄)" + item.getFromusername()).length();
			if (senddenum > ("(悄悄)" + item.getContent()).length()) {

				senddenum = ("(悄悄)" + item.getContent()).length();

			}

			// The prefix is added to the displayed text too, so the clamp is against the prefixed
			// content length.
			SpannableString textSpand = new SpannableString("(悄悄)"
					+ item.getContent());
			textSpand.setSpan(
					new ForegroundColorSpan(
							Color.parseColor("#f0b74f")),
					0, senddenum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textSpand.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ff457a"));
					ds.setUnderlineText(false);

				}

				@Override
				public void onClick(View widget) {
					ChatContentAdapter.this.userclickCallbck
					.UserClick(item.getUid());

				}
			}, 0, senddenum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.chatcon.setMovementMethod(LinkMovementMethod.getInstance());
			hold.chatcon.setText(textSpand);

			break;
		// Styled like type 2, with pink body text.
		case 6:
			hold.level.setVisibility(View.VISIBLE);
			hold.level.setText(item.getLevel() + "");
			if (item.getLevel() > 10) {

				hold.level.setBackgroundResource(R.drawable.highlab_shape);
			} else {

				hold.level.setBackgroundResource(R.drawable.lab_shape);
			}
			hold.chatcon.setTextColor(Color.parseColor("#ff457a"));
			int nexcellnum = item.getFromusername().length();
			if (nexcellnum > item.getContent().length()) {

				nexcellnum = item.getContent().length();

			}

			SpannableString nexcellentSpanc = new SpannableString(
					item.getContent());
			nexcellentSpanc
			.setSpan(
					new ForegroundColorSpan(
							Color.parseColor("#f0b74f")),
					0, nexcellnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			nexcellentSpanc.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ffba22"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

					ChatContentAdapter.this.userclickCallbck
					.UserClick(item.getUid());

				}

			}, 0, nexcellnum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.chatcon.setMovementMethod(LinkMovementMethod.getInstance());
			hold.chatcon.setText(nexcellentSpanc);

			break;

		}
		return convertView;
	}

	/**
	 * Holds the row's two TextViews so recycled rows skip findViewById.
	 */
	class ViewHolder {

		TextView chatcon;;
		TextView level;
	}

}
