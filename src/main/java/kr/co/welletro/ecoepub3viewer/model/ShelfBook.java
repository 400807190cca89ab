/*
 * Realm model for one book on the shelf, holding its file, cover, loan and DRM details. Every
 * public getter and setter calls the matching realmGet$ or realmSet$ method instead of touching
 * the field. On an unmanaged object those methods use the plain fields shown here. A managed proxy
 * subclass overrides them, so the same public calls read from and write to the database. The
 * static string constants carry @Ignore and are not persisted. Because of this routing, a managed
 * object's fields stay unused and must not be read directly.
 */
package kr.co.welletro.ecoepub3viewer.model;

import io.realm.RealmObject;
import io.realm.ShelfBookRealmProxyInterface;
import io.realm.annotations.Ignore;

/**
 *
 * 도서 데이터를 담기위한 클래스
 *
 *
 */
public class ShelfBook extends RealmObject implements ShelfBookRealmProxyInterface {

	private String id;

	/**
	 * 도서 타이틀
	 */
	private String title;

	/**
	 * 파일 경로
	 */
	private String filePath;

	/**
	 * 이미지 URL
	 */
	private String imageUrl;

	/**
	 * PDF / EPUB
	 */
	private String fileType;

	/**
	 * 대출 시작일자
	 */
	private long creationTime;

	/**
	 * 반납 예정일자
	 */
	private String returnDate;

	/**
	 * Stored as a plain string with no format check here.
	 */
	private String contentKey;

	/**
	 * Shares its name with the loanKey query parameter of DrmService's first-license request.
	 */
	private String loanKey;

	/**
	 * 대출기관 isbn
	 */
	private String lendingIndex;

	/**
	 * 도서의 저자
	 */
	private String author;

	/**
	 * 도서의 발행처
	 */
	private String publisher;

	/**
	 * true = 로컬 파일 EPUB, PDF
	 */
	private boolean isLocal;

	/**
	 * 표지 이미지 (바이너리 데이터)
	 */
	private byte[] coverImageData;

	/**
	 * The two values expected in fileType; the field itself accepts any string.
	 */
	@Ignore
	public static final String TYPE_EPUB = "EPUB";

	@Ignore
	public static final String TYPE_PDF = "PDF";

	/**
	 * DRM 유형
	 */
	private String drmType;

	/**
	 * 대출 연장 가능 여부
	 */
	private boolean isExtendPossible;

	/**
	 * Realm requires a public no-argument constructor to create instances and proxies.
	 */
	public ShelfBook() {

	}

	/**
	 * Reads through realmGet$ so that a managed proxy returns the database value rather than the
	 * unused local field.
	 */
	public String getAuthor() {
		return realmGet$author();
	}

	public String getContentKey() {
		return realmGet$contentKey();
	}

	/**
	 * On an unmanaged object this returns the field's array itself, not a copy.
	 */
	public byte[] getCoverImageData() {
		return realmGet$coverImageData();
	}

	/**
	 * Read as a long with no unit or conversion applied here.
	 */
	public long getCreationTime() {
		return realmGet$creationTime();
	}

	public String getDrmType() {
		return realmGet$drmType();
	}

	public String getFilePath() {
		return realmGet$filePath();
	}

	public String getFileType() {
		return realmGet$fileType();
	}

	public String getId() {
		return realmGet$id();
	}

	public String getImageUrl() {
		return realmGet$imageUrl();
	}

	public String getLendingIndex() {
		return realmGet$lendingIndex();
	}

	public String getLoanKey() {
		return realmGet$loanKey();
	}

	public String getPublisher() {
		return realmGet$publisher();
	}

	/**
	 * Kept as a string, so any date parsing or comparison happens outside this class.
	 */
	public String getReturnDate() {
		return realmGet$returnDate();
	}

	public String getTitle() {
		return realmGet$title();
	}

	public boolean isExtendPossible() {
		return realmGet$isExtendPossible();
	}

	public boolean isLocal() {
		return realmGet$isLocal();
	}

