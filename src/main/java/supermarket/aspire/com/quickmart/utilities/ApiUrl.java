/*
 * Picks a service address. For the APK type it probes a fixed list of candidate URLs in order and
 * returns the first one that answers 200, and otherwise a message string. For the Application and
 * Points types it returns the address passed in. Url runs this on an AsyncTask but blocks until
 * the task finishes.
 */
package supermarket.aspire.com.quickmart.utilities;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class ApiUrl {
    /**
     * Returned when no candidate answers. A successful probe overwrites it, so later calls on the
     * same instance return that URL instead.
     */
    String success="The app is not configured, currently not available! Please Contact System Administrator.";
    String https=Constants.decryption(new int[]{});
    String http=Constants.decryption(new int[]{});
    String primaryApkURL="://www.service-host.example/SupportWS/SupportWS.asmx";
    String secondaryApkURL="://www.service-host.example/SupportWS/SupportWS.asmx";
    /**
     * Both hosts with the first prefix come first, then both with the second, and this order is
     * the probe order.
     */
    String URLListApk[]={https+primaryApkURL,https+secondaryApkURL,http+primaryApkURL,http+secondaryApkURL};
    public String isNetworkAvailableCheck(String[] URLList) {
        for(int x=0;x<URLList.length;x++){
            if(urlCheck(URLList[x])){
               success=URLList[x];
                break;
            }
        }
        return success;
    }

    public boolean urlCheck(String url) {
        boolean urlExists = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect step is limited to 500 ms. A 200 response gives true, and any other
            // code or an IOException gives false.
            connection.setConnectTimeout(500);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                urlExists = true;
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlExists;
    }

    public String Url(final String urlType,final String clientPointsURL) {
        try{
            class AsyncCallUrlCheck extends AsyncTask<String, Void, String> {

                String result=null;
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String... strings) {
                    // Any other type leaves result null.
                    if(urlType.equalsIgnoreCase("Application") || urlType.equalsIgnoreCase("Points")){
                        result=clientPointsURL;
                    }else if(urlType.equalsIgnoreCase("APK")){
                        result=isNetworkAvailableCheck(URLListApk);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String url) {
                    super.onPostExecute(url);
                }
            }
            // get() blocks the calling thread until doInBackground returns. Interruption or a
            // failure inside the task leads to the null below.
            return new AsyncCallUrlCheck().execute().get();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
}
