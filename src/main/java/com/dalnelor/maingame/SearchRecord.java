/*
 * Plain greenDAO entity for one row of SEARCH_WORD, read and written by SearchWordDao through the
 * full constructor and the getters and setters.
 */
package com.dalnelor.maingame;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A gift search the user ran, kept in table SEARCH_WORD. pinyin holds the search text.
 */
@Entity(nameInDb = "SEARCH_WORD")
public class SearchRecord {

    /**
     * A null id on insert lets SQLite assign the next row id, which SearchWordDao then writes back
     * into this field.
     */
    @Id(autoincrement = true)
    private Long id;
    private String keyword;
    private String pinyin;
    private String remark;
    private String status;

    /**
     * The argument order matches columns 0 to 4, which readEntity relies on when it builds a
     * record from a cursor.
     */
    public SearchRecord(Long id, String keyword, String pinyin, String remark, String status) {
        this.id = id;
        this.keyword = keyword;
        this.pinyin = pinyin;
        this.remark = remark;
        this.status = status;
    }

    /**
     * Leaves every field null, including id, so inserting the record gets a fresh row id.
     */
    public SearchRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
