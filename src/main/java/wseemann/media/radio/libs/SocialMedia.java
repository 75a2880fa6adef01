/*
 * Builds view intents that open the station's Facebook, Twitter, YouTube and Instagram pages from
 * stored profile URLs. For Facebook, Twitter and Instagram, the text after ".com/" is taken as the
 * handle. For example, a URL ending in ".com/radio" gives "radio", which is then put into each
 * service's own URL form.
 */
package wseemann.media.radio.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SocialMedia {
    String fb;
    String ig;
    String tw;
    String yt;
    public SocialMedia(String fb,String ig,String tw,String yt){
        this.fb = fb;
        this.ig = ig;
        this.tw = tw;
        this.yt = yt;
    }

    public Intent getOpenFacebookIntent(Context context) {
        String[] parts = fb.split(".com/");
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/"+parts[1]));
    }

    public Intent getOpenTwitterIntent(Context context) {
        String[] parts = tw.split(".com/");
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?user_id="+parts[1]));
        } catch (Exception e) {

            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/"+parts[1]));
        }
        return intent;
    }

    public Intent getOpenYouTubeIntent(Context context) {
        Intent intent;

        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(yt));
        } catch (Exception e) {
            intent = new Intent();
        }
        return intent;
    }

    public Intent getOpenInstagramIntent(Context context) {
        String[] parts = ig.split(".com/");
        Uri uri = Uri.parse("http://instagram.com/_u/" + parts[1]);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // setPackage restricts the intent to the Instagram app.
        intent.setPackage("com.instagram.android");
        return intent;
    }
}
