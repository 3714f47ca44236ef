/*
 * Hosts the app's main pager and checks for a newer app version at startup. onCreate gives the
 * shared UiConfig this activity and its MainViewPager, opens the main page, and sends a version
 * request with the activity itself as listener. onSuccess compares the reported version with the
 * app's own and offers a download dialog. Back presses go to UiConfig first, and the activity
 * closes only after two unhandled presses within two seconds.
 */
package me.ixvelin.single.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.MainViewPager;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.PagerTransformer;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.RequestSender;
import me.ixvelin.single.ui.framework.RequestSender.ResponseListener;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.view.TipDialog;
import me.ixvelin.single5.R;

public class MainActivity extends TopActivity implements ResponseListener{
    private MainViewPager viewPager;
    /**
     * Set by the first unhandled back press and cleared by a delayed task two seconds later; a
     * second press while it is true finishes the activity.
     */
    private boolean exitPending = false;
    @Override
    public void onSuccess(final ApiRequest request, ApiResponse response) {
        // Every non-empty reply stores its "ixvelin" value in preferences, whether or not a newer
        // version is reported.
        if (response != null) {
            if (!StringUtil.isEmpty(response.getJson().toString())) {
                if (response.getJson().size() > 0) {
                    try {
                        // fastjson's getIntValue yields 0 when "version" is missing, so such a
                        // reply never shows the dialog.
                        final int version = response.getJson().getIntValue("version");
                        String messageTitle = response.getJson().getString("message_title");
                        String message = response.getJson().getString("message");
                        final String url = response.getJson().getString("url");
                        PrefHelper.putString("ixvelin_apk_url",response.getJson().getString("ixvelin"));

                        // For example, a reported version 12 against appVersion "11" shows the
                        // dialog. A non-numeric appVersion throws NumberFormatException, which the
                        // catch below swallows.
                        if(version > Integer.parseInt(ApiRequest.appVersion)){

                        TipDialog dialog = new TipDialog(MainActivity.this);
                        dialog.setTitle(messageTitle);
                        dialog.setContent(message);
                        dialog.setConfirmListener(new TipDialog.TipListener() {
                            @Override
                            public void onAction(Dialog dialog) {
                                // Confirming downloads from the reply's "url", not from the
                                // "ixvelin" value stored above.
                                MyApplication.downloadApk(url);
                            }
                        });
                        dialog.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    @Override
    public void onFailure(ApiRequest request, ApiResponse response) {

    }

    @Override
    public void onBackPressed() {
        // The activity reacts only when no page switch is running and UiConfig's handleBack
        // reports that nothing consumed the press.
        if(!UiConfig.getInstance().isSwitching() && !UiConfig.getInstance().handleBack()){
            if(!exitPending){
                exitPending = true;
                Toast.makeText(this, "再按一下退出应用", Toast.LENGTH_SHORT).show();
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                },2000);
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (MainViewPager)findViewById(R.id.mainPaper);
        viewPager.setPageTransformer(false,new PagerTransformer());
        UiConfig config = UiConfig.getInstance();
        // UiConfig must hold the activity and pager before any page opens, because NestViewPager
        // constructors read the parent pager from UiConfig when they are inflated.
        config.setActivity(this);
        config.setViewPager(viewPager);
        Navigator.open(ClickIntentFactory.createMainIntent());
        RequestSender sender = RequestSender.create(this);
        sender.setListener(this);
        // The reply reaches onSuccess or onFailure above; a missing network or a failed request
        // ends in onFailure, which does nothing.
        ApiRequest request = ApiRequest.createMethod(ApiMethod.misc_getVersion);
        sender.start();
        sender.send(request);

        com.umeng.analytics.b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.b.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.b.a(this);
    }
}
