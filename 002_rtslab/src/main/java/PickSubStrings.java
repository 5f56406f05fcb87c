import java.util.Vector;

/**
 * Instances of this class are used to pick sub strings from data objects.
 */
public abstract class PickSubStrings {
	/**
	 * Factory method. The name is a class name, optionally followed by a comma
	 * and a setting.
	 */
	public static PickSubStrings getMyInstance(String name) throws Exception {
		String correctedName = name.trim();
		int i = correctedName.indexOf(',');
		String setting = "";
		String pickerClassName;
		if (i == -1) {
			pickerClassName = correctedName.trim();
		} else {
			// Only text after the first comma becomes the setting, trimmed.
			setting = correctedName.substring(i+1, correctedName.length()).trim();
			pickerClassName = correctedName.substring(0,i).trim();
		}
		// The name must be a fully qualified class name. The class needs a public no-argument
		// constructor, and the cast fails for non-PickSubStrings classes.
		Class theClass = Class.forName(pickerClassName);
		return (PickSubStrings) theClass.newInstance();

	}

	/**
	 * Returns a vector of sub strings, or an empty vector if there are no id data
	 */
	public abstract Vector pick(String s) throws Exception;

}
