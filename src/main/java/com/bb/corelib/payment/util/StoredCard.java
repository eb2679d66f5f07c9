/*
 * Holds one saved payment card and renders its fields as fixed-width strings. Each padding getter
 * treats null or empty input as a default, pads short values and keeps only the rightmost
 * characters of long ones.
 */
package com.bb.corelib.payment.util;

import com.bb.corelib.util.StringUtil;

import java.util.Date;

public class StoredCard {

    protected String token;
    protected String payerId;
    protected Date validUntil;
    protected String number;

    protected String type;
    protected String expMonth;
    protected String expYear;
    protected String cvc;
    protected String last4;
    protected boolean isDefault;

    public StoredCard(){

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Right-pads to three characters or keeps the last three: "7" gives "7  ", "12" gives "12 ",
     * "1234" gives "234", and empty gives three spaces.
     */
    public String getCvcIn3Digits(){
        return StringUtil.isNullOrEmpty(cvc)?"   ":(cvc.length()==1?String.format("%s  ", cvc):(cvc.length()==2?String.format("%s ",cvc):(cvc.length()==3?cvc:cvc.substring(cvc.length()-3,cvc.length()))));
    }

    /**
     * Same scheme at width four: "123" gives "123 " and "12345" gives "2345".
     */
    public String getCvcIn4Digits(){
        return StringUtil.isNullOrEmpty(cvc)?"    ":(cvc.length()==1?String.format("%s   ",cvc):(cvc.length()==2?String.format("%s  ",cvc):(cvc.length()==3?String.format("%s ",cvc):cvc.substring(cvc.length()-4,cvc.length()))));
    }

    /**
     * A single digit gets a leading zero ("3" becomes "03"). Two or more characters keep the last
     * two, and null or empty gives "00".
     */
    public String getExpMonthIn2Digits(){
        return StringUtil.isNullOrEmpty(expMonth)?"00":(expMonth.length()==1?String.format("0%s",this.expMonth):this.expMonth.substring(this.expMonth.length()-2,expMonth.length()));
    }

    public String getExpYearIn2Digits(){
        return StringUtil.isNullOrEmpty(expYear)?"00":(expYear.length()==1?String.format("0%s",expYear):expYear.substring(expYear.length()-2,expYear.length()));
    }

    /**
     * Short years are widened by prefixing: "27" gives "2027", "5" gives "2005", "123" gives
     * "0123". Five or more characters keep the last four.
     */
    public String getExpYearIn4Digits(){
        return StringUtil.isNullOrEmpty(expYear)?"0000":(expYear.length()==4?expYear:(expYear.length()==3?String.format("0%s",expYear):(expYear.length()==2?String.format("20%s",expYear):(expYear.length()==1?String.format("200%s",expYear):expYear.substring(expYear.length()-4,expYear.length())))));
    }


    /**
     * Builds a masked form of twelve x's plus the last four characters of number, without setting
     * the last4 field. number must be non-null and at least four characters long, otherwise
     * substring throws.
     */
    public String calculateLast4(){
        return String.format("xxxxxxxxxxxx%s", number.substring(number.length()-4),number.length());
    }
}
