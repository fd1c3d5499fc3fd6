package unnamed;

/** The custom signed features of a licence that the licence check reads, by name. */
public enum LicenseField {
    PROJECTID, LICCODE, LICDNS, LICHWID, KEYSTRING
}
