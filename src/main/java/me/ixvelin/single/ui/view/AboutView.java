/*
 * Screen that shows a title taken from the view params and the installed app's version name, with
 * a back button that goes back through TopActivity.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import me.ixvelin.single.ui.activity.TopActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single5.R;

public class AboutView extends BaseView {

    public AboutView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_view;
    }

    @Override
    public void init() {
        super.init();
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TopActivity.getInstance().onBackPressed();
                    }
                });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        // params comes from BaseView. The kViewParam_title entry must hold a CharSequence or the
        // cast throws.
        CharSequence title = (CharSequence) params.getParams().get(
                "kViewParam_title");
        header_title.setText(title);
        // Package info is read through TopActivity's context, not through this view's own context.
        Context context = TopActivity.getInstance();

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            TextView about = (TextView) findViewById(R.id.about);
            // The label means "current version" and is followed by versionName.
            about.setText("当前版本" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
