package com.wellelio.nutale.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.util.DisplayUtil;

/**
 * Shows the binding URL of the locator passed as "locator" as a QR code, for another user to
 * scan.
 */
public class NutaleQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutale_qrcode);
        setTitleText(R.string.qrcode_title);

        Locator locator = (Locator) getIntent().getSerializableExtra("locator");
        if (locator == null || TextUtils.isEmpty(locator.getBindingUrl())) {
            finish();
            return;
        }

        int size = DisplayUtil.dp2px(this, 240);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(locator.getBindingUrl(), BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
