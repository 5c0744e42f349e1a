/*
 * Shows one image full screen, loaded by the shared image loader from the "url" extra; a single
 * tap on the image closes the screen.
 */
package zalribex.com.zk.kids.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;

/**
 * Shows the one image named by the "url" extra full screen; a tap closes it.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ImageView image = (ImageView) findViewById(R.id.image);
        // The image is loaded with the application-wide display options in MyApplication.options,
        // so caching and placeholders match the rest of the app.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), image, MyApplication.options);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
