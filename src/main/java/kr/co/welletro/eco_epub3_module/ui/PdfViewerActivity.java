/*
 * Shows a PDF in a PlugPDF simple viewer. onCreate reads the intent, builds the reader and
 * initialises the library. It then opens either the given file path or, in test mode, a bundled
 * asset loaded into memory. If neither opens, it shows a failure toast and finishes. Otherwise it
 * loads three checkbox images for the custom painter and turns on reopening each document at its
 * last page. Leaving takes two back presses within three seconds, and onDestroy saves and clears
 * the reader only when a document is loaded.
 */
package kr.co.welletro.eco_epub3_module.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.epapyrus.plugpdf.SimpleDocumentReader;
import com.epapyrus.plugpdf.SimpleDocumentReaderListener;
import com.epapyrus.plugpdf.SimpleReaderFactory;
import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.annotation.acroform.CheckBoxField;
import com.epapyrus.plugpdf.core.annotation.acroform.CustomCheckBoxPainter;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import java.io.InputStream;

import kr.co.welletro.eco_epub3_module.R;

public class PdfViewerActivity extends Activity {
    /**
     * Intent extra keys read in onCreate: a file path string, and a boolean that, when true,
     * ignores the path and opens the bundled test asset instead.
     */
    public static final String INTENT_FILE_PATH = "INTENT_FILE_PATH";
    public static final String INTENT_IS_TEST_MODE = "INTENT_IS_TEST_MODE";

    private String mFilePath;
    private SimpleDocumentReader mReader;
    /**
     * Time in milliseconds of the last back press that only showed the hint toast; zero means no
     * press yet, so the first press always shows the hint.
     */
    private long mLastBackPressed = 0;

    // 체크 박스 이미지
    Drawable mImgChecked;
    /**
     * Assigned in onCreate before the painter is registered, in the same branch, so the painter
     * finds them loaded once it is in use.
     */
    Drawable mImgNormal;
    Drawable mImgDisabled;

    // 체크 박스를 커스텀 하기 위해 사용
    private CustomCheckBoxPainter customPainter = new CustomCheckBoxPainter() {
        // Picks the image by state, and disabled wins: a disabled field that is also checked still
        // draws the disabled image. The image is stretched to the field's width and height from
        // the canvas origin, and the same drawable is returned.
        public Drawable draw(CheckBoxField field, Canvas canvas) {
            Drawable drawImg = mImgNormal;

            BaseField.FieldState state = field.getFieldState();
            if (state == BaseField.FieldState.DISABLE) {
                drawImg = mImgDisabled;
            } else if (field.isChecked()) {
                drawImg = mImgChecked;
            } else {
                drawImg = mImgNormal;
            }

            drawImg.setBounds(0, 0, field.getWidth(), field.getHeight());
            drawImg.draw(canvas);

            return drawImg;
        }
    };

    private SimpleDocumentReaderListener listener = new SimpleDocumentReaderListener() {
        public void onLoadFinish(DocumentState.OPEN state) {
            Log.i("PlugPDF", "[INFO] Open " + state);
        }
    };

    /**
     * Registers the license and settings with the library. Each license failure is logged under
     * its own message, and any other exception is logged with its message or a fallback text, so
     * the activity carries on in every case.
     */
    private void initPlugPDF() {
        try {
            // Set a PlugPDF license
            PlugPDF.init(getApplicationContext(), "YOUR_PLUGPDF_LICENSE_KEY");

            // Set error crash report
            PlugPDF.enableUncaughtExceptionHandler();
            // Disable update check
            PlugPDF.setUpdateCheckEnabled(false);

        } catch (PlugPDFException.LicenseWrongProductVersion e) {
            Log.d("LicenseEx", "LicenseWrongProductVersion");
        } catch (PlugPDFException.LicenseTrialTimeOut e) {
            Log.d("LicenseEx", "LicenseTrialTimeOut");
        } catch (PlugPDFException.LicenseUnusableOS e) {
            Log.d("LicenseEx", "LicenseUnusableOS");
        } catch (PlugPDFException.LicenseMismatchAppID e) {
            Log.d("LicenseEx", "LicenseMismatchAppID");
        } catch (PlugPDFException.InvalidLicense e) {
            Log.d("LicenseEx", "Invalid License");
        } catch (Exception e) {
            Log.d("Exception", e.getMessage() == null ? "Unknown Error!" : e.getMessage());
        }
    }

    /**
     * Reads the whole asset into one array sized by available(). Returns null when the asset
     * reports zero length or when opening or reading throws, and onCreate treats null as a failed
     * open.
     */
    private byte[] readAssetFile(String path) {
        byte[] buffer = null;
        AssetManager assets = getResources().getAssets();
        try {
            InputStream is = assets.open(path);
            int length = is.available();

            if (length > 0) {
                buffer = new byte[length];
                is.read(buffer);
            }
            is.close();
        } catch (Exception e) {
            Log.e("PlugPDF", "[ERROR] open fail because, ", e);
        }

        return buffer;
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms stores the time and shows the hint; a press at 12,500 ms
        // closes the viewer, while one at 13,500 ms only resets the timer and shows the hint
        // again.
        if (System.currentTimeMillis() - mLastBackPressed < 3000) {
            super.onBackPressed();
        } else {
            mLastBackPressed = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_back_to_close_viewer, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean openSuccess = false;
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra(INTENT_FILE_PATH);
        boolean testMode = intent.getBooleanExtra(INTENT_IS_TEST_MODE, false);

        mReader = SimpleReaderFactory.createSimpleViewer(this, listener);

        initPlugPDF();

        // Test mode always takes the asset branch, even when a path is also given; the path is
        // used only when it is non-empty and test mode is off.
        if (mFilePath != null && mFilePath.length() > 0 && !testMode) {
            mReader.openFile(mFilePath, "");
            openSuccess = true;
        } else if (testMode) {
            byte[] bytes = readAssetFile("test/OPMS_CPP0000022321.pdf");
            if (bytes != null) {
                mReader.openData(bytes, bytes.length, "");
                openSuccess = true;
            }
        }

        // Reached when there is no usable path outside test mode, or when the asset read returned
        // null.
        if (!openSuccess) {
            Toast.makeText(this, R.string.fail_to_open_book, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mImgChecked = getResources().getDrawable(R.drawable.cb_checked);
            mImgNormal  = getResources().getDrawable(R.drawable.cb_normal);
            mImgDisabled  = getResources().getDrawable(R.drawable.cb_disabled);

            // Both settings are made through static calls rather than on mReader.
            CheckBoxField.setGlobalCustomPainter(customPainter);        // 커스텀 체크 박스
            ReaderView.setEnableUseRecentPage(true);                    // 개별 문서 별 마지막 페이지 불러오기

        }
    }

    @Override
    protected void onDestroy() {
        // mReader is assigned before any early finish; the document check skips save and clear
        // when nothing was opened.
        if (mReader.getDocument() != null) {
            mReader.save();
            mReader.clear();
        }
        super.onDestroy();
    }
}
