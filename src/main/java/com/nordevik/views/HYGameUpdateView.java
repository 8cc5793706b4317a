/*
 * Fills a ContainerActivity with an update prompt whose title, text and target link come from the
 * Bundle, and opens that link through an ACTION_VIEW intent when the button is pressed. All work
 * happens in the constructor; of the IContainerView callbacks, only the key and back handlers
 * return a value, and both report true.
 */
package com.nordevik.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameUpdateView implements IContainerView {
    private ContainerActivity activity;
    private String title;
    private String content;
    private String update_url;

    public HYGameUpdateView(ContainerActivity activity, Bundle b) {
        this.activity = activity;
        // The content view must be set before the findViewById calls below, which search this
        // layout.
        activity.setContentView(getIdentifier("nordevik_update", "layout"));
        title = b.getString("title");
        content = b.getString("content");
        update_url = b.getString("update_url");

        Log.d("kxd", "title = " + title + ", content = " + content + ", update_url = " + update_url);
        TextView nordevik_update_title = activity.findViewById(getIdentifier("nordevik_update_title", "id"));
        nordevik_update_title.setText(title);
        TextView nordevik_update_content = activity.findViewById(getIdentifier("nordevik_update_content", "id"));
        nordevik_update_content.setText(content);

        Button nordevik_update_submit_bt = activity.findViewById(getIdentifier("nordevik_update_submit_bt", "id"));

        // With a null update_url the click does nothing; only null is checked, so an empty string
        // still starts the intent.
        HYGameClickTool.bind(nordevik_update_submit_bt, new Runnable() {
            @Override
            public void run() {
                if (update_url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(update_url));
                    activity.startActivity(intent);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, the back key included.
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd", "HYGameUpdateView onResult");
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Resolves a resource by name and type in the host app's package; getIdentifier returns 0 when
     * nothing matches.
     */
    @Override
    public int getIdentifier(String name, String defType) {
        return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
