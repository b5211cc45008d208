/*
 * Holds one case as 21 text fields plus cid, the casetable row id; CaseInfoDao fills these by
 * column name and writes them back in a fixed bind order. Every field is public and also has a
 * getter and setter, so direct access and the accessors read the same value. The class implements
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape, and
 * adding or removing fields changes it.
 */
package com.bratarel.whdoctor.entity;

import java.io.Serializable;

public class Case implements Serializable{
    /**
     * title, type and body are bind positions 1 to 3 in both insert methods.
     */
    public String case_title;
    public String case_type;
    public String case_body;
    /**
     * Never written by the inserts; only OneCase and query set it, so a Case built by hand has
     * null here until it is read back.
     */
    public String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * case_res_img03 is the last bind position, 21.
     */
    public String getCase_res_img03() {
        return case_res_img03;
    }

    public void setCase_res_img03(String case_res_img03) {
        this.case_res_img03 = case_res_img03;
    }

    public String getCase_res_img01() {
        return case_res_img01;
    }

    public void setCase_res_img01(String case_res_img01) {
        this.case_res_img01 = case_res_img01;
    }

    public String getCase_res_img02() {
        return case_res_img02;
    }

    public void setCase_res_img02(String case_res_img02) {
        this.case_res_img02 = case_res_img02;
    }

    /**
     * The three process images bind at positions 16 to 18, and the three res images at 19 to 21.
     */
    public String getCase_process_img03() {
        return case_process_img03;
    }

    public void setCase_process_img03(String case_process_img03) {
        this.case_process_img03 = case_process_img03;
    }

    public String getCase_process_img01() {
        return case_process_img01;
    }

    public void setCase_process_img01(String case_process_img01) {
        this.case_process_img01 = case_process_img01;
    }

    public String getCase_process_img02() {
        return case_process_img02;
    }

    public void setCase_process_img02(String case_process_img02) {
        this.case_process_img02 = case_process_img02;
    }

    /**
     * Nine image fields in three groups of three, stored in the casetable columns of the same
     * names.
     */
    public String case_img01;
    public String case_img02;
    public String case_img03;
    public String case_process_img01;
    public String case_process_img02;
    public String case_process_img03;
    public String case_res_img01;
    public String case_res_img02;
    public String case_res_img03;

    public String getCase_title() {
        return case_title;
    }

    public void setCase_title(String case_title) {
        this.case_title = case_title;
    }

    public String getCase_type() {
        return case_type;
    }

    public void setCase_type(String case_type) {
        this.case_type = case_type;
    }

    public String getCase_body() {
        return case_body;
    }

    public void setCase_body(String case_body) {
        this.case_body = case_body;
    }

    /**
     * img_name, img_path and desc bind at positions 4 to 6.
     */
    public String getCase_img_name() {
        return case_img_name;
    }

    public void setCase_img_name(String case_img_name) {
        this.case_img_name = case_img_name;
    }

    public String getCase_img_path() {
        return case_img_path;
    }

    public void setCase_img_path(String case_img_path) {
        this.case_img_path = case_img_path;
    }

    public String getCase_desc() {
        return case_desc;
    }

    public void setCase_desc(String case_desc) {
        this.case_desc = case_desc;
    }

    /**
     * The process group's name, path and desc bind at positions 7 to 9, and the res group's at 10
     * to 12.
     */
    public String getCase_process_img_name() {
        return case_process_img_name;
    }

    public void setCase_process_img_name(String case_process_img_name) {
        this.case_process_img_name = case_process_img_name;
    }

    public String getCase_process_img_path() {
        return case_process_img_path;
    }

    public void setCase_process_img_path(String case_process_img_path) {
        this.case_process_img_path = case_process_img_path;
    }

    public String getCase_process_desc() {
        return case_process_desc;
    }

    public void setCase_process_desc(String case_process_desc) {
        this.case_process_desc = case_process_desc;
    }

    public String getCase_res_img_name() {
        return case_res_img_name;
    }

    public void setCase_res_img_name(String case_res_img_name) {
        this.case_res_img_name = case_res_img_name;
    }

    public String getCase_res_img_path() {
        return case_res_img_path;
    }

    public void setCase_res_img_path(String case_res_img_path) {
        this.case_res_img_path = case_res_img_path;
    }

    public String getCase_res_desc() {
        return case_res_desc;
    }

    public void setCase_res_desc(String case_res_desc) {
        this.case_res_desc = case_res_desc;
    }

    /**
     * These eight, the three at the top and case_res_desc below make up the first twelve columns
     * of each insert.
     */
    public String case_img_name;
    public String case_img_path;
    public String case_desc;
    public String case_process_img_name;
    public String case_process_img_path;
    public String case_process_desc;
    public String case_res_img_name;
    public String case_res_img_path;

    /**
     * case_img01 to case_img03 bind at positions 13 to 15.
     */
    public String getCase_img01() {
        return case_img01;
    }

    public void setCase_img01(String case_img01) {
        this.case_img01 = case_img01;
    }

    public String getCase_img02() {
        return case_img02;
    }

    public void setCase_img02(String case_img02) {
        this.case_img02 = case_img02;
    }

    public String getCase_img03() {
        return case_img03;
    }

    public void setCase_img03(String case_img03) {
        this.case_img03 = case_img03;
    }

    /**
     * Bind position 12, between case_res_img_path and case_img01.
     */
    public String case_res_desc;

}
