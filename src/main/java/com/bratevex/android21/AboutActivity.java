package com.bratevex.android21;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity
{

    private void placeholderInit(){
    }

    private void setupFonts(){
        Resources resources = getResources();
        // getDimension returns pixels, so every size here is set with COMPLEX_UNIT_PX; a plain
        // setTextSize would treat the number as sp and scale it a second time. The content size is
        // also multiplied by AppGlobal.fontScale, e.g. 16px at scale 1.25 gives 20px.
        float defTextSz = resources.getDimension(R.dimen.fontsz_content) * AppGlobal.fontScale;

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppGlobal.typeface);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fontsz_title_main));

        TextView tvCopyright = (TextView) findViewById(R.id.tvRgihts);
        tvCopyright.setTypeface(AppGlobal.typeface);
        tvCopyright.setTextSize(TypedValue.COMPLEX_UNIT_PX, defTextSz);

        Button btnWebsite = (Button) findViewById(R.id.btnWebsite);
        btnWebsite.setTypeface(AppGlobal.typeface);
        btnWebsite.setTextSize(TypedValue.COMPLEX_UNIT_PX, defTextSz);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("Entered AboutActivity.onCreate(Bundle)...");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        // An empty title keeps the support action bar from showing the activity label over the
        // toolbar.
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        placeholderInit();
        setupFonts();

        // resize the logo once the layout has been measured
        final RelativeLayout about_layout = (RelativeLayout) findViewById(R.id.about_content);
        ViewTreeObserver viewTreeObserver = about_layout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the body run only once, since the
                // setLayoutParams call below triggers another layout pass that would fire it
                // again.
                about_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int about_width = about_layout.getMeasuredWidth();
                int about_height = about_layout.getMeasuredHeight();
                about_layout.measure(about_width, about_height);

                ImageView ivAbout = (ImageView) about_layout.findViewById(R.id.ivAbout);
                int ivAbout_width = ivAbout.getMeasuredWidth();
                int ivAbout_height = ivAbout.getMeasuredHeight();
                ivAbout.measure(ivAbout_width, ivAbout_height);

                // The cast requires the ImageView background to be a BitmapDrawable; any other
                // drawable throws ClassCastException here.
                BitmapDrawable bd = (BitmapDrawable) ivAbout.getBackground();
                Bitmap bmp = bd.getBitmap();

                Logger.log("bmp-> width: " + bmp.getWidth() + "px, height: " + bmp.getHeight() + "px");

                //resize ImageView to the bitmap's size
                RelativeLayout.LayoutParams rlpImageView = (RelativeLayout.LayoutParams) ivAbout.getLayoutParams();
                // The bitmap size is in pixels. setLayoutParams asks for the layout pass that
                // applies them, so the measured sizes logged below still show the old size.
                rlpImageView.width = bmp.getWidth();
                rlpImageView.height = bmp.getHeight();
                ivAbout.setLayoutParams(rlpImageView);

                //log the results
                Logger.log("about-> measuredWidth: " + ivAbout.getMeasuredWidth() + "px, measuredHeight: " + ivAbout.getMeasuredHeight() + "px");
                Logger.log("about-> width: " + ivAbout.getWidth() + "px, height: " + ivAbout.getHeight() + "px");
            }
        });

        Logger.log("Exit AboutActivity.onCreate(Bundle)");
    }

    /**
     * Public with one View parameter, which is the form a layout onClick attribute calls.
     * startActivity throws ActivityNotFoundException if no app can view the URL.
     */
    public void web_onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = getString(R.string.about_website);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
