// Stand-in for the proxy interface Realm's annotation processor generates for ShelfBook: its accessors.
package io.realm;

public interface ShelfBookRealmProxyInterface {
    String realmGet$author();
    String realmGet$contentKey();
    byte[] realmGet$coverImageData();
    long realmGet$creationTime();
    String realmGet$drmType();
    String realmGet$filePath();
    String realmGet$fileType();
    String realmGet$id();
    String realmGet$imageUrl();
    boolean realmGet$isExtendPossible();
    boolean realmGet$isLocal();
    String realmGet$lendingIndex();
    String realmGet$loanKey();
    String realmGet$publisher();
    String realmGet$returnDate();
    String realmGet$title();
    void realmSet$author(String author);
    void realmSet$contentKey(String contentKey);
    void realmSet$coverImageData(byte[] coverImageData);
    void realmSet$creationTime(long creationTime);
    void realmSet$drmType(String drmType);
    void realmSet$filePath(String filePath);
    void realmSet$fileType(String fileType);
    void realmSet$id(String id);
    void realmSet$imageUrl(String imageUrl);
    void realmSet$isExtendPossible(boolean isExtendPossible);
    void realmSet$isLocal(boolean isLocal);
    void realmSet$lendingIndex(String lendingIndex);
    void realmSet$loanKey(String loanKey);
    void realmSet$publisher(String publisher);
    void realmSet$returnDate(String returnDate);
    void realmSet$title(String title);
}
