package se.ixvotia.rtslab.util;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesUtils {

    /**
     * Loads the properties according to the specification.
     * The properties are loaded according to following precedence(decr):
     * System properties
     * properties file set on -P command line
     *
     * @param commandLineArgs
     * @return the loaded properties
     */
    public static Properties loadProperties(String[] commandLineArgs) throws Exception {
        Properties props;
        // getOption returns an empty string, not null, when -P is absent.
        String propertyFile = Util.getOption('P', commandLineArgs);

        if (propertyFile.length() != 0) {
            Properties defaultProps = new Properties();
            FileInputStream in = new FileInputStream(propertyFile);
            defaultProps.load(in);
            in.close();
            // File entries become defaults. Copying each system property in afterwards makes it
            // take precedence over the file.
            props = new Properties(defaultProps);
            // System properties overrides defaultProps
            Enumeration e = System.getProperties().propertyNames();
            String propName = null;
            while (e.hasMoreElements()) {
                propName = (String) e.nextElement();
                props.setProperty(propName, System.getProperty(propName));
            }
        } else {
            // Without -P the system properties are only defaults, so setProperty on props leaves
            // them untouched.
            props = new Properties(System.getProperties());
        }
        return props;
    }
}
