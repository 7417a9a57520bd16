package id.dralanor.preferences.geovectoreditorlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_view.TouchImageView;

/**
 * Full-screen viewer for the image whose URL or file path comes in the "gambar" extra, shown in a
 * zoomable TouchImageView.
 */
public class DetailImage extends AppCompatActivity {
    private TouchImageView touchImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image);

        touchImageView = (TouchImageView) findViewById(R.id.touchimg);

        Intent intent = getIntent();
        if(intent != null){
            String gambar = intent.getStringExtra("gambar");
            System.out.println("gambar url " + gambar);

            // The memory cache is skipped, so each open decodes the image again; only the
            // transformed result is kept in Glide's disk cache.
            Glide.with(this).load(gambar)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            touchImageView.setImageBitmap(resource);

                        }
                    });
        }

    }
}
