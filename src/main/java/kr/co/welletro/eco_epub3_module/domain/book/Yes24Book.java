/*
 * Book subtype with only inherited fields, all null until set.
 */
package kr.co.welletro.eco_epub3_module.domain.book;

public class Yes24Book extends Book {
    public Yes24Book() {
    }
}
