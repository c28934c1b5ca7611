package app.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's HTTP stack with one setting: when the "server" system property is set (for example
 * http://localhost:8080), it takes the place of the scheme and host of every request's URL.
 */
public class ServerStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        String server = System.getProperty("server");
        return super.createConnection(server == null ? url : new URL(server + url.getFile()));
    }
}
