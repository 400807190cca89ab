/*
 * Opens an already downloaded MoaBook in the background. It gets a license from the DRM service,
 * runs it through MoaDrmWrapper and obtains a per-user key. It then unzips the temp archive into
 * the book folder and initializes the DRM with META-INF/encryption.xml. Next it parses that file
 * for URIs and overwrites each listed file inside the book folder with its decrypted bytes.
 * Finally it starts activityClass with stored or newly built book data for EPUB, or
 * PdfViewerActivity with the first listed file for PDF. Progress runs 30, then 30 to 90 during
 * decryption, then 100 before an EPUB launch, and onPostExecute maps the boolean to
 * onOpenSucceeded or onOpenFailed.
 */
package kr.co.welletro.eco_epub3_module.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvador.moadrmlib.MoaDrmJni;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.welletro.eco_epub3_module.dao.DatabaseHelper;
import kr.co.welletro.eco_epub3_module.domain.OnOpenBookListener;
import kr.co.welletro.eco_epub3_module.domain.book.Book;
import kr.co.welletro.eco_epub3_module.domain.book.MoaBook;
import kr.co.welletro.eco_epub3_module.domain.webservice.DrmResponse;
import kr.co.welletro.eco_epub3_module.ui.EpubViewerActivity;
import kr.co.welletro.eco_epub3_module.ui.PdfViewerActivity;
import kr.co.welletro.eco_epub3_module.webservice.DrmClient;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class MoaOpenTask extends AsyncTask<Void, Integer, Boolean> {

    private OnOpenBookListener listener;
    private Book book;
    private String serviceUrl;
    private Context context;
    private Class<? extends EpubViewerActivity> activityClass;

    MoaOpenTask(OnOpenBookListener listener, Book book, String serviceUrl, Context context, Class<? extends EpubViewerActivity> activityClass) {
        this.listener = listener;
        this.book = book;
        this.serviceUrl = serviceUrl;
        this.context = context;
        this.activityClass = activityClass;
    }

    private Boolean openMoaBook() {
        // 1. network
        try {
            // A book that is not a MoaBook fails the cast, and the outer catch returns false.
            MoaBook moaBook = (MoaBook) book;
            DrmResponse drmResponse = DrmClient.getDrmService(serviceUrl).getMoaFirstLicense(moaBook.getLoanKey()).execute().body();

            String license = drmResponse.getContents().getLicense();

            publishProgress(30);

            // 2-1. moa drm
            if (MoaDrmWrapper.moadrmProcess(license) != 0) {
                return false;
            }

            // The same user id is used for the license request and for moadrmInitializeForUse, so
            // both steps see one identity.
            String drmUserId = BookHelper.getDrmUserId(context);
            // 2-2. moadrm license
            MoaDrmJni.moadrmLicenseRtn licenseRtn = new MoaDrmJni.moadrmLicenseRtn();
            if (MoaDrmWrapper.moadrmLicense(drmUserId, licenseRtn) != 0) {
                return false;
            }

            // This needs the temp archive written by MoaDownloadTask. BookManager.unzip throws
            // IOException for entries that resolve outside the book folder, which ends the task
            // with false. Unlike BookManager.openBook, this unzips even when the folder already
            // exists.
            BookManager.unzip(new File(BookManager.getTempBookPath(context, book.getContentId())),
                    new File(BookManager.getBookPath(context, book.getContentId())));

            String path = BookManager.getBookPath(context, book.getContentId());
            File encryptionXmlFile = new File(path + "/META-INF", "encryption.xml");

            // encryption.xml is read in full. If the file is missing, FileNotFoundException is
            // thrown here and the task returns false.
            RandomAccessFile encryptionFile = new RandomAccessFile(encryptionXmlFile, "r");
            byte[] encryptionBytes = new byte[(int) encryptionFile.length()];
            encryptionFile.read(encryptionBytes);
            encryptionFile.close();

            String encryptionXml = new String(encryptionBytes, "utf-8");
            // The license bytes become the key string using the platform default charset.
            String key = new String(licenseRtn.arrLicense);
            MoaDrmJni.moadrmInitializeForUseRtn initRtn = new MoaDrmJni.moadrmInitializeForUseRtn();
            // The DRM is initialized with the encryption.xml text, the user id, the key and the
            // book type name before the per-file moadrmIsEncrypt and moadrmFileDecrypt calls
            // below.
            MoaDrmWrapper.moadrmInitializeForUse(encryptionXml, drmUserId, key, book.getType().toString(), initRtn);

            // moa drm 과정 완료

            // encryption.xml 에 나열된 파일들을 복호화한다.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // 외부 엔티티는 불러오지 않는다.
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to empty input, so parsing encryption.xml
                    // never reads other files or the network.
                    return new InputSource(new StringReader(""));
                }
            });
            List<String> decodedFileNames = null;

            if (encryptionXmlFile.exists()) {
                EncryptionXmlHandler handler = new EncryptionXmlHandler();
                xmlReader.setContentHandler(handler);

                InputStreamReader encryptionReader = new InputStreamReader(new FileInputStream(encryptionXmlFile));
                InputSource inputSource = new InputSource(encryptionReader);
                xmlReader.parse(inputSource);
                encryptionReader.close();
                decodedFileNames = handler.uris;
                // Canonical paths are compared against this base, so a URI such as ../x that
                // resolves outside the book folder is skipped, just like a missing file.
                String basePath = new File(path).getCanonicalPath();

                // decode 과정
                for (int i = 0; i < decodedFileNames.size(); i++) {
                    String fileName = decodedFileNames.get(i);
                    try {
                        String filePath = path + File.separator + fileName;
                        File targetFile = new File(filePath);
                        byte[] decodedData = null;
                        if (!targetFile.exists()
                                || !targetFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                            // 파일이 없거나 책 폴더 밖에 있으면 패스.
                        } else if (MoaDrmWrapper.moadrmIsEncrypt(filePath)) {
                            // moa to decode
                            MoaDrmJni.moadrmFileDecryptRtn moaDecryptedFile = new MoaDrmJni.moadrmFileDecryptRtn();
                            MoaDrmWrapper.moadrmFileDecrypt(filePath, moaDecryptedFile);
                            decodedData = moaDecryptedFile.arrDecryptData;
                        } else {
                            // no encrypt file.
                            RandomAccessFile plainFile = new RandomAccessFile(targetFile, "rws");
                            decodedData = new byte[(int) plainFile.length()];
                            plainFile.read(decodedData);
                        }
                        // Null or empty data leaves the file untouched, so skipped entries and
                        // empty decrypted output are never written.
                        if (decodedData != null && decodedData.length != 0) {
                            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                            fileOutputStream.write(decodedData);
                            fileOutputStream.close();
                        }
                    } catch (Exception e1) {
                        // One failing file ends the whole open with false; files already decrypted
                        // stay overwritten.
                        return false;
                    }
                    // For 4 files, i = 2 gives 2/4 * 60 + 30 = 60. The last call, at i = 3, gives
                    // 75, so this loop stays below 90.
                    publishProgress((int) ((i / (double) decodedFileNames.size()) * 60) + 30);
                }
            }

            String bookData = null;
            // For EPUB, book data saved in the database is reused; it is built from the unzipped
            // folder only on first open.
            if (moaBook.getType() == Book.Type.EPUB) {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                bookData = databaseHelper.getBookDataById(moaBook.getContentId());
                if (bookData == null) {
                    // 최초로 여는 경우 책 데이터를 새로 만든다.
                    bookData = BookHelper.toBookData(BookHelper.createBook(moaBook.getContentId(), path));
                }

                publishProgress(100);

                Intent intent = new Intent(context, activityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EPUB_BOOK_DATA", bookData);
                context.startActivity(intent);
            } else if (moaBook.getType() == Book.Type.PDF) {
                // The first URI in encryption.xml is taken as the PDF. With no URIs no viewer
                // starts, yet the task still returns true.
                if (decodedFileNames != null && !decodedFileNames.isEmpty()) {
                    String pdfFilePath = path + File.separator + decodedFileNames.get(0);
                    Intent pdfIntent = new Intent(context, PdfViewerActivity.class);
                    pdfIntent.putExtra("INTENT_FILE_PATH", pdfFilePath);
                    context.startActivity(pdfIntent);
                }
            } else {
                // Any other type returns false, after the unzip and decryption have already run.
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return openMoaBook();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (listener != null) {
            if (result) {
                listener.onOpenSucceeded();
            } else {
                listener.onOpenFailed();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onOpenProgress(values[0]);
        }
    }
}
