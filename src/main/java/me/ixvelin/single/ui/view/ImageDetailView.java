/*
 * Pages through image items in a swipeable pager and lets the user download the image on the
 * current page. Item responses arrive in onSuccess, which feeds the paging loader and appends an
 * ImageParallaxView page for each item. onPageSelected asks for the next batch as the end nears. A
 * tap on the download view goes through tryDownload, which counts downloads in preferences, and
 * then downloadCurrentImage, which requests the item's icon. The icon response reaches
 * downloadImage, which saves the file while the shared downloadDialog shows progress. init wires
 * both click listeners and reads the JSON parameter, so it must run before any tap.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.activity.TopActivity;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.framework.ToastUtil;
import me.ixvelin.single.ui.framework.ViewParams;
import me.ixvelin.single.ui.view.parallax.DownloadDialog;
import me.ixvelin.single.ui.view.parallax.ImageDownloader;
import me.ixvelin.single5.R;

public class ImageDetailView extends BasePagerView implements View.OnClickListener {
	private ImageButton backButton;
	/**
	 * Progress dialog for the download in flight. A new download replaces it, and the downloader
	 * callbacks read it, each after a null check.
	 */
	private DownloadDialog downloadDialog;
	/**
	 * Item array taken from the view parameters in init. ImageParallaxView passes it to the
	 * full-screen viewer when the paging loader has no request left.
	 */
	private JSONArray jsonParam;
	/**
	 * Items of the latest page response; each response overwrites them.
	 */
	JSONArray itemArray;
	private View titleBar;

	public ImageDetailView(Context context) {
		super(context);
	}

	/**
	 * Gates downloads on a counter kept under the preference key download. Counts 0, 1 and 2 are
	 * incremented and the download goes ahead, so three downloads run and the third stores 3. From
	 * then on every tap shows the upgrade dialog instead, and both of its buttons share a listener
	 * that does nothing.
	 */
	private void tryDownload() {
		int downloadCount = PrefHelper.getInt("download", 0);
		if (downloadCount > 2) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			MyApplication.showUpgradeDialog(this.getContext(), listener,
					listener);
		} else {
			downloadCount++;
			PrefHelper.putInt("download", downloadCount);
			downloadCurrentImage();
		}
	}

	/**
	 * Sends an item_getIcon request with type o for the current page's item; the file itself is
	 * fetched only when that response reaches onSuccess. Any earlier dialog is dismissed first so
	 * that only one is shown. The new dialog starts at the loading icon and zero progress. Any
	 * exception, such as a current view that is not an ImageParallaxView, is printed and dropped.
	 */
	private void downloadCurrentImage() {
		try {
			ImageParallaxView currView = (ImageParallaxView) getCurrentView();
			if (currView != null) {
				String id = currView.getItemId();
				ApiRequest request = ApiRequest
						.createMethod(ApiMethod.item_getIcon);
				request.putParam("id", id);
				request.putParam("type", "o");
				requestSender.send(request);
				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				downloadDialog = new DownloadDialog(getContext());
				downloadDialog.show();
				downloadDialog.getIconView().setImageResource(
						R.drawable.icn_loading_download);
				downloadDialog.getProgressView().setProgress(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the url from the icon of the first item in the response. When it is not empty, the
	 * file is saved to the app's download directory under the StringUtil.hash of the URL bytes
	 * followed by .jpg.
	 */
	private void downloadImage(ApiResponse response) {
		JSONObject json = response.getJson();
		String imageUrl = json.getJSONArray("item").getJSONObject(0).getJSONObject("icon").getString("url");
		if (!StringUtil.isEmpty(imageUrl)) {
			String filename = StringUtil.hash(imageUrl.getBytes()) + ".jpg";
			final String savePath = MyApplication.getInstance()
					.getDownloadDirectory() + filename;
			ImageDownloader downloader = new ImageDownloader();
			downloader.setListener(new ImageDownloader.DownloadListener() {

				@Override
				public void onFailed() {
					ToastUtil.show(TopActivity.getInstance(), "下载失败");
					if (downloadDialog != null) {
						downloadDialog.getIconView().setImageResource(
								R.drawable.icn_loading_unfinished);
					}
					// Dismissal is posted to the root view so it runs on the UI thread after this
					// callback returns.
					rootView.post(new Runnable() {

						@Override
						public void run() {
							if (downloadDialog != null) {
								downloadDialog.dismiss();
							}
						}
					});
				}

				@Override
				public void onProgress(float progress) {
					try {
						if (downloadDialog != null) {
							// Scales progress by 100 and truncates, so 0.425 shows as 42.
							downloadDialog.getProgressView().setProgress(
									(int) (progress * 100));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCompleted(String filename) {
					try {
						if (downloadDialog != null) {
							downloadDialog.getProgressView().setProgress(100);
						}
						if (downloadDialog != null) {
							downloadDialog.getIconView().setImageResource(
									R.drawable.icn_loading_complete);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block posts the dismissal even when updating the icon threw.
						rootView.post(new Runnable() {

							@Override
							public void run() {
								downloadDialog.dismiss();
							}
						});
					}
				}
			});
			downloader.execute(imageUrl, savePath);
		}
	}

	public JSONArray getJsonParam() {
		return jsonParam;
	}

	@Override
	public void onSuccess(ApiRequest request, ApiResponse response) {
		super.onSuccess(request, response);
		// Icon responses start the file download. Every other response is treated as a page of
		// items whose pages are appended after those the pager has.
		if (request.getMethodName().equals(ApiMethod.item_getIcon.name())) {
			downloadImage(response);
		} else {
			if (pagingLoader != null) {
				pagingLoader.handleResponse(response.getJson());
				itemArray = response.getJson().getJSONArray("item");
				List<ViewParams> list = new ArrayList<ViewParams>();
				// Builds one page per item: the item JSON becomes the page's kViewParam_json, and
				// its next field is stored as kViewParam_requestUrl.
				for (int i = 0; i < itemArray.size(); i++) {
					ViewParams pageParams = new ViewParams();
					JSONObject json = itemArray.getJSONObject(i);
					String nextUrl = json.getString("next");
					pageParams.setName(ImageParallaxView.class.getName());
					pageParams.getParams().put("kViewParam_json", json);
					pageParams.getParams().put("kViewParam_requestUrl", nextUrl);
					list.add(pageParams);
				}
				adapter.addItems(list);
			}
		}
	}

	@Override
	public void onFailure(ApiRequest request, ApiResponse response) {
		super.onFailure(request, response);
	}

	@Override
	public void onPageSelected(final int position) {
		currentIndex = position;
		super.onPageSelected(position);
		// prefetch the next page when the second to last page is shown
		if (pagingLoader != null && position == adapter.getCount() - 2) {
			// Fetches only while the paging loader still has a request and the server total exceeds the
			// pages held. With 20 pages and a total of 35, selecting index 18 sends it.
			if (!pagingLoader.hasNoRequest() && pagingLoader.getTotal() > adapter.getCount()) {
				requestSender.send(pagingLoader.getNextPageRequest());
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_image_detail;
	}

	@Override
	public void onViewInflated() {
		super.onViewInflated();
	}

	@Override
	public void init() {
		super.init();
		// Turns the hardware layer off while this view is in use; release turns it back on.
		ViewCompat.setLayerType(getRootView(), View.LAYER_TYPE_NONE, null);
		// The download view also serves as the title bar: it takes the configured title background
		// colour and starts tryDownload when tapped.
		titleBar = findViewById(R.id.download);
		titleBar.setBackgroundColor(AppProperties.getColor("titlebgcolor"));
		titleBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tryDownload();
			}
		});
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		jsonParam = (JSONArray) params.getParams().get("kViewParam_json");
	}

	@Override
	public void onClick(View v) {

		// Only the back button is routed here, since the download view has its own listener.
		switch (v.getId()) {
		case R.id.back: {
			MainActivity.getInstance().onBackPressed();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void release() {
		super.release();
		ViewCompat.setLayerType(getRootView(), View.LAYER_TYPE_HARDWARE,
				null);
	}

	@Override
	public String getRequestParam() {
		// Returns a fixed label string for this screen.
		return "图片划屏";
	}
}
