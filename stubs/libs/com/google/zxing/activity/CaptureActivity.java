// Stand-in for com.google.zxing.activity.CaptureActivity, the camera scan screen of a zxing Android
// module that no registry serves. Written from the app's callers (the screens that open it and the
// add-book screens that close it). The camera is a device this stand-in does without.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evletor.library.utils.AppManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scan screen without a camera: the code is typed in, or decoded (zxing) from a picture the user
 * picks. A code opens the add-by-ISBN screen with it, and this screen stays beneath, so that a book
 * added there closes it (AppManager.finishActivity). It also leads to adding a book by hand and to
 * looking one up by ISBN.
 */
public class CaptureActivity extends Activity {
    private static final String QR_IN_ADD_BOOK = "com.cysarix.dushu.ui.activity.home.QRInAddBookActivity";
    private static final String ADD_BOOK = "com.cysarix.dushu.ui.activity.home.AddBookActivity";
    private static final String SEARCH_ADD_BOOK = "com.cysarix.dushu.ui.activity.home.SearchAddBookActivity";
    private static final int REQUEST_PICTURE = 1;
    /** Pictures are read at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("扫描书籍条码");
        title.setTextSize(20);
        root.addView(title);

        TextView hint = new TextView(this);
        hint.setText("输入书背面条码下的 ISBN，或从相册选择一张条码图片");
        hint.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(hint);

        codeInput = new EditText(this);
        codeInput.setHint("ISBN");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(codeInput);

        root.addView(button("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(CaptureActivity.this, "请输入书籍的isbn码", Toast.LENGTH_SHORT).show();
                } else {
                    onScanned(code);
                }
            }
        }));
        root.addView(button("从相册识别条码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICTURE);
            }
        }));
        root.addView(button("手动添加书籍", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(CaptureActivity.this, ADD_BOOK));
            }
        }));
        root.addView(button("搜索ISBN添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(CaptureActivity.this, SEARCH_ADD_BOOK));
            }
        }));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** A code was read: add the book it names. */
    private void onScanned(String code) {
        Intent intent = new Intent().setClassName(this, QR_IN_ADD_BOOK);
        intent.putExtra("isbn", code);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = readPicture(data.getData());
        if (bitmap == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            String code = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
            codeInput.setText(code);
            onScanned(code);
        } catch (NotFoundException e) {
            Toast.makeText(this, "图片中没有找到条码", Toast.LENGTH_SHORT).show();
        }
    }

    /** The picture, scaled down by a power of two if larger than MAX_SIDE; null if it can't be read. */
    private Bitmap readPicture(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
