/*
 * Singleton that checks whether any installed activity handles ACTION_SEND for the kakaolink
 * scheme URI. It keeps the context given on first use and builds a link prefix from the scheme
 * when constructed.
 */
package com.pelbetor.unziptoolextrator.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.nio.charset.Charset;
import java.util.List;

public class KakaoLink {
    private Context context;
    private static KakaoLink instance = null;

    private static String apiVersion = "2.0";

    private String linkPrefix;

    private static String kakaoLinkScheme = "kakaolink://sendurl";

    private static Charset utf8Charset = Charset.forName("UTF-8");

    private static String utf8CharsetName = KakaoLink.utf8Charset.name();

    /**
     * constructor
     *
     * @param context app context
     */
    private KakaoLink(Context context) {
        this.context = context;
        linkPrefix = buildLinkPrefix();
    }

    /**
     * get instance
     *
     * @param context app context
     * @return a KakaoLink instance
     */
    public static KakaoLink getInstance(Context context) {
        // The first call's context is kept and contexts passed later are ignored. Because the
        // instance sits in a static field, that context lives as long as the class does.
        return (instance != null) ? instance : (instance = new KakaoLink(context));
    }

    /**
     * check if kakao link is available
     *
     * @return availability
     */
    public boolean isKakaoLinkAvailable() {
        // Asks the package manager for activities matching ACTION_SEND on this URI with
        // MATCH_DEFAULT_ONLY; the link counts as available when there is at least one match.
        final Uri uri = Uri.parse(KakaoLink.kakaoLinkScheme);
        final Intent intent = new Intent(Intent.ACTION_SEND, uri);
        final List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        return (infos != null && infos.size() > 0);
    }

    private String buildLinkPrefix() {
        return KakaoLink.kakaoLinkScheme + "?";
    }
}
