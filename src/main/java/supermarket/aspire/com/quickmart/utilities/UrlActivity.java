package supermarket.aspire.com.quickmart.utilities;

/**
 * The support service's address and the services' credentials. The address is what ApiUrl
 * resolves, or its not-configured message; the credentials are not held in this code and stay
 * empty.
 */
public class UrlActivity {
    public static String apkVersionCheck = new ApiUrl().Url("APK", "");
    public static String apkVersionUserName = "";
    public static String apkVersionPassword = "";
    public static String userName = "";
    public static String password = "";
}
