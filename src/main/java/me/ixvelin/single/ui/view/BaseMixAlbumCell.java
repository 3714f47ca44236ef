/*
 * Album card built from a layout. onFinishInflate caches the child views, and bind fills them from
 * a JSON album. When the album has at least four items, their icons go into image1 to image4.
 * Otherwise, if the album has an icon, it is shown alone in image5. The name, fnum and onum values
 * fill the title and counters, and a tap passes the album's next value and its name to UrlRouter.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.UrlRouter;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

public class BaseMixAlbumCell extends RelativeLayout implements
		BannerListener {

	private CacheableImageView image1;
	private CacheableImageView image2;
	private CacheableImageView image3;
	private CacheableImageView image4;
	private CacheableImageView image5;

	private TextView titleView;
	private TextView subtitleView;
	private TextView numView;
	private TextView favedView;

	/**
	 * Holds image1 to image4 in order and is filled in onFinishInflate. image5 is kept apart as
	 * the single-cover slot.
	 */
	private CacheableImageView[] imageViews = new CacheableImageView[4];

	private View lineView;
	private View shadowView;

	private JSONObject data;
	private TextView addTextView;

	public BaseMixAlbumCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(Object obj, int position) {
		// The click listener set in onFinishInflate also reads data, so bind must run before any
		// tap.
		this.data = (JSONObject) obj;
		// Visibility is reset on each bind so a card bound again does not keep its earlier state.
		addTextView.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		subtitleView.setVisibility(View.VISIBLE);
		numView.setVisibility(View.VISIBLE);
		favedView.setVisibility(View.VISIBLE);
		// Four or more items choose the four icons. For example, three items plus an icon fall
		// through to the single cover. With neither key present, the image views keep whatever
		// visibility they had before.
		if (data.containsKey("items") && data.getJSONArray("items") != null && data.getJSONArray("items").size() >= 4) {
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.VISIBLE);
			image4.setVisibility(View.VISIBLE);
			image5.setVisibility(View.GONE);
			JSONArray array = data.getJSONArray("items");
			// Only as many items as there are image views are shown.
			for (int i = 0; i < array.size() && i < imageViews.length; i++) {
				JSONObject object = array.getJSONObject(i);
				String url = object.getJSONObject("icon").getString("url");
				ImageDisplayRequest request = new ImageDisplayRequest(url);
				ImageLoader2.getInstance().display(request, imageViews[i]);
			}
		} else if (data.containsKey("icon")) {
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			image5.setVisibility(View.VISIBLE);
			JSONObject iconObj = data.getJSONObject("icon");
			String url = iconObj.getString("url");
			ImageDisplayRequest request = new ImageDisplayRequest(url);
			ImageLoader2.getInstance().display(request, image5);
		}
		// name is captured as final so the listener can use it; it is read once here.
		final String name = data.getString("name");
		titleView.setText(data.getString("name"));
		favedView.setText(data.getString("fnum"));
		numView.setText(data.getString("onum"));
		// This listener replaces the one set in onFinishInflate. It captures name at bind time,
		// but still reads next from data when tapped.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlRouter.route(data.getString("next"), name);
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		lineView = findViewById(R.id.line);
		// The divider line is always hidden in this card.
		lineView.setVisibility(GONE);
		shadowView = findViewById(R.id.shadow);
		image1 = (CacheableImageView) findViewById(R.id.image1);
		image2 = (CacheableImageView) findViewById(R.id.image2);
		image3 = (CacheableImageView) findViewById(R.id.image3);
		image4 = (CacheableImageView) findViewById(R.id.image4);
		image5 = (CacheableImageView) findViewById(R.id.image5);
		imageViews[0] = image1;
		imageViews[1] = image2;
		imageViews[2] = image3;
		imageViews[3] = image4;
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);

		numView = (TextView) findViewById(R.id.num);
		favedView = (TextView) findViewById(R.id.favedCont);
		addTextView = (TextView) findViewById(R.id.add_txt);

		// This listener reads data at tap time, so it only works after bind has set data.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlRouter.route(data.getString("next"), data.getString("name"));
			}
		});
	}

}
