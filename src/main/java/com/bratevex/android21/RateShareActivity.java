/*
 * Shows rate and share buttons: rate opens the share URL from resources with ACTION_VIEW, and
 * share sends that URL as plain text through a chooser. The buttons, the listener and the current
 * activity are static, and the static helpers reach the activity only through instance. For that
 * reason onCreate sets instance before findButtons, attachListeners and styleButtons run, in that
 * order. After the first layout pass, a one-shot listener centres both buttons and spaces them
 * evenly down the layout.
 */
package com.bratevex.android21;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RateShareActivity extends AppCompatActivity
{
    private static Button rateButton = null;
    private static Button shareButton = null;
    private static RateShareActivity instance = null;

    /**
     * Shared by both buttons and dispatched on view id; it needs instance to be set, which
     * onCreate does before attaching it.
     */
    static View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            Intent intent;
            String url = instance.getString(R.string.share_url);

            switch(view.getId())
            {
                case R.id.btnRate:
                    //Open the share URL
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    instance.startActivity(intent);
                    break;
                case R.id.btnShare:
                    shareText(url);
                    break;
                default:
                    break;
            }
        }
    };

    private static void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The flag clears the chosen activity from this task when the task is reset, so returning
        // to the app from the launcher drops it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, instance.getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        instance.startActivity(Intent.createChooser(intent, instance.getString(R.string.share_title)));
    }

    private static void findButtons(){
        rateButton = (Button)instance.findViewById(R.id.btnRate);
        shareButton = (Button)instance.findViewById(R.id.btnShare);
    }

    /**
     * Must follow findButtons, or the button fields are still null.
     */
    private static void attachListeners(){
        rateButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    private static void styleButtons(){
        // getDimension returns pixels, hence COMPLEX_UNIT_PX; the size is scaled by
        // AppGlobal.fontScale.
        float fontSize = instance.getResources().getDimension(R.dimen.fontsz_content) * AppGlobal.fontScale;
        Button btn = (Button)instance.findViewById(R.id.btnRate);
        btn.setTypeface(AppGlobal.typeface);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        btn = (Button)instance.findViewById(R.id.btnShare);
        btn.setTypeface(AppGlobal.typeface);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.rateshare_activity);

        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView)toolbar.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppGlobal.typeface);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsz_title_main) * AppGlobal.fontScale);

        setSupportActionBar(toolbar);

        findButtons();
        attachListeners();
        styleButtons();

        // center the buttons and spread them vertically once the layout is measured
        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.layoutRateShare);
        final ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int layout_width = layout.getMeasuredWidth();
                int layout_height = layout.getMeasuredHeight() - 60;

                // Both buttons are spaced by the share button's measured size.
                int btn_width = shareButton.getMeasuredWidth();
                int btn_height = shareButton.getMeasuredHeight();

                // Example: a 720x1060 layout and a 300x100 button give height 1000, left_margin
                // (720-300)/2 = 210 and top_space (1000-200)/3 = 266. Rate then sits 266 from the
                // top and share at 266*2+100 = 632, leaving 268 below.
                int left_margin = (layout_width - btn_width) / 2;
                int top_space = (layout_height - btn_height * 2) / 3;

                // Fresh params carry no layout rules, so each button is placed only by its left
                // and top margins from the layout's top-left corner; any rules set earlier are
                // dropped.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(left_margin, top_space, left_margin, 0);

                rateButton.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(left_margin, top_space * 2 + btn_height, left_margin, 0);

                shareButton.setLayoutParams(lp);

                // The observer captured at creation can go dead when views are attached, and
                // calling it then throws IllegalStateException, hence the isAlive check; removal
                // through the layout above has already run.
                if(viewTreeObserver.isAlive())
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        Logger.log("Entered onResume()...");
        super.onResume();
    }
}
