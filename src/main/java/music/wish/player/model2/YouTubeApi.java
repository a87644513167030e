/*
 * Builds YouTube Data API service objects over the Android HTTP transport and JSON factory. Both
 * are pointed at the root URL from ApiKeys and use the same application name. Each call creates a
 * new transport and client. The authorized variant differs only in attaching a credential that
 * holds the OAuth token saved through Settings2.
 */
package music.wish.player.model2;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.youtube.YouTube;

import music.wish.player.ApiKeys;
import music.wish.player.util.Settings2;

public class YouTubeApi
{

    /**
     * Creates a service object for public api requests (no credential).
     *
     * @return service object
     */
    public static YouTube createYouTube()
    {
        final HttpTransport YOUTUBE_TRANSPORT = AndroidHttp.newCompatibleTransport();
        final AndroidJsonFactory YOUTUBE_JSON_FACTORY = AndroidJsonFactory.getDefaultInstance();
        return new YouTube.Builder(YOUTUBE_TRANSPORT, YOUTUBE_JSON_FACTORY, null).setApplicationName("+")
                .setRootUrl(ApiKeys.YOUTUBE_ROOT_URL).build();
    }

    /**
     * Creates a service object for private api requests, using the stored OAuth token.
     *
     * @return service object
     */
    public static YouTube createAuthorizedYouTube()
    {
        final HttpTransport YOUTUBE_TRANSPORT = AndroidHttp.newCompatibleTransport();
        final AndroidJsonFactory YOUTUBE_JSON_FACTORY = AndroidJsonFactory.getDefaultInstance();
        // Settings2 returns an empty string when no token has been stored, and the credential is
        // still built in that case.
        final String token = Settings2.getOAuthToken();
        
        // Auth
        GoogleCredential credential = new GoogleCredential().setAccessToken(token);
        
        return new YouTube.Builder(YOUTUBE_TRANSPORT, YOUTUBE_JSON_FACTORY, credential).setApplicationName("+")
                .setRootUrl(ApiKeys.YOUTUBE_ROOT_URL).build();
    }

}
