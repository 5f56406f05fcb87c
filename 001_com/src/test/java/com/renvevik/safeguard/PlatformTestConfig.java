package com.renvevik.safeguard;

import com.renvevik.safeguard.service.ServicePropertiesImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Iterator;

/**
 * Test helper: the shipped platform settings with a free TCP port.
 */
public class PlatformTestConfig {

    public static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** The shipped settings with a free TCP port. */
    public static ServicePropertiesImpl properties() throws IOException {
        ServicePropertiesImpl props = new ServicePropertiesImpl();
        props.loadFromStream(new FileInputStream("../conf/platform.ini"));
        props.set("service/transport/tcp/port", String.valueOf(freePort()));
        return props;
    }

    /** Writes the settings to a file and names it in safeguard.config. */
    public static void install(ServicePropertiesImpl props) throws IOException {
        File f = File.createTempFile("platform", ".ini");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        for (Iterator it = props.keys(); it.hasNext();) {
            String key = (String) it.next();
            w.write(key + "=" + props.get(key) + "\n");
        }
        w.close();
        System.setProperty("safeguard.config", f.getPath());
    }
}
