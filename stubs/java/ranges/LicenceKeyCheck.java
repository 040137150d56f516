package ranges;

/**
 * A stand-in for the maker's licence key check, which can't be had. It always refuses, so the
 * program stays in its demo tier whatever registration and key are given.
 */
public class LicenceKeyCheck {

	/**
	 * Checks a licence key against a registration number.
	 *
	 * @return	always false: no key passes this stand-in
	 */
	static boolean isKeyValid(String registration, String key)
	{
		return false;
	}
}
