package music.wish.player.util;

import com.loopj.android.http.a_2;
import com.loopj.android.http.c;

public class HttpHelper
{

    /**
     * One client shared by every caller; the static block configures it once when the class loads.
     */
    private static a_2 client = new a_2();

    static
    {
        client.a(60000);
        client.a("Content-Type", "application/x-www-form-urlencoded");
    }

    public static void get(String service, c responseHandler)
    {
        client.a(service, responseHandler);
    }

}
