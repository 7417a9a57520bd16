// Stand-in for AdvancedLuban (not served): see the class comment below.
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for AdvancedLuban's Luban builder: compresses one image into a folder as a JPEG
 * (long side about 1280 px, quality 60) and emits the new file on an io thread.
 */
public class Luban {

    private static final int SISI_PANJANG = 1280;
    private static final int KUALITAS = 60;

    private final File sumber;
    private final File folder;
    private int gear = 3;

    private Luban(File sumber, File folder) {
        this.sumber = sumber;
        this.folder = folder;
    }

    public static Luban compress(File file, File cacheDir) {
        return new Luban(file, cacheDir);
    }

    /**
     * Here the gear only ends up in the output file name, and every gear gets the same 1280 px,
     * quality 60 compression, whereas AdvancedLuban picks its compression by gear.
     */
    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Observable<File> asObservable() {
        return Observable.fromCallable(this::kompres).subscribeOn(Schedulers.io());
    }

    private File kompres() throws IOException {
        BitmapFactory.Options opsi = new BitmapFactory.Options();
        opsi.inJustDecodeBounds = true;
        decode(opsi);
        int panjang = Math.max(opsi.outWidth, opsi.outHeight);
        opsi.inJustDecodeBounds = false;
        opsi.inSampleSize = 1;
        while (panjang / (opsi.inSampleSize * 2) >= SISI_PANJANG) {
            opsi.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(opsi);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + sumber);
        }
        int sisi = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (sisi > SISI_PANJANG) {
            float skala = (float) SISI_PANJANG / sisi;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * skala),
                    Math.round(bitmap.getHeight() * skala), true);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File hasil = new File(folder, System.currentTimeMillis() + "_" + gear + ".jpg");
        try (OutputStream out = new FileOutputStream(hasil)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, KUALITAS, out);
        }
        return hasil;
    }

    private Bitmap decode(BitmapFactory.Options opsi) throws IOException {
        try (InputStream in = new FileInputStream(sumber)) {
            return BitmapFactory.decodeStream(in, null, opsi);
        }
    }
}
