/*
 * Flat record for one content item and, in the same object, one loan of it: bibliographic fields,
 * a cover URL, library and owner codes, loan and planned return dates, and whether the loan can be
 * extended and why. Every value is kept as a String, dates included. No parsing or validation
 * happens here, so any format the server sends is stored unchanged.
 */
package kr.co.welletro.ecoepub3viewer.model.rest;

public class ContentData {
    /**
     * These are the expected values of LoanExtendsAvailableYn, but the setter does not enforce
     * them. A comparison against these constants must treat any other value, null included, as
     * matching neither.
     */
    public static final String LOAN_EXTEND_AVAILABLE_YES = "Y";
    public static final String LOAN_EXTEND_AVAILABLE_NO = "N";

    /**
     * Every field starts out null and stays null unless a setter or a deserializer fills it.
     */
    private String ContentAuthor;
    /**
     * Kept as plain text, with no check that it forms a usable URL.
     */
    private String ContentCoverUrl;
    private String ContentFileType;
    private String ContentInfo;
    private String ContentKey;
    /**
     * Publication date as an unparsed string.
     */
    private String ContentPubDate;
    private String ContentPublisher;
    private String ContentTitle;
    private String ContentType;
    private String LendingIdx;
    private String LibraryCode;
    private String LibraryUserNo;
    /**
     * LoanDate and ReturnPlanDate are unparsed strings as well, so ordering or comparing them
     * depends on the format the server sends.
     */
    private String LoanDate;
    /**
     * Reason text paired with LoanExtendsAvailableYn. The two are set independently, so nothing
     * here keeps them consistent.
     */
    private String LoanExtendsAbleReason;
    private String LoanExtendsAvailableYn;
    private String LoanKey;
    private String OwnerCode;
    private String OwnerCodeDesc;
    private String ReturnPlanDate;
    /**
     * Content also carries a UserKey. The two are separate fields, and nothing here keeps them
     * equal.
     */
    private String UserKey;

    public String getContentAuthor() {
        return ContentAuthor;
    }

    public String getContentCoverUrl() {
        return ContentCoverUrl;
    }

    public String getContentFileType() {
        return ContentFileType;
    }

    public String getContentInfo() {
        return ContentInfo;
    }

    public String getContentKey() {
        return ContentKey;
    }

    public String getContentPubDate() {
        return ContentPubDate;
    }

    public String getContentPublisher() {
        return ContentPublisher;
    }

    public String getContentTitle() {
        return ContentTitle;
    }

    public String getContentType() {
        return ContentType;
    }

    public String getLendingIdx() {
        return LendingIdx;
    }

    public String getLibraryCode() {
        return LibraryCode;
    }

    public String getLibraryUserNo() {
        return LibraryUserNo;
    }

    public String getLoanDate() {
        return LoanDate;
    }

    public String getLoanExtendsAbleReason() {
        return LoanExtendsAbleReason;
    }

    /**
     * Returns the raw flag. Compare it with LOAN_EXTEND_AVAILABLE_YES rather than testing for
     * non-null, since "N" is also non-null.
     */
    public String getLoanExtendsAvailableYn() {
        return LoanExtendsAvailableYn;
    }

    public String getLoanKey() {
        return LoanKey;
    }

    public String getOwnerCode() {
        return OwnerCode;
    }

    public String getOwnerCodeDesc() {
        return OwnerCodeDesc;
    }

    public String getReturnPlanDate() {
        return ReturnPlanDate;
    }

    public String getUserKey() {
        return UserKey;
    }

    public void setContentAuthor(String contentAuthor) {
        ContentAuthor = contentAuthor;
    }

    public void setContentCoverUrl(String contentCoverUrl) {
        ContentCoverUrl = contentCoverUrl;
    }

    public void setContentFileType(String contentFileType) {
        ContentFileType = contentFileType;
    }

    public void setContentInfo(String contentInfo) {
        ContentInfo = contentInfo;
    }

    public void setContentKey(String contentKey) {
        ContentKey = contentKey;
    }

    public void setContentPubDate(String contentPubDate) {
        ContentPubDate = contentPubDate;
    }

    public void setContentPublisher(String contentPublisher) {
        ContentPublisher = contentPublisher;
    }

    public void setContentTitle(String contentTitle) {
        ContentTitle = contentTitle;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public void setLendingIdx(String lendingIdx) {
        LendingIdx = lendingIdx;
    }

    public void setLibraryCode(String libraryCode) {
        LibraryCode = libraryCode;
    }

    public void setLibraryUserNo(String libraryUserNo) {
        LibraryUserNo = libraryUserNo;
    }

    public void setLoanDate(String loanDate) {
        LoanDate = loanDate;
    }

    public void setLoanExtendsAbleReason(String loanExtendsAbleReason) {
        LoanExtendsAbleReason = loanExtendsAbleReason;
    }

    /**
     * Accepts any string. A value other than the two constants is stored as given.
     */
    public void setLoanExtendsAvailableYn(String loanExtendsAvailableYn) {
        LoanExtendsAvailableYn = loanExtendsAvailableYn;
    }

    public void setLoanKey(String loanKey) {
        LoanKey = loanKey;
    }

    public void setOwnerCode(String ownerCode) {
        OwnerCode = ownerCode;
    }

    public void setOwnerCodeDesc(String ownerCodeDesc) {
        OwnerCodeDesc = ownerCodeDesc;
    }

    public void setReturnPlanDate(String returnPlanDate) {
        ReturnPlanDate = returnPlanDate;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }
}
