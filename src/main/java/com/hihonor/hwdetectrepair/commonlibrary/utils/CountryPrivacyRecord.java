/*
 * A mutable holder for one locale's privacy contact details: locale, company, address,
 * organization and a contact URL, plus a flag marking the record as the default. The constructor
 * sets the five strings, and the setters replace any of them without checks. toString renders four
 * of them for logging.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

/**
 * CountryPrivacyRecord
 */
public class CountryPrivacyRecord {
    /**
     * Despite its name, this is a single-quote character; toString uses it to close each quoted
     * value.
     */
    private static final char CHAR_SLASH = '\'';
    private static final char END_PRINT = '}';
    private static final String ADDRESS_PRINT = ", mAddress='";
    private static final String COMPANY_PRINT = ", mCompany='";
    private static final String COUNTRY_PRIVACY_RECORD_PRINT = "CountryPrivacyRecord{";
    private static final String LOCALE_PRINT = "mLocale='";
    private static final String ORGANIZATION_PRINT = ", mOrganization='";
    private String mLocale;
    private String mCompany;
    private String mAddress;
    private String mOrganization;
    private String mContactUsUrl;
    /**
     * Starts true, so every new record counts as the default until
     * setIsDefaultContryPrivacy(false) is called; the constructor never changes it.
     */
    private boolean mIsDefaultContryPrivacy = true;

    /**
     * CountryPrivacyRecord
     *
     * @param locale locale
     * @param company company
     * @param address address
     * @param organization organization
     * @param contactUsUrl contactUsUrl
     */
    public CountryPrivacyRecord(String locale, String company, String address, String organization,
                                String contactUsUrl) {
        // Arguments are stored as given, with no null or empty checks; a null value prints as
        // "null" in toString.
        mLocale = locale;
        mCompany = company;
        mAddress = address;
        mOrganization = organization;
        mContactUsUrl = contactUsUrl;
    }

    /**
     * getLocale
     *
     * @return locale
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * setLocale.
     *
     * @param locale locale
     */
    public void setLocale(String locale) {
        mLocale = locale;
    }

    /**
     * getCompany
     *
     * @return company
     */
    public String getCompany() {
        return mCompany;
    }

    /**
     * setCompany
     *
     * @param company company
     */
    public void setCompany(String company) {
        mCompany = company;
    }

    /**
     * getAddress
     *
     * @return address
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * setAddress
     *
     * @param address address
     */
    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * getOrganization
     *
     * @return organization
     */
    public String getOrganization() {
        return mOrganization;
    }

    /**
     * setOrganization
     *
     * @param organization organization
     */
    public void setOrganization(String organization) {
        mOrganization = organization;
    }

    /**
     * setContactUsUrl
     *
     * @param contactUsUrl contactUsUrl
     */
    public void setContactUsUrl(String contactUsUrl) {
        mContactUsUrl = contactUsUrl;
    }

    /**
     * getContactUsUrl
     *
     * @return contactUsUrl
     */
    public String getContactUsUrl() {
        return mContactUsUrl;
    }

    /**
     * setIsDefaultContryPrivacy
     *
     * @param isDefaultContryPrivacy isDefaultContryPrivacy
     */
    public void setIsDefaultContryPrivacy(boolean isDefaultContryPrivacy) {
        mIsDefaultContryPrivacy = isDefaultContryPrivacy;
    }

    /**
     * getIsDefaultContryPrivacy
     *
     * @return isDefaultContryPrivacy
     */
    public boolean getIsDefaultContryPrivacy() {
        return mIsDefaultContryPrivacy;
    }

    /**
     * The contact URL and the default flag are left out of this text, so two records that differ
     * only in those fields print the same.
     */
    @Override
    public String toString() {
        // The chain starts with a String, so each char constant is appended as a character rather
        // than added as a number. For locale "en-GB", company "A", address "B" and organization
        // "C" it yields CountryPrivacyRecord{mLocale='en-GB', mCompany='A', mAddress='B',
        // mOrganization='C'}.
        return COUNTRY_PRIVACY_RECORD_PRINT +
                LOCALE_PRINT + mLocale + CHAR_SLASH +
                COMPANY_PRINT + mCompany + CHAR_SLASH +
                ADDRESS_PRINT + mAddress + CHAR_SLASH +
                ORGANIZATION_PRINT + mOrganization + CHAR_SLASH +
                END_PRINT;
    }
}
