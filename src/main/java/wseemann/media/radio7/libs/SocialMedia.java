package wseemann.media.radio7.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SocialMedia {
    String fb,ig,tw,yt;

    public SocialMedia(String fb,String ig,String tw,String yt){
        this.fb = fb;this.ig = ig;this.tw = tw;this.yt = yt;
    }

    public Intent getOpenFacebookIntent(Context context) {
        String[] url = fb.split(".com/");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + url[1]));
    }

    public Intent getOpenTwitterIntent(Context context) {
        Intent tw_intent;
        String[] url = tw.split(".com/");
        try {
           // Throws when the Twitter app is not installed, so the catch falls back to the web
           // profile.
           context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            tw_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id="+url[1]));
        }catch (Exception e){
            tw_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+url[1]));
        }
        return tw_intent;
    }

    public Intent getOpenYouTubeIntent(Context context) {
        Intent yt_intent;
        try {
            yt_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(yt));
        }catch (Exception e){
            yt_intent = new Intent();
        }
        return yt_intent;
    }



    public Intent getOpenInstagramIntent(Context context) {
        String[] url = ig.split(".com/");
        Uri uri = Uri.parse("http://instagram.com/_u/"+url[1]);
        Intent ig_intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinned to the Instagram app package, so only that app can handle it.
        ig_intent.setPackage("com.instagram.android");
        return ig_intent;


    }

}