	/**
	 * The realmGet$/realmSet$ pairs implement ShelfBookRealmProxyInterface and, on an unmanaged
	 * object, only read or assign the fields.
	 */
	@Override
	public String realmGet$author() {
		return author;
	}

	@Override
	public String realmGet$contentKey() {
		return contentKey;
	}

	@Override
	public byte[] realmGet$coverImageData() {
		return coverImageData;
	}

	@Override
	public long realmGet$creationTime() {
		return creationTime;
	}

	@Override
	public String realmGet$drmType() {
		return drmType;
	}

	@Override
	public String realmGet$filePath() {
		return filePath;
	}

	@Override
	public String realmGet$fileType() {
		return fileType;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$imageUrl() {
		return imageUrl;
	}

	@Override
	public boolean realmGet$isExtendPossible() {
		return isExtendPossible;
	}

	@Override
	public boolean realmGet$isLocal() {
		return isLocal;
	}

	@Override
	public String realmGet$lendingIndex() {
		return lendingIndex;
	}

	@Override
	public String realmGet$loanKey() {
		return loanKey;
	}

	@Override
	public String realmGet$publisher() {
		return publisher;
	}

	@Override
	public String realmGet$returnDate() {
		return returnDate;
	}

	@Override
	public String realmGet$title() {
		return title;
	}

	@Override
	public void realmSet$author(String author) {
		this.author = author;
	}

	@Override
	public void realmSet$contentKey(String contentKey) {
		this.contentKey = contentKey;
	}

	@Override
	public void realmSet$coverImageData(byte[] coverImageData) {
		this.coverImageData = coverImageData;
	}

	@Override
	public void realmSet$creationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	@Override
	public void realmSet$drmType(String drmType) {
		this.drmType = drmType;
	}

	@Override
	public void realmSet$filePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void realmSet$fileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$imageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void realmSet$isExtendPossible(boolean isExtendPossible) {
		this.isExtendPossible = isExtendPossible;
	}

	@Override
	public void realmSet$isLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	@Override
	public void realmSet$lendingIndex(String lendingIndex) {
		this.lendingIndex = lendingIndex;
	}

	@Override
	public void realmSet$loanKey(String loanKey) {
		this.loanKey = loanKey;
	}

	@Override
	public void realmSet$publisher(String publisher) {
		this.publisher = publisher;
	}

	@Override
	public void realmSet$returnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	/**
	 * Writes through realmSet$; on a managed object Realm requires the call to be made inside a
	 * write transaction.
	 */
	public void setAuthor(String author) {
		realmSet$author(author);
	}

	public void setContentKey(String contentKey) {
		realmSet$contentKey(contentKey);
	}

	public void setCoverImageData(byte[] coverImageData) {
		realmSet$coverImageData(coverImageData);
	}

	public void setCreationTime(long creationTime) {
		realmSet$creationTime(creationTime);
	}

	public void setDrmType(String drmType) {
		realmSet$drmType(drmType);
	}

	/**
	 * Public name drops the field's is- prefix, while the Realm accessor keeps it as
	 * realmSet$isExtendPossible.
	 */
	public void setExtendPossible(boolean extendPossible) {
		realmSet$isExtendPossible(extendPossible);
	}

	public void setFilePath(String filePath) {
		realmSet$filePath(filePath);
	}

	public void setFileType(String fileType) {
		realmSet$fileType(fileType);
	}

	public void setId(String id) {
		realmSet$id(id);
	}

	public void setImageUrl(String imageUrl) {
		realmSet$imageUrl(imageUrl);
	}

	public void setLendingIndex(String lendingIndex) {
		realmSet$lendingIndex(lendingIndex);
	}

	public void setLoanKey(String loanKey) {
		realmSet$loanKey(loanKey);
	}

	/**
	 * Same naming split as setExtendPossible: the field and the Realm accessor use isLocal.
	 */
	public void setLocal(boolean local) {
		realmSet$isLocal(local);
	}

	public void setPublisher(String publisher) {
		realmSet$publisher(publisher);
	}

	public void setReturnDate(String returnDate) {
		realmSet$returnDate(returnDate);
	}

	public void setTitle(String title) {
		realmSet$title(title);
	}
}
