/*
 * Book subtype adding a single loan key string to the shared book fields.
 */
package kr.co.welletro.eco_epub3_module.domain.book;

public class MoaBook extends Book {
    private String loanKey;

    public String getLoanKey() {
        return loanKey;
    }

    public void setLoanKey(String loanKey) {
        this.loanKey = loanKey;
    }
}
