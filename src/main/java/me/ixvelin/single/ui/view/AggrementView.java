/*
 * Shows the agreement text from the raw resource about, with every '#' replaced by the app name.
 * The text is read in an AsyncTask that onViewInflated starts. The result is set on contentView,
 * which init looks up, so init must have run before the task delivers its result. The header title
 * comes from kViewParam_title.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import me.ixvelin.single.ui.activity.TopActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single5.R;

public class AggrementView extends BaseView {

    private TextView contentView;

    public AggrementView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.aggrement_view;
    }

    /**
     * The field holds one AsyncTask instance, and an AsyncTask can be executed only once, so
     * onViewInflated may start it only once per view instance.
     */
    protected AsyncTask<Void, Void, String> loadTask = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Runs on the background thread and waits 300 ms before reading. An interruption
                // is only logged and reading continues.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String content = null;
            StringBuilder builder = new StringBuilder();
            InputStream input = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                input = getResources().openRawResource(R.raw.about);
                // Decodes the text as UTF-8 and appends a newline after each line, so the result
                // ends with a trailing newline.
                isr = new InputStreamReader(input, Charset.forName("utf-8"));
                reader = new BufferedReader(isr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                String text = builder.toString();
                String appName = getResources().getString(R.string.app_name);

                // Each '#' becomes the app name. For example, "Welcome to #" becomes "Welcome to "
                // followed by the name.
                content = text.replaceAll("#", appName);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            // onPostExecute runs on the UI thread, so contentView can be changed directly.
            showContent(content);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void showContent(String content) {
            super.onPostExecute(content);
            if (content != null) {
                contentView.setText(content);
            }
        }
    };

    @Override
    public void onViewInflated() {
        super.onViewInflated();
        loadTask.execute();
    }


    @Override
    public void init() {
        super.init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopActivity.getInstance().onBackPressed();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        CharSequence title = (CharSequence) params.getParams().get(
                "kViewParam_title");
        header_title.setText(title);
        // onPostExecute writes to this field, so it must be assigned before the task finishes.
        contentView = (TextView) findViewById(R.id.aggrement);
    }

}
