/*
 * Shows a list of image items full screen in a swipeable pager and lets the user save the current
 * image. Items come either from a fixed JSONArray through showItems or from a copy of a
 * PagingLoader through setSource. In the second case, selecting the last page sends the loader's
 * next-page request through the shared RequestSender, and onSuccess feeds the reply back into the
 * loader and the adapter. The download button asks the server for the item's original image
 * (item_getIcon), and the reply drives an ImageDownloader whose progress fills a DownloadDialog
 * before the file goes to the media scanner. Each page is a PhotoView whose zoom limits are set
 * once its image size is known.
 */
package me.ixvelin.single.ui.view.parallax;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.network.BackgroundTask;
import me.ixvelin.single.network.FileCopier;
import me.ixvelin.single.ui.framework.PagingLoader;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.RequestSender;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.framework.ViewPager;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageDisplayRequest.ImageLoadListener;
import me.ixvelin.single.ui.image.ImageDisplayRequest.NoopImageListener;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single.ui.view.LoadingDialog;
import me.ixvelin.single.ui.view.parallax.photoview.PhotoView;
import me.ixvelin.single5.R;

public class FullScreenImagePagerDialog extends Dialog implements ViewPager.OnPageChangeListener,
        RequestSender.ResponseListener {
    private ViewPager pager;
    private ImageButton cancelButton;
    private RequestSender controller;
    private PhotoPagerAdapter adapter;
    /**
     * Loader that supplies and extends the item list when set through setSource; it stays null
     * when items came from showItems.
     */
    private PagingLoader source;
    /**
     * Array passed to showItems; the download handlers read it only when source is null.
     */
    private JSONArray items;
    protected ImageButton downloadButton;
    /**
     * Progress dialog of the current server download; a new download closes any earlier one before
     * showing its own.
     */
    private DownloadDialog downloadDialog;
    /**
     * Receives the image size from every page load started by the adapter and sets that page's
     * zoom limits; the other callbacks keep NoopImageListener's behavior.
     */
    private ImageLoadListener imageListener = new NoopImageListener() {
        @Override
        public void onSizeKnown(int imageWidth, int imageHeight, ImageView imageView) {
            // Height is passed before width, matching applyPhotoScale's parameter order.
            applyPhotoScale(imageView, imageHeight, imageWidth);
        }
    };

    /**
     * Builds the views, starts the request sender with this dialog as its listener and installs
     * the default download handler; the pager gets no adapter until showItems or setSource is
     * called.
     */
    public FullScreenImagePagerDialog(Context context) {
        super(context, R.style.DialogWithFullScreenWithOutAnimation);
        try {
            setContentView(R.layout.dialog_full_screen_image_pager);
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Detaching the listener keeps replies that arrive after dismissal away from
                    // this dialog; with controller null, later sends from this instance throw and
                    // are caught and logged, so a dismissed dialog loads no more pages or
                    // downloads.
                    controller.setListener(null);
                    controller = null;
                }
            });
            pager = (ViewPager) findViewById(R.id.pager);
            cancelButton = (ImageButton) findViewById(R.id.cancel);
            pager.setBackgroundColor(getContext().getResources().getColor(R.color.black));
            controller = RequestSender.create(context);
            controller.setListener(this);
            controller.start();

            adapter = new PhotoPagerAdapter();
            pager.setOnPageChangeListener(this);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            downloadButton = (ImageButton) findViewById(R.id.download);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the current page's item from the loader's list when a loader is set,
                    // else from the array given to showItems; an empty list or a position past its
                    // end does nothing.
                    int pos = pager.getCurrentItem();
                    JSONArray arr = null;
                    if (source != null) {
                        arr = source.getItems();
                    } else {
                        arr = FullScreenImagePagerDialog.this.items;
                    }
                    if (arr == null || arr.size() <= 0 || pos >= arr.size()) {
                        return;
                    }
                    try {
                        JSONObject item = arr.getJSONObject(pos);
                        // Items with a next link are downloaded by id: for a next value whose
                        // query holds id=42, feed id 42 is used, and a missing or non-numeric id
                        // throws and is only logged. Other items are downloaded by their icon url.
                        if (item.containsKey("next")) {
                            String nextUrl = item.getString("next");
                            String query = Uri.parse(nextUrl).getQueryParameter("id");
                            int feedId = Integer.parseInt(query);
                            requestDownload(feedId, null);
                        } else {
                            JSONObject icon = item.getJSONObject("icon");
                            String url = icon.getString("url");
                            requestDownload(0, url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Error e) {
            // An Error while building the views, such as running out of memory during inflation,
            // is logged and the dialog is dismissed instead of crashing the caller.
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Downloads are counted in the preferences under "download": once three have been started, the
     * upgrade dialog is shown instead and nothing is fetched. Example: stored counts 0, 1 and 2
     * each start a download and store 1, 2 and 3; at 3 the next press is refused. A null url
     * selects the by-id path.
     */
    private void requestDownload(int feedId, String url) {
        int downloadTimes = PrefHelper.getInt("download", 0);
        if (downloadTimes >= 3) {
            DialogInterface.OnClickListener noopListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            // Both buttons of the upgrade dialog only close it.
            MyApplication.showUpgradeDialog(getContext(), noopListener, noopListener);
        } else {
            // The count rises when the request is sent, so a download that later fails still uses
            // up one of the three.
            downloadTimes++;
            PrefHelper.putInt("download", downloadTimes);
            if (url != null) {
                downloadByUrl(url);
            } else {
                downloadById(feedId);
            }
        }
    }

    /**
     * Derives zoom levels from how the image fits the screen: fitCenter fits the whole image,
     * fillCenter fills the screen, and maxScale is their ratio raised to at least 2; mid is half
     * of max but at least 1.5, min is half of mid but at least 1. On a 1080x1920 screen a 1000x500
     * image gives fitHeight 3.84 and fitWidth 1.08, so max ≈ 3.56, mid ≈ 1.78, min 1.0; a
     * 1080x1080 image gives ratio 1.78, so max 2.0, mid 1.5, min 1.0.
     */
    private void applyPhotoScale(ImageView imageView, int imageHeight, int imageWidth) {
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        float fitHeight = screenHeight * 1.0f / imageHeight;
        float fitWidth = screenWidth * 1.0f / imageWidth;
        float fitCenter = Math.min(fitHeight, fitWidth);
        // ratio between filling the screen and fitting into it
        float fillCenter = Math.max(fitHeight, fitWidth);
        float maxScale = fillCenter / fitCenter;


        maxScale = Math.max(maxScale, 2.0f);
        float midScale = Math.max(maxScale / 2, 1.5f);
        float minScale = Math.max(midScale / 2, 1.0f);

        boolean canExpandUp = false;
        // Reads the string the adapter stored in the view's tag; only the exact string "true"
        // switches to the fixed scales below.
        if ("true".equals(((String)imageView.getTag()))) {
            canExpandUp = true;
            // items tagged by fetchSrc use fixed smaller scales
            midScale = 0.75f;
            maxScale = 1.0f;
            minScale = 0.5f;
        }

        if (imageView instanceof PhotoView) {
            PhotoView photoView = (PhotoView) imageView;
            photoView.setMaxScale(maxScale);
            photoView.setMidScale(midScale);
            photoView.setMinScale(minScale);
            photoView.setZoomable(true);
            // For these views minScale, 0.5, is applied at once, with 0 and 0 as the other two
            // arguments.
            if (canExpandUp) {
                photoView.setZoomable(true);
                photoView.setScale(minScale,0,0);
            }
        }


    }

    /**
     * Asks the server for the item's original icon by url; the reply reaches onSuccess, which
     * hands it to handleItemResponse, or onFailure, which closes the progress dialog. Any progress
     * dialog from an earlier download is closed first so only one is on screen.
     */
    private void downloadByUrl(String url) {
        try {
            ApiRequest req = ApiRequest.createMethod(ApiMethod.item_getIcon);
            req.putParam("url", url);
            req.putParam("type", "o");

            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            downloadDialog = new DownloadDialog(getContext());
            downloadDialog.show();
            downloadDialog.getIconView().setImageResource(R.drawable.icn_loading_download);
            downloadDialog.getProgressView().setProgress(0);
            // Sent once the dialog is up, so a failure reported at once (no network) closes it.
            controller.send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a successful item_getIcon reply: takes the icon url of the first element of its item
     * array and saves the image in the download directory under a hash of that url plus .jpg, so
     * the same url always maps to the same file. If that file already exists the user is told and
     * nothing is fetched.
     */
    private void handleItemResponse(ApiResponse response) {
        try {
            JSONObject item = response.getJson().getJSONArray("item").getJSONObject(0);
            String url = item.getJSONObject("icon").getString("url");
            if (!StringUtil.isEmpty(url)) {
                String fileName = StringUtil.hash(url.getBytes()) + ".jpg";
                // The directory string is joined to the file name without adding a separator.
                String path = MyApplication.getInstance().getDownloadDirectory() + fileName;
                File f = new File(path);

                if (f.exists()) {
                    Toast.makeText(getContext(), "图片已存在", Toast.LENGTH_LONG).show();
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                } else {
                    // Progress fractions become whole percents on the dialog, so 0.42 shows as 42.
                    // Completion sets 100, sends the file to the media scanner and shows the done
                    // icon, failure shows the unfinished icon; both close the dialog after 500 ms.
                    ImageDownloader downloader = new ImageDownloader();
                    downloader.setListener(new ImageDownloader.DownloadListener() {
                        @Override
                        public void onFailed() {
                            if (downloadDialog != null) {
                                downloadDialog.getIconView().setImageResource(R.drawable.icn_loading_unfinished);
                            }
                            Toast.makeText(getContext(), "下载失败请重试", Toast.LENGTH_LONG).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadDialog != null) {
                                        downloadDialog.dismiss();
                                    }
                                }
                            }, 500);
                        }

                        @Override
                        public void onProgress(float percent) {
                            try {
                                if (downloadDialog != null) {
                                    downloadDialog.getProgressView().setProgress((int) (percent * 100));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted(String path) {
                            try {
                                if (downloadDialog != null) {
                                    downloadDialog.getProgressView().setProgress(100);
                                }
                                scanFile(path);
                                if (downloadDialog != null) {
                                    downloadDialog.getIconView().setImageResource(R.drawable.icn_loading_complete);
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (downloadDialog != null) {
                                            downloadDialog.dismiss();
                                        }
                                    }
                                }, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    downloader.execute(url, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces the saved file to the media scanner twice, by the scan-file broadcast, whose
     * failures are ignored, and through BitmapUtils.scanImage with a listener that does nothing on
     * completion, so gallery apps can list it.
     */
    private void scanFile(final String path) {
        try {
            getContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));

        } catch (Exception e) {
        }
        BitmapUtils.scanImage(path, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Same as downloadByUrl, but the item is identified by its numeric id, sent as a string.
     */
    private void downloadById(final int itemId) {
        try {
            ApiRequest req = ApiRequest.createMethod(ApiMethod.item_getIcon);
            req.putParam("id", itemId + "");
            req.putParam("type", "o");

            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            downloadDialog = new DownloadDialog(getContext());
            downloadDialog.show();
            downloadDialog.getIconView().setImageResource(R.drawable.icn_loading_download);
            downloadDialog.getProgressView().setProgress(0);
            // Sent once the dialog is up, so a failure reported at once (no network) closes it.
            controller.send(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageButton getDownloadButton() {
        return downloadButton;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // When the last loaded page is selected and a loader is set, the loader's next-page
            // request is sent; with 20 items, landing on position 19 asks for more. Nothing marks
            // a request as pending, so selecting the last page again before the reply arrives
            // sends another.
            if (position == adapter.getCount() - 1 && source != null) {
                controller.send(source.getNextPageRequest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Replaces the shown list and opens the pager at pos; setItems must come first because
     * getCount reads the array, which is null until then.
     */
    public void showItems(JSONArray items, int pos) {
        try {
            this.items = items;
            adapter.setItems(this.items);
            pager.setAdapterAndItem(adapter, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(ApiRequest req, ApiResponse response) {
        try {
            // Replies are told apart by method name: item_getIcon replies are downloads, and every
            // other reply is treated as the loader's next page.
            if (req.getMethodName().equals(ApiMethod.item_getIcon.name())) {
                handleItemResponse(response);
            } else {
                if (source != null) {
                    source.handleResponse(response.getJson());
                    // Handing the loader's list to the adapter again calls notifyDataSetChanged,
                    // so the pager picks up the added pages.
                    adapter.setItems(source.getItems());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(ApiRequest req, ApiResponse response) {
        // Only download failures are reported, and they close the download's progress dialog;
        // page-load failures are silent.
        if (req.getMethodName().equals(ApiMethod.item_getIcon.name())) {
            Toast.makeText(getContext(), "下载失败请重试", Toast.LENGTH_LONG).show();
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
        }
    }

    /**
     * The pager works on source.copy(), so its paging requests and replies go to that copy rather
     * than to the loader passed in; pos is the page shown first. A null source throws and is only
     * logged.
     */
    public void setSource(PagingLoader source, int pos) {
        try {
            this.source = source.copy();
            this.showItems(this.source.getItems(), pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the download button visible. With hasUrl true the constructor's server download stays
     * in place; with hasUrl false it is replaced by one that treats the item's icon url as a local
     * file path and copies that file through DownloadTask, with no server request and no
     * three-download limit.
     */
    public void showDownloadButton(boolean hasUrl) {
        this.downloadButton.setVisibility(View.VISIBLE);
        if (!hasUrl) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = pager.getCurrentItem();
                    JSONArray arr = null;
                    if (source != null) {
                        arr = source.getItems();
                    } else {
                        arr = FullScreenImagePagerDialog.this.items;
                    }
                    if (arr == null || arr.size() <= 0 || pos >= arr.size()) {
                        return;
                    }
                    try {
                        JSONObject item = arr.getJSONObject(pos);
                        JSONObject icon = item.getJSONObject("icon");
                        String url = icon.getString("url");
                        new DownloadTask().execute(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Copies a file into the image cache on a background thread, showing a loading dialog during
     * the copy and a done icon for 500 ms after it.
     */
    private class DownloadTask extends BackgroundTask<Object, Object, Object> {
        private LoadingDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is a file path; the copy keeps its name and adds .jpg, so photo becomes
            // photo.jpg and a.jpg becomes a.jpg.jpg.
            String path = params[0].toString();
            File src = new File(path);
            String fileName = src.getName() + ".jpg";
            File dst = new File(ImageCacheManager.cacheDir + fileName);
            FileCopier.copy(src, dst);

            return dst.getAbsolutePath();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(getContext());
            progressDialog.getTitleView().setVisibility(View.VISIBLE);
            progressDialog.getProgressBar().setVisibility(View.VISIBLE);
            progressDialog.getImageView().setVisibility(View.GONE);
            progressDialog.setTitleText("请稍候...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The copy's absolute path, returned by doInBackground, is what goes to the media
            // scanner.
            String path = o.toString();
            scanFile(path);
            progressDialog.getTitleView().setVisibility(View.GONE);
            progressDialog.getProgressBar().setVisibility(View.GONE);
            progressDialog.getImageView().setVisibility(View.VISIBLE);
            progressDialog.getImageView().setImageResource(R.drawable.icn_loading_complete);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }


/**
 * Pager adapter over a JSONArray of items that each hold an icon object; every page is a new
 * PhotoView loading that item's image. As an inner class it uses the dialog's context and
 * imageListener.
 */
class PhotoPagerAdapter extends PagerAdapter {
    private JSONArray items;

    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView v = new PhotoView(getContext());
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        v.setMaxScale(3.0f);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setBackgroundColor(Color.TRANSPARENT);

        JSONObject item = items.getJSONObject(position);
        JSONObject icon = item.getJSONObject("icon");
        // Prefers the icon's url_l and falls back to url when url_l is missing or empty.
        String url = icon.getString("url_l");
        if (StringUtil.isEmpty(url)) {
            url = icon.getString("url");
        }
        // A non-empty urlKey is appended to the url hash to form the cache file name, so the same
        // url with different keys is cached separately.
        String urlKey = item.getString("urlKey");
        boolean canUpScroll = false;
        try {
            // getBooleanValue gives false for a missing key, and a value that cannot be read as a
            // boolean also leaves the flag false.
            canUpScroll = item.getBooleanValue("fetchSrc");
        }catch(Exception e){}

        String urlHash = StringUtil.hash(url.getBytes());

        ImageDisplayRequest req = null;
        // Urls starting with http are requested by url alone; anything else is passed together
        // with its hash as a separate key.
        if (url.startsWith("http")) {
            req = new ImageDisplayRequest(url);
        } else {
            req = new ImageDisplayRequest(urlHash, url);
        }
        if (!StringUtil.isEmpty(urlKey)) {
            req.setFileName(urlHash + urlKey);
        }
        req.fadeIn = true;
        // the tag marks views that get the fixed scales in applyPhotoScale
        v.setTag(canUpScroll+"");
        // The largest possible size is requested in both dimensions.
        req.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
        req.setListener(imageListener);
        ImageLoader2.getInstance().display(req, v);

        return v;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the PhotoViews themselves, as returned by instantiateItem and removed in
        // destroyItem.
        return object == view;
    }
}
}
