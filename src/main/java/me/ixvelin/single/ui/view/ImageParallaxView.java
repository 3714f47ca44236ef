/*
 * Shows one item's detail page: a large parallax header image, a banner cell, a comment heading
 * and the comment list below. applyRequestUrl takes the item id from the request URL. Unless
 * release stored a loader in the parameters earlier, it builds pageData for the detail request and
 * sends it; release stores pageData again so a rebuilt page reuses it. Detail responses feed
 * pageData and refreshBanner, while item_getComments responses go to the list superclass. onShow
 * fills the comment heading and the adapter from the list's paging loader, and a loaded image
 * resizes the header through adjustImageHeight.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.PagingLoader;
import me.ixvelin.single.ui.framework.SimplePagingLoader;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.framework.baselistview.BaseListView;
import me.ixvelin.single.ui.framework.baselistview.DataListAdapter;
import me.ixvelin.single.ui.framework.baselistview.PaddingAnimator;
import me.ixvelin.single.ui.framework.baselistview.RefreshHeaderView;
import me.ixvelin.single.ui.framework.baselistview.SectionCell;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single.ui.view.parallax.CommentAdapter;
import me.ixvelin.single.ui.view.parallax.FullScreenImagePagerDialog;
import me.ixvelin.single.ui.view.parallax.ParallaxListView;
import me.ixvelin.single5.R;

public class ImageParallaxView extends BaseListView implements AdapterView.OnItemClickListener {
	/**
	 * Calls adjustImageHeight with the loaded drawable's intrinsic size, passing the height first.
	 */
	private ImageDisplayRequest.ImageLoadListener imageLoadListener;
	private PaddingAnimator heightAnimator;
	private String imageUrl;
	private String itemId;
	private JSONObject itemJson;
	private CacheableImageView largeImage;
	private View largeImageLayout;
	private SectionCell commentSection;
	private View imageDetailCell;
	/**
	 * Loader for the item's detail request, separate from the list's comment pagingLoader. It
	 * survives release through the view parameters.
	 */
	private PagingLoader pageData;
	
	private JSONObject pendingJson;
	public ImageParallaxView(Context context) {
		super(context);
		this.imageLoadListener = new ImageDisplayRequest.NoopImageListener() {
			@Override
			public void onLoadedInto(Drawable d, ImageView target) {
				adjustImageHeight(d.getIntrinsicHeight(), d.getIntrinsicWidth());
			}
		};
		// The header views are inflated once here and attached to the list later in
		// initHeaderAndFooter.
		largeImageLayout = View.inflate(context, R.layout.test_image_detail_largeimage, null);
		largeImage = (CacheableImageView) largeImageLayout.findViewById(R.id.image);
		ViewCompat.setLayerType(largeImage, View.LAYER_TYPE_NONE, null);
		largeImage.setDrawingCacheEnabled(false);
		largeImage.layoutEnabled = true;
		largeImageLayout.setDrawingCacheEnabled(false);
		// Inflated against listView so it gets list layout params, but not attached yet.
		imageDetailCell = LayoutInflater.from(context).inflate(R.layout.cell_image_detail,
				listView, false);
		commentSection = (SectionCell) LayoutInflater.from(context).inflate(R.layout.cell_section,
				listView, false);
	}
	
	/**
	 * Returns early until pageData holds items, then binds the banner cell to them. Only when no
	 * image URL is known yet does it take url_l from the first item's icon, store it in itemJson
	 * and load the image.
	 */
	private void refreshBanner(){
		BannerListener banner = (BannerListener) imageDetailCell;
		if (pageData == null || pageData.getItems() == null) return;
		banner.bind(pageData.getItems(), 0);
		JSONObject json = pageData.getItems().getJSONObject(0);
		String url_l = "";
		if (StringUtil.isEmpty(this.imageUrl)) {
			String url = json.getJSONObject("icon").getString("url_l");
			url_l = this.imageUrl = url;
			itemJson.put("url_l", url_l);
			loadLargeImage(url);
		}
	}

	/**
	 * Requests the image with an unbounded size, fade-in and a thumbnail; the listener then fits
	 * the header to the drawable's proportions.
	 */
	private void loadLargeImage(String url) {
		final ImageDisplayRequest displayRequest = new ImageDisplayRequest(url);
		displayRequest.fadeIn = true;
		displayRequest.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
		displayRequest.setListener(this.imageLoadListener);
		displayRequest.setThumbnail(true);
		ImageLoader2.getInstance().display(displayRequest, largeImage);
	}

	// resizes the header image to the screen width, animated when this page is the current one
	private void adjustImageHeight(final int h, final int w) {
		Log.e("---", "h:" + h + " , w:" + w);
		new Throwable().printStackTrace();
		if (getRootView() == null) {
			return;
		}
		try {
			int width = getResources().getDisplayMetrics().widthPixels;
			// Keeps the aspect ratio at screen width: with h 400 and w 600 on a screen 1080 pixels
			// wide, the new height is 1080*400/600 = 720.
			final int newHeight = (width * h) / w;
			BasePagerView pagerView = (BasePagerView) getParentView();
			// getType is this page's position in the pager. Only the page on screen animates;
			// other pages jump straight to the new height.
			if (getType() == pagerView.getCurrentPosition()) {
				// Cancels a running animation so that only one animator drives the height.
				if (heightAnimator != null) {
					heightAnimator.cancel();
				}
				if (getRootView() == null) {
					return;
				}
				// Starts from the measured height, or from 300dp before the first measure, which
				// matches the initial parallaxHeight.
				int paddingHeight = largeImage.getMeasuredHeight() == 0 ? (int) (300 * getResources()
						.getDisplayMetrics().density)
						: largeImage.getMeasuredHeight();
				heightAnimator = new PaddingAnimator(largeImage, paddingHeight, newHeight, 300, new PaddingAnimator.OffsetListener() {
					@Override
					public void onFinished() {
					}

					@Override
					public void onOffsetChanged(int offset) {
						if (largeImage != null) {
							largeImage.getLayoutParams().height = offset;
							largeImage.requestLayout();
						}
					}
				});
				getRootView().post(heightAnimator);
			} else {
				largeImage.getLayoutParams().height = newHeight;
				largeImage.requestLayout();
			}
			((ParallaxListView) listView).parallaxHeight = newHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initHeaderAndFooter() {
		super.initHeaderAndFooter();
		// Headers are added in order: parallax image, detail cell, comment heading. The parallax
		// height stays at 300dp until the real image size is known.
		ParallaxListView parallaxListView = (ParallaxListView) this.listView;
		parallaxListView.addParallaxHeader(largeImageLayout);
		parallaxListView.setParallaxView(largeImage);
		parallaxListView.parallaxHeight = (int) (300 * getResources().getDisplayMetrics().density);
		parallaxListView.addHeaderView(imageDetailCell);
		parallaxListView.addHeaderView(commentSection);
		// The item JSON comes from the page parameters. itemJson refers to that same object, so
		// the id and url_l put into it land in the parameters too.
		JSONObject json = (JSONObject) params.getParams().get("kViewParam_json");
		Log.w("jsonObject", json.toJSONString());
		JSONObject icon = json.getJSONObject("icon");
		this.itemJson = json;
		this.itemJson.put("id", itemId);
		// A missing icon URL is printed and skipped; refreshBanner can fill it in later from the
		// detail response.
		try {
			this.imageUrl = icon.getString("url_l");
			loadLargeImage(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public RefreshHeaderView createRefreshHeader() {
		// Returning null gives this list no pull-to-refresh header.
		return null;
	}

	@Override
	public DataListAdapter createAdapter() {
		return new CommentAdapter();
	}

	@Override
	public void showEmptyView() {
		super.showEmptyView();
		// An empty comment list still runs onShow, so the banner and heading still update.
		onShow();
	}

	public String getItemId() {
		return itemId;
	}
	
	@Override
	public void onSuccess(ApiRequest apiRequest, ApiResponse apiResponse) {
		// Comment responses go to the list superclass. Any other response counts as the detail
		// response and is used only once pageData exists. If this page is the current one, the
		// pager's onPageSelected runs again, which may prefetch more pages. The response then
		// feeds pageData, and the banner is refreshed unless the request carried a favitem
		// parameter.
		if (apiRequest.getMethodName().equals(ApiMethod.item_getComments.name())) {
			super.onSuccess(apiRequest, apiResponse);
		} else if (pageData != null) {
			if(this.type == ((ImageDetailView)getParentView()).getCurrentPosition()){
				((ImageDetailView)getParentView()).onPageSelected(this.type);
			}
			pageData.handleResponse(apiResponse.getJson());
			if (apiRequest.getParams().get("favitem") == null) {
				refreshBanner();
			}
		}
	}

	@Override
	public void applyRequestUrl() {
		super.applyRequestUrl();
		// Reads the id query parameter, so a URL ending in ?id=42 gives 42.
		itemId = Uri.parse(requestUrl).getQueryParameter("id");
		// Reuses a loader that release stored for this page; the requests below are sent only when
		// a new loader is created.
		pageData = (PagingLoader) params.getParams().get(ImageParallaxView.class.getName());
		if (pageData == null) {
			pageData = new SimplePagingLoader();
			pageData.setUrl(requestUrl);
			// Points the list's paging loader at item_getComments for this item, then sends the detail
			// request built from the request URL.
			pagingLoader.setApiMethod(ApiMethod.item_getComments);
			pagingLoader.getRequest().putParam("id", itemId);
			requestSender.send(pageData.getRequest());
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.test_image_detail;
	}

	@Override
	public void init() {
		super.init();
		try {
			loadingLayout.setUseLoading(false);
			listView.setOnItemClickListener(this);
			listView.setDrawingCacheEnabled(false);
			itemId = Uri.parse(requestUrl).getQueryParameter("id");
			if (pageData == null) {
				pageData = (PagingLoader) params.getParams().get(ImageParallaxView.class.getName());
			}
			// A tap on the header opens a full-screen pager at this page's position. It is fed by
			// the parent's paging loader while that loader has a request, and otherwise by the
			// parent's item array.
			largeImageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final ImageDetailView imageDetailView = (ImageDetailView) getParentView();
						final PagingLoader pagingLoader = imageDetailView.getPagingLoader();
						FullScreenImagePagerDialog dialog = new FullScreenImagePagerDialog(getContext()) ;
						if (pagingLoader != null && !pagingLoader.hasNoRequest()) {
							dialog.setSource(pagingLoader, getType());
						}else{
							dialog.showItems(imageDetailView.getJsonParam(), getType());
						}
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadData() {
		super.loadData();
	}

	@Override
	public void onShow() {
		super.onShow();
		refreshBanner();
		// The count comes from the list's paging loader. A total of 0 swaps the counted heading
		// for the plain one and shows the placeholder text.
		String total = String.valueOf(pagingLoader.getTotal());
		commentSection.bind("评论 " + total, 0);
		if (total.equals("0")) {
			commentSection.bind("评论", 0);
			commentSection.getContent().setVisibility(View.VISIBLE);
			commentSection.getContent().setText("暂时没有评论");
		} else {
			commentSection.getContent().setVisibility(View.GONE);
		}
		// The adapter gets the loaded comments together with this item's id and the type item.
		CommentAdapter adapter = (CommentAdapter) this.adapter;
		adapter.setData(pagingLoader.getItems());
		adapter.setCommentObject(itemId, "item");

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void release() {
		super.release();
		// Stores pageData under this class name so a rebuilt page skips the detail request in
		// applyRequestUrl.
		params.getParams().put(ImageParallaxView.class.getName(), pageData);
		this.pendingJson = null;
	}

	@Override
	public String getRequestParam() {
		// Returns a fixed label string for this screen.
		return "图片详情";
	}
}
