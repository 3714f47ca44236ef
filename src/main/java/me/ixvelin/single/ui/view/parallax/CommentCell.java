/*
 * Renders one comment row from a JSON object. bind fills a time label, a styled line made of the
 * author's name and the comment body, a VIP badge and a circular avatar. onFinishInflate must run
 * before bind, since it looks up the child views that bind writes into. It also wires both the
 * avatar and the whole row to open the upgrade dialog. ColorClickableSpan gives the name prefix
 * its colour and size without link underlining.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.emoticon.EmoticonParser;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

@SuppressWarnings("deprecation")
public class CommentCell extends RelativeLayout implements BannerListener {

	private TextView timeView;
	protected CacheableImageView avatarView;
	private MTextView contentView;
	private String commentObject;
	private ImageView userTypeIcon;
	private JSONObject commentData;

	public CommentCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(Object model, int position) {
		
		final JSONObject comment = (JSONObject) model;
		commentData = comment;
		// Expects keys user, cont and ts, with user holding icon.url, name and an optional vip
		// object; a missing user or icon object leaves a null that the chained calls dereference.
		JSONObject user = comment.getJSONObject("user");
		String content = comment.getString("cont");
		timeView.setText(comment.getString("ts"));
		String url = user.getJSONObject("icon").getString("url");
		final String name = user.getString("name");
		String uid = null;
		JSONObject vip = user.getJSONObject("vip");
		if (vip != null) {
			uid = vip.getString("id");
			// vip ids "1" to "4" each pick a badge; any other id keeps 0, which is still passed to
			// setImageResource while the badge view is shown.
			int type = 0;
			if ("1".equals(uid)) {
				type = R.drawable.icn_original;
			} else if ("2".equals(uid)) {
				type = R.drawable.icn_star;
			} else if ("3".equals(uid)) {
				type = R.drawable.icn_staff;
			} else if ("4".equals(uid)) {
				type = R.drawable.icn_official;
			}
			userTypeIcon.setVisibility(View.VISIBLE);
			userTypeIcon.setImageResource(type);
		} else {
			userTypeIcon.setVisibility(View.GONE);
		}
		int size = getResources().getDimensionPixelSize(R.dimen.emoji_display_size);
		// The span covers the name plus the colon: for name "Amy" the text is "Amy: hi" and the
		// span runs over indices 0 to 4, that is "Amy:".
		int nikeNameLen = name.length() + 1;
		SpannableString spannableString = new SpannableString(name + ": " + content);
		int mColor = getResources().getColor(R.color.text_black);
		float mSize = getResources().getDimension(R.dimen.list_title_size);
		spannableString.setSpan(new ColorClickableSpan(mColor,mSize, false), 0, nikeNameLen,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 为name设置点击事件
		// Emoticon codes anywhere in the combined text are swapped for images sized by
		// emoji_display_size.
		EmoticonParser.replaceEmoticons(getContext(), spannableString, size);
		contentView.setMText(spannableString);

		ImageDisplayRequest img = new ImageDisplayRequest(url);
		// The avatar is requested as a circle and handed to the shared loader for avatarView.
		img.setCircle(true);
		ImageLoader2.getInstance().display(img, avatarView);
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public boolean isFocused() {
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView) findViewById(R.id.time);
		avatarView = (CacheableImageView) findViewById(R.id.image);
		contentView = (MTextView) findViewById(R.id.txt);
		userTypeIcon = (ImageView) findViewById(R.id.user_type);
		// The listener is set inside try, so a layout without the image view only logs the
		// resulting exception instead of failing inflation.
		try {
			avatarView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyApplication.showUpgradeDialog(getContext(), null, null);
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyApplication.showUpgradeDialog(getContext(), null, null);
			}
		});
	}

	public void setCommentObject(String commentObject) {
		this.commentObject = commentObject;
	}

	public static class ColorClickableSpan extends ClickableSpan {

		private int color;
		private float textSize;
		private boolean bold;

		public ColorClickableSpan(int color, float textSize,boolean bold) {
			this.color = color;
			this.textSize = textSize;
			this.bold = bold;
		}

		@Override
		public void onClick(View widget) {
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces ClickableSpan's link styling with a fixed colour, optional fake bold, the
			// given text size and no underline.
			ds.setColor(color);
			ds.setFakeBoldText(bold);
			ds.setTextSize(textSize);
			ds.setUnderlineText(false);
		}
	}
}
