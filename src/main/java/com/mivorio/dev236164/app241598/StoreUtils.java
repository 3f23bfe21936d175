/*
 * Store-aware helpers for opening store pages, sharing the app and rewriting store links. The
 * store is fixed once from StoreType.detectStore, and the Amazon and Samsung checks decide which
 * share text and error toast are used.
 */
package com.mivorio.dev236164.app241598;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public final class StoreUtils {
    public static final StoreType store = StoreType.detectStore();

    public static boolean isAmazonStore() {
        // Also true on Amazon hardware whose model is "Kindle Fire" or starts with "KF", whatever
        // store was detected.
        return store == StoreType.AMAZON_APP_STORE || (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF")));
    }

    public static boolean isSamsungStore() {
        return store == StoreType.SAMSUNG_APP_STORE;
    }

    /**
     * Tries the market link first, then two browser apps named by explicit class, then any
     * browsable handler for openBrowserLink. It moves on each time no activity is found, and shows
     * a toast only when all of them fail.
     */
    public static void openStoreLink(Context context, String marketLink, String openBrowserLink) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketLink));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityWithCategory(context, openBrowserLink, "android.intent.category.BROWSABLE", "com.android.browser", "com.android.browser.BrowserActivity");
            } catch (ActivityNotFoundException androidBrowserMissing) {
                try {
                    startActivityWithCategory(context, openBrowserLink, "android.intent.category.BROWSABLE", "com.google.android.browser", "com.google.android.browser.BrowserActivity");
                } catch (ActivityNotFoundException | SecurityException googleBrowserFailed) {
                    try {
                        openInBrowser(context, openBrowserLink);
                    } catch (ActivityNotFoundException noBrowser) {
                        if (isAmazonStore()) {
                            Toast.makeText(context, R.string.no_app_found_to_open_market_link, Toast.LENGTH_SHORT).show();
                        } else if (isSamsungStore()) {
                            Toast.makeText(context, R.string.no_app_found_to_open_market_link, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.no_app_found_to_open_play_link, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (SecurityException se) {
                try {
                    openInBrowser(context, openBrowserLink);
                } catch (ActivityNotFoundException | SecurityException ignored) {
                }
            }
        }
    }

    private static void openInBrowser(Context context, String openBrowserLink) {
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        // With a null or empty link nothing is started and nothing is thrown, so the fallback
        // chain in openStoreLink stops here without a toast.
        if (openBrowserLink != null && !openBrowserLink.equals("")) {
            viewIntent.setData(Uri.parse(openBrowserLink));
            viewIntent.addCategory("android.intent.category.BROWSABLE");
            context.startActivity(viewIntent);
        }
    }

    private static void startActivityWithCategory(Context context, String link, String category, String packageName, String packageClassName) {
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        // The same empty-link rule as in openInBrowser applies; when this returns normally,
        // openStoreLink tries no further fallback.
        if (link != null && !link.equals("")) {
            viewIntent.setData(Uri.parse(link));
            viewIntent.addCategory(category);
            viewIntent.setClassName(packageName, packageClassName);
            context.startActivity(viewIntent);
        }
    }

    /**
     * Returns null for a null context. Otherwise it returns a plain-text send intent whose text
     * fills the store's share string with the app name and a store web page URL built from this
     * package name.
     */
    public static Intent createShareIntent(Context ctx) {
        Intent shareIntent = null;
        if (ctx != null) {
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            if (isAmazonStore()) {
                shareIntent.putExtra("android.intent.extra.TEXT", String.format(ctx.getString(R.string.share_app_amazon), ctx.getString(R.string.app_name), "http://www.amazon.com/gp/mas/dl/android?p=" + ctx.getPackageName()));
            } else if (isSamsungStore()) {
                shareIntent.putExtra("android.intent.extra.TEXT", String.format(ctx.getString(R.string.share_app_samsung), ctx.getString(R.string.app_name), "http://www.samsungapps.com/appquery/appDetail.as?appId=" + ctx.getPackageName()));
            } else {
                shareIntent.putExtra("android.intent.extra.TEXT", String.format(ctx.getString(R.string.share_app_google), ctx.getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
            }
        }
        return shareIntent;
    }

    /**
     * Starts from a Samsung deep link for the caller's own package, or "" without a context, and
     * swaps in the id query parameter of originalLink when present. A link ending in
     * details?id=com.example.app yields the ProductDetail prefix plus com.example.app.
     */
    public static String resolveStoreLink(Context context, String originalLink) {
        String deepLink;
        if (context != null) {
            deepLink = toSamsungDeepLink(context.getPackageName());
        } else {
            deepLink = "";
        }
        if (!(originalLink == null || originalLink.equals(""))) {
            Uri linkUri = Uri.parse(originalLink);
            if (linkUri != null) {
                String appId = linkUri.getQueryParameter("id");
                if (appId != null) {
                    deepLink = toSamsungDeepLink(appId);
                }
            } else {
                int pos = originalLink.indexOf("details?id=");
                if (pos >= 0) {
                    deepLink = toSamsungDeepLink(originalLink.substring("details?id=".length() + pos));
                }
            }
        }
        return deepLink;
    }

    private static String toSamsungDeepLink(String id) {
        // A null id gives "" rather than a link ending in "null".
        return id != null ? "samsungapps://ProductDetail/" + id : "";
    }

    /**
     * Maps a store page URL to an "android?..." path by the first marker found and keeps
     * everything after it. details?id=X gives android?p=X, a developer or q= search gives
     * android?s=X, and /gp/product/X gives android?asin=X.
     */
    public static String toMarketPath(String url) {
        if (url != null) {
            int pos = url.indexOf("details?id=");
            if (pos >= 0) {
                return "android?p=" + url.substring("details?id=".length() + pos);
            }
            pos = url.indexOf("developer?id=");
            if (pos >= 0) {
                return "android?s=" + url.substring("developer?id=".length() + pos);
            }
            // This must be tested before the plain "?q=" so that "pub:" is not left in the result.
            pos = url.indexOf("?q=pub:");
            if (pos >= 0) {
                return "android?s=" + url.substring("?q=pub:".length() + pos);
            }
            pos = url.indexOf("?q=");
            if (pos >= 0) {
                return "android?s=" + url.substring("?q=".length() + pos);
            }
            pos = url.indexOf("?asin=");
            // Here the marker itself is kept, so ?asin=X becomes android?asin=X.
            if (pos >= 0) {
                return "android" + url.substring(pos);
            }
            pos = url.indexOf("/gp/product/");
            if (pos >= 0) {
                return "android?asin=" + url.substring("/gp/product/".length() + pos);
            }
        }
        // A null or unrecognised URL gives "".
        return "";
    }
}
