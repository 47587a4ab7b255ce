/*
 * Plain mutable holder for a region's locale, company, address, organization and contact-us link,
 * plus a flag that marks whether it is the default entry. The constructor fills the five strings.
 * The flag starts true and changes only through its setter. toString prints only locale, company,
 * address and organization.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/**
 * CountryPrivacyRecord.
 *
 */
public class CountryPrivacyRecord {
    private String mLocale; // 区域 如cn 、au

    private String mCompany; // 公司名

    private String mAddress; // 企业地址

    private String mOrganization; // 企业组织

    /**
     * Starts true for every new record, since the constructor does not set it; callers clear it
     * with setIsDefaultContryPrivacy(false).
     */
    private boolean mIsDefaultContryPrivacy = true; // 是否是缺省的国家和隐私信息类

    private String mContactUsUrl; // 联系我们的地址



    private static final String COUNTRY_PRIVACY_RECORD_PRINT = "CountryPrivacyRecord{";

    private static final String LOCALE_PRINT = "mLocale='";

    private static final String COMPANY_PRINT = ", mCompany='";

    private static final String ADDRESS_PRINT = ", mAddress='";

    private static final String ORGANIZATION_PRINT = ", mOrganization='";

    /**
     * Despite its name, this is a single quote; each one closes the quoted value opened by the
     * preceding *_PRINT prefix, giving for example mLocale='cn'.
     */
    private static final char CHAR_SLASH = '\'';

    private static final char END_PRINT = '}';

    /**
     * Stores the references as given, with no null or empty checks, unlike the guarded setters in
     * CountryRecord.
     */
    public CountryPrivacyRecord(String locale, String company,
            String address, String organization, String contactUsUrl) {
        mLocale = locale;
        mCompany = company;
        mAddress = address;
        mOrganization = organization;
        mContactUsUrl = contactUsUrl;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        this.mCompany = company;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public void setOrganization(String organization) {
        this.mOrganization = organization;
    }

    public void setContactUsUrl(String contactUsUrl) {
        this.mContactUsUrl = contactUsUrl;
    }

    public String getContactUsUrl() {
        return mContactUsUrl;
    }



    /**
     * setIsDefaultContryPrivacy.
     * mIsDefaultContryPrivacy
     *
     * @param flag flag
     */
    public void setIsDefaultContryPrivacy(boolean flag) {
        mIsDefaultContryPrivacy = flag;
    }

    /**
     * getIsDefaultContryPrivacy.
     * mIsDefaultContryPrivacy
     *
     * @return return mIsDefaultContryPrivacy
     */
    public boolean getIsDefaultContryPrivacy() {
        return mIsDefaultContryPrivacy;
    }

    @Override
    public String toString() {
        // Builds text such as CountryPrivacyRecord{mLocale='cn', mCompany='…', mAddress='…',
        // mOrganization='…'}; a null field prints as null, and the contact URL and the default
        // flag are left out.
        StringBuilder object = new StringBuilder(COUNTRY_PRIVACY_RECORD_PRINT)
                .append(LOCALE_PRINT).append(mLocale)
                .append(CHAR_SLASH)
                .append(COMPANY_PRINT).append(mCompany)
                .append(CHAR_SLASH)
                .append(ADDRESS_PRINT).append(mAddress)
                .append(CHAR_SLASH)
                .append(ORGANIZATION_PRINT).append(mOrganization)
                .append(CHAR_SLASH)
                .append(END_PRINT);
        return object.toString();
    }
}
