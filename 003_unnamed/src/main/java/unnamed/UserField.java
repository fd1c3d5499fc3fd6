package unnamed;

/**
 * The licence holder's data that a licence carries.
 */
public enum UserField {
	USER_NAME, USER_MAIL, USER_COMPANY
}
