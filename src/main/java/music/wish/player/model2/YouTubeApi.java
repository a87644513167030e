package music.wish.player.model2;

import com.google.api.client.http.u;

import music.wish.player.util.Settings2;

public class YouTubeApi
{

    /**
     * Creates a service object for public api requests (no credential).
     *
     * @return service object
     */
    public static com.google.api.a.a.a_2 createYouTube()
    {
        // Both factories construct a new builder on every call; no service is cached here.
        final u YOUTUBE_TRANSPORT = com.google.api.client.a.a.a.a_2.a();
        final com.google.api.client.a.a.b.a_2 YOUTUBE_JSON_FACTORY = com.google.api.client.a.a.b.a_2.a();
        // The null third argument is the credential slot, which makes this service
        // unauthenticated.
        return new com.google.api.a.a.a_2.a_3(YOUTUBE_TRANSPORT, YOUTUBE_JSON_FACTORY, null).i("+")
                .a();
    }

    /**
     * Creates a service object for private api requests, using the stored OAuth token.
     *
     * @return service object
     */
    public static com.google.api.a.a.a_2 createAuthorizedYouTube()
    {
        final u YOUTUBE_TRANSPORT = com.google.api.client.a.a.a.a_2.a();
        final com.google.api.client.a.a.b.a_2 YOUTUBE_JSON_FACTORY = com.google.api.client.a.a.b.a_2.a();
        // The token is not checked; with none saved, the credential is built from the default that
        // getOAuthToken returns.
        final String token = Settings2.getOAuthToken();
        
        // Auth
        com.google.api.client.googleapis.auth.a.b credential = new com.google.api.client.googleapis.auth.a.b().c(token);
        
        return new com.google.api.a.a.a_2.a_3(YOUTUBE_TRANSPORT, YOUTUBE_JSON_FACTORY, credential).i("+")
                .a();
    }

}
