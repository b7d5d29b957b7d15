package app.download;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PageDownloader extends AsyncTask {

    public DownloadCallback listener;
    public boolean textMode;
    /**
     * The Boolean is unboxed here, so passing null throws NullPointerException.
     */
    public PageDownloader(DownloadCallback callback, Boolean textMode) {
        this.listener = callback;
        this.textMode = textMode;
    }

    @Override
    public Object doInBackground(Object[] urls) {
        // urls comes from the execute() call: urls[0] is the url.
        try {
            return downloadPage((String)urls[0]);
        } catch (IOException e) {
            // This message reaches onPostExecute as if it were page content; in text mode the
            // listener receives it as text.
            return "Unable to download the requested page.";
        }
    }

    // onPostExecute delivers the results of the AsyncTask to the listener.
    @Override
    public void onPostExecute(Object result) {
        if(this.textMode)
        {
            this.listener.onTextLoaded((String) result);
        }
        else {
            String stringResult = (String) result;
            // Null is reported when the body has no "{" at all, which includes the "" returned
            // after a failed download.
            if (!stringResult.contains("{")) {
                this.listener.onJsonLoaded(null);
                return;
            }
            // Skips past the first "{" and starts at the second one, ending before the last "}",
            // so the outer wrapper and its final brace are dropped. For "x({a:{b:1}})" this yields
            // "{b:1}". A body with no second "{" holds no inner object and is reported as null.
            int start = stringResult.indexOf("{", stringResult.indexOf("{") + 1);
            if (start < 0) {
                this.listener.onJsonLoaded(null);
                return;
            }
            String json = stringResult.substring(start, stringResult.lastIndexOf("}"));
            try {
                this.listener.onJsonLoaded(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
                this.listener.onJsonLoaded(null);
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public final String readStream(InputStream stream) {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            // readLine strips line endings, so each line gets "\n" appended; a body with no final
            // newline gains one.
            while((line=br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut off while reading is a failed download, not a complete page.
            return "";
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    // Downloads the URL and returns the content as a string.
    public final String downloadPage(String pageUrl) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(pageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            System.out.println(response);
            if(response == HttpURLConnection.HTTP_ACCEPTED){
                System.out.println(response);
            }
            is = conn.getInputStream();

            return readStream(is);
        } catch (Exception e) {
            System.out.println(e);
            // Any failure, including a non-2xx status that makes getInputStream throw, ends up as
            // an empty string rather than an exception.
            return "";
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
