package kr.co.welletro.eco_epub3_module.manager;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.welletro.eco_epub3_module.dao.DatabaseHelper;
import kr.co.welletro.eco_epub3_module.domain.OnDownloadBookListener;
import kr.co.welletro.eco_epub3_module.domain.OnOpenBookListener;
import kr.co.welletro.eco_epub3_module.domain.book.Book;
import kr.co.welletro.eco_epub3_module.domain.book.MoaBook;
import kr.co.welletro.eco_epub3_module.ui.EpubViewerActivity;
import kr.co.welletro.eco_epub3_module.ui.PdfViewerActivity;

/**
 * Static entry points for locating, downloading and opening books. All book files live under the
 * app's private files/Books folder.
 */
public final class BookManager {

    static {
        // Loaded once, when this class is first used, before any DRM call made by the tasks in
        // this package.
        System.loadLibrary("moadrm");
    }

    /**
     * 책들이 위치할 경로를 불러온다. 폴더가 존재하지 않을 경우 생성하며,
     * /data/data/[package]/files/Books 의 형태로 불러오게 된다.
     *
     * @param context 액티비티의 컨텍스트.
     * @return 책들이 위치한 폴더의 경로
     */
    public static String getBooksDir(Context context) {
        // Every path helper goes through here, so the folder is created the first time any path is
        // requested.
        String booksDir = context.getFilesDir().getAbsolutePath() + "/Books";
        File folder = new File(booksDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return booksDir;
    }

    /**
     * 폴더의 경로와 파일명을 이은 책의 경로를 불러온다.
     *
     * @param context  액티비티의 컨텍스트.
     * @param fileName 파일명이나 콘텐츠 아이디, 혹은 이름을 특정할 수 있는 모든 것. 확장자 제외.
     * @return 책의 요청된 경로.
     */
    public static String getBookPath(Context context, String fileName) {
        // No extension is appended. For contentId "123" this yields .../Books/123, the unzipped
        // book folder.
        return BookManager.getBooksDir(context) + File.separator + fileName;
    }

    /**
     * drm 종류, 책의 종류에 따라 책을 열어주는 메소드이다.
     *
     * @param context       액티비티의 컨텍스트.
     * @param serviceUrl    해당 drm 사의 서비스 baseUrl.
     * @param book          책에 대한 정보.
     * @param activityClass 책의 종류가 epub일 경우 출력되는 액티비티를 지정한다.
     * @param listener      열리는 과정에서 불러질 listener.
     * @throws IOException 압축 해제에 실패한 경우.
     */
    public static void openBook(Context context, String serviceUrl, Book book,
                                Class<? extends EpubViewerActivity> activityClass,
                                OnOpenBookListener listener) throws IOException {
        // Each case first checks that the book's type or class fits its DRM kind and throws
        // IllegalArgumentException otherwise. Only the MOA case runs asynchronously, so its
        // failures reach the listener instead of being thrown.
        switch (book.getDrm()) {
            case YES24:
                if (book.getType() != Book.Type.EPUB && book.getType() != Book.Type.PDF) {
                    throw new IllegalArgumentException();
                }
                break;
            case MOA:
                if (!(book instanceof MoaBook)) {
                    throw new IllegalArgumentException();
                }
                MoaOpenTask moaOpenTask = new MoaOpenTask(listener, book, serviceUrl, context, activityClass);
                moaOpenTask.execute();
                break;
            case TALSARA:
                if (book.getType() != Book.Type.EPUB && book.getType() != Book.Type.PDF) {
                    throw new IllegalArgumentException();
                }
                break;
            case NONE:
                if (book.getType() == Book.Type.EPUB) {
                    // /data/data/[package]/files/Books/[contentId]
                    String bookPath = getBookPath(context, book.getContentId());

                    String filePath = book.getFilePath();
                    File bookFile = new File(filePath);

                    if (!bookFile.exists()) {
                        throw new IllegalArgumentException("Book file is not exists!");
                    } else if (!bookFile.isDirectory()) {
                        // 압축된 epub 파일이라면 책 폴더에 압축을 푼다.
                        File unzippedBookFolder = new File(bookPath);
                        // Extraction happens only once. An existing folder is reused as-is on
                        // later opens.
                        if (!unzippedBookFolder.exists()) {
                            unzip(bookFile, unzippedBookFolder);
                        }
                    } else {
                        bookPath = filePath;
                    }

                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    // Stored data from an earlier open takes precedence over a freshly built one.
                    String bookData = databaseHelper.getBookDataById(book.getContentId());
                    // db에 데이터가 존재하지 않는다면 최초로 책을 여는 과정이므로 책 데이터를 새로 만든다.
                    if (bookData == null) {
                        bookData = BookHelper.toBookData(BookHelper.createBook(book.getContentId(), bookPath));
                    }

                    Intent intent = new Intent(context, activityClass);
                    // If the viewer is already on top it is reused instead of stacking a second
                    // one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // MoaOpenTask uses the same extra name, so change both together.
                    intent.putExtra("EPUB_BOOK_DATA", bookData);

                    context.startActivity(intent);
                    listener.onOpenSucceeded();
                    break;
                }
                if (book.getType() != Book.Type.PDF) {
                    throw new IllegalArgumentException();
                }
                Intent intent1 = new Intent(context, PdfViewerActivity.class);
                intent1.putExtra("INTENT_FILE_PATH", book.getFilePath());
                context.startActivity(intent1);
                listener.onOpenSucceeded();
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // /data/data/[package]/files/Books/_[contentId]
    public static String getTempBookPath(Context context, String contentId) {
        // The underscore keeps the downloaded archive apart from the unzipped folder of the same
        // id, e.g. Books/_123 next to Books/123.
        return BookManager.getBooksDir(context) + File.separator + "_" + contentId;
    }

    /**
     * 파일이 모바일 공간에 위치한지 여부를 반환한다.
     *
     * @param context   활동영역의 context.
     * @param contentId 책의 아이디.
     * @return 파일이 모바일 공간에 위치한지 여부.
     */
    public static boolean isBookDownloaded(Context context, String contentId) {
        // This checks the archive, not the unzipped folder, so a book counts as downloaded once
        // Books/_[contentId] exists.
        File downloadedBook = new File(getTempBookPath(context, contentId));
        return downloadedBook.exists();
    }

    /**
     * 책을 다운로드 받는다. 이미 다운로드된 책이라면 바로 listener 에 성공을 알린다.
     *
     * @param context    활동영역의 context.
     * @param book       책에 대한 정보.
     * @param serviceUrl 책의 종류가 moa의 경우 서버로부터 정보를 얻어와야 한다.
     *                   그렇기에 해당 값을 요구하고 있다.
     * @param listener   다운로드 과정에서 불러질 listener.
     */
    public static void downloadBook(Context context, String serviceUrl, Book book,
                                    OnDownloadBookListener listener) {
        // An existing archive skips all DRM and type checks and reports success at once, on the
        // caller's thread.
        if (isBookDownloaded(context, book.getContentId())) {
            listener.onDownloadSucceeded();
        } else {
            switch (book.getDrm()) {
                case YES24:
                    if (book.getType() != Book.Type.EPUB && book.getType() != Book.Type.PDF) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case MOA:
                    if (!(book instanceof MoaBook)) {
                        throw new IllegalArgumentException();
                    }
                    MoaDownloadTask moaDownloadTask = new MoaDownloadTask(listener, book, serviceUrl, context);
                    moaDownloadTask.execute();
                    break;
                case TALSARA:
                    if (book.getType() != Book.Type.EPUB && book.getType() != Book.Type.PDF) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case NONE:
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Extracts every entry of sourceFile under destinationFolder and creates folders as needed. It
     * throws IOException if an entry resolves outside the folder or a folder can't be created.
     * Entries already written stay on disk.
     */
    static void unzip(File sourceFile, File destinationFolder) throws IOException {
        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            String destinationPath = destinationFolder.getCanonicalPath();
            while ((entry = zipInput.getNextEntry()) != null) {
                File file = new File(destinationFolder, entry.getName());
                String filePath = file.getCanonicalPath();
                // Paths are compared in canonical form, so names like "../x" are caught after
                // resolution. Appending the separator stops a sibling such as Books/1234 from
                // passing as a child of Books/123.
                if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator))
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                // Parent folders are created for file entries too, because an archive need not
                // list its folders as separate entries.
                File dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (!entry.isDirectory()) {
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        int count;
                        // read returns -1 at the end of the current entry only, so the same buffer
                        // serves every entry.
                        while ((count = zipInput.read(buffer)) != -1)
                            output.write(buffer, 0, count);
                    } finally {
                        output.close();
                    }
                }
            }
        } finally {
            zipInput.close();
        }
    }
}
